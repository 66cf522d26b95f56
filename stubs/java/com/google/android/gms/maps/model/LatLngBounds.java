// Stand-in for Google Maps for Android: bounds of a set of points. The app only fills a Builder.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class LatLngBounds {

    /**
     * Only collects points; unlike Google Maps, nothing here builds bounds from them.
     */
    public static final class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder() {
        }

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }
    }
}
