// Stand-in for Google Maps for Android: a map with no tiles that keeps the markers added to it and
// the camera position (getMarkers, getCameraPosition), and tells its view when they change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f);
    Runnable onChange;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // Sets the camera at once, while Google Maps animates the move over time.
        camera = new CameraPosition(update.target, update.zoom);
        changed();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Host side: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
