/*
 * Shows the settings layout; its logout view calls EditProfileFragment2.signOut with the hosting
 * activity, the same sign-out the profile screen uses.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.resources.AppResources;


/**
 * Settings, opened from the More tab: signing out, as the profile screen does.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.setting, container, false);
        rootView.findViewById(AppResources.ViewIds.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity, not the fragment, so the sign-out gets a context from the
                // activity that holds this tab.
                EditProfileFragment2.signOut(getActivity());
            }
        });
        return rootView;
    }
}
