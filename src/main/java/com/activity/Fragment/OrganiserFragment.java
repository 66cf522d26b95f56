/*
 * Shows the organiser passed in the activity's "organiserModel" extra: its address in a text view,
 * and one contact row built from its name, e-mail and phone for OrganiserAdapter. When the extra
 * is missing, only the default message is shown.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.OrganiserAdapter;
import com.app.resources.AppResources;
import com.model.OrganiserModel;
import com.model.StringTriple;

import java.util.ArrayList;
import java.util.List;

/**
 * The organiser tab: the organiser of the event (the activity extra "organiserModel") with its
 * address, and its contact row (name, e-mail, phone).
 */
public class OrganiserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.organiser, container, false);
        TextView addressText = (TextView) rootView.findViewById(AppResources.ViewIds.organiser_address);
        TextView messageText = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
        ListView listView = (ListView) rootView.findViewById(AppResources.ViewIds.organiser_list);

        // Read from the hosting activity's intent, not from fragment arguments, so the activity
        // that opens this tab must put the extra on its own intent.
        OrganiserModel organiser = (OrganiserModel) getActivity().getIntent().getSerializableExtra("organiserModel");
        // With no organiser the address and list stay empty and only the default message is made
        // visible.
        if (organiser == null) {
            messageText.setVisibility(View.VISIBLE);
            return rootView;
        }
        addressText.setText(organiser.getAddress());
        // The adapter always gets a list of exactly one StringTriple: first is the name, second
        // the e-mail, third the phone.
        List<StringTriple> contacts = new ArrayList<StringTriple>();
        StringTriple contact = new StringTriple();
        contact.setFirst(organiser.getName());
        contact.setSecond(organiser.getEmail());
        contact.setThird(organiser.getPhone());
        contacts.add(contact);
        listView.setAdapter(new OrganiserAdapter(getContext(), AppResources.LayoutIds.organiser_row, contacts));
        return rootView;
    }
}
