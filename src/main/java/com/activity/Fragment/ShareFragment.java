/*
 * Shows the share layout and wires its button to MainActivity.shareEvent. The cast means the tab
 * only works inside MainActivity.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.MainActivity;
import com.app.resources.AppResources;

/**
 * The share tab: one button that shares and invites to the event through MainActivity.shareEvent().
 */
public class ShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.share, container, false);
        // Each tap calls shareEvent again; nothing here keeps track of earlier shares.
        rootView.findViewById(AppResources.ViewIds.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).shareEvent();
            }
        });
        return rootView;
    }
}
