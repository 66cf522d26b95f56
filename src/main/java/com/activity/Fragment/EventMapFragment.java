/*
 * Shows the venue name, address and a map marker for the event that the host activity's intent
 * carries under the "Event Model" extra. onCreateView inflates the layout once and caches it in
 * rootView, so the view lookups and loadEventData run only on the first call for a fragment
 * instance. loadEventData picks one of three states: the error view, the venue details with an
 * async map, or a no-venue text. A tap on the error view calls retryLoadEvent, which restores the
 * map container and starts MainActivity again when a network is available.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.event.app.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.model.EventModel;
import com.network.NetworkUtils;
import com.utils.Logger;
import com.utils.StringUtils;

public class EventMapFragment extends Fragment {

    private TextView venueName;

    private TextView venueAddress;

    private EventModel event;

    private LatLng eventLatLng;

    private Marker eventMarker;

    private View problemView;

    Toolbar toolbar;

    private LinearLayout mapContainer;

    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view inflated earlier is returned as is, keeping the fields bound on the first call;
        // it is removed from container before being handed back.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.map, container, false);

            // The extra may be absent, leaving event null, and loadEventData handles that case.
            event = (EventModel) getActivity().getIntent().getSerializableExtra("Event Model");

            venueName = (TextView) rootView.findViewById(R.id.tv_vanue);
            venueAddress = (TextView) rootView.findViewById(R.id.tv_vanue_address);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            problemView = rootView.findViewById(R.id.con_problem_view);
            mapContainer = (LinearLayout) rootView.findViewById(R.id.mapView);

            // Must follow the findViewById lookups, since loadEventData writes to those views.
            loadEventData();

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoadEvent();
                }
            });

            return rootView;
        }

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    private void loadEventData() {

        // Only the combination of no network and no event shows the error view; a missing event
        // or venue with network shows the no-venue text instead.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && event == null) {

            if (mapContainer.getVisibility() == View.VISIBLE) {
                mapContainer.setVisibility(View.GONE);
            }

            if (problemView.getVisibility() == View.GONE) {
                problemView.setVisibility(View.VISIBLE);
            }

        } else if (event != null && StringUtils.isNotEmptyText(event.getVenueName())) {

            venueName.setText(event.getVenueName());
            // Only the name is checked for text, so the address is shown even when it is empty.
            venueAddress.setText(event.getVenueAddress());


            // A marker is attempted only if both coordinates are present.
            boolean hasMap = StringUtils.isNotEmptyText(event.getLatitude()) && StringUtils.isNotEmptyText(event.getLongitude());

            if (hasMap) {

                // The map is a nested fragment, so it is found through the child fragment manager
                // and R.id.map must sit inside R.layout.map.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {

                        // Runs later, once the map is ready, and reads the event's coordinates
                        // again at that time.
                        if (event.getLatitude() == null || event.getLongitude() == null) {
                            return;
                        }

                        // Coordinates are strings parsed as floats, for example "12.5" and
                        // "77.25", which become a LatLng of 12.5, 77.25.
                        eventLatLng = new LatLng(Float.parseFloat(event.getLatitude()), Float.parseFloat(event.getLongitude()));

                        Logger.log("Event Location=>" + eventLatLng);

                        eventMarker = googleMap.addMarker(new MarkerOptions()
                                .position(eventLatLng)
                                .title(event.getName()));

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        builder.include(eventMarker.getPosition());

                        // Centres on the single marker at a street-level zoom of 16.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(eventLatLng, 16.0f));
                    }
                });
            }

        } else {

            venueName.setText(R.string.no_venue);

        }

    }


    /**
     * With a network, hides the error view, shows the map container and starts a new MainActivity;
     * without one, makes sure the error view stays visible.
     */
    public void retryLoadEvent() {

        if (NetworkUtils.isNetworkAvailable(getContext())) {

            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }

            if (mapContainer.getVisibility() == View.GONE) {
                mapContainer.setVisibility(View.VISIBLE);
            }

            startActivity(new Intent(getActivity(), MainActivity.class));

        } else {

            if (problemView.getVisibility() == View.GONE) {
                problemView.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onResume() {
        // Records the screen under a name ending in ",Map" on every resume.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + ",Map");
        super.onResume();
    }

}
