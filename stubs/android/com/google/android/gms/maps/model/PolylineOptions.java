// Stands in for Google Maps' PolylineOptions (play-services-maps): the stand-in draws no lines, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        return this;
    }

    public PolylineOptions color(int argb) {
        return this;
    }

    public PolylineOptions width(float pixels) {
        return this;
    }
}
