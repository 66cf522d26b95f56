// Stand-in for Google Maps for Android: the map fragment. Its view is a plain frame with a text
// that lists the camera and the markers; getMapAsync hands the map to the callback on the main
// thread, as the real one does once the map is ready.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private TextView text;

    public SupportMapFragment() {
        map.onChange = new Runnable() {
            @Override
            public void run() {
                showMap();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        text = new TextView(inflater.getContext());
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showMap();
        return frame;
    }

    @Override
    public void onDestroyView() {
        text = null;
        super.onDestroyView();
    }

    /**
     * Any thread may call this here, while Google Maps throws unless it is called on the main
     * thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private void showMap() {
        if (text == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        StringBuilder sb = new StringBuilder("Map: ")
                .append(camera.target.latitude).append(", ").append(camera.target.longitude)
                .append(" zoom ").append(camera.zoom);
        for (Marker marker : map.getMarkers()) {
            sb.append("\nMarker: ").append(marker.getTitle() == null ? "" : marker.getTitle())
                    .append(" (").append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude).append(")");
        }
        text.setText(sb.toString());
    }
}
