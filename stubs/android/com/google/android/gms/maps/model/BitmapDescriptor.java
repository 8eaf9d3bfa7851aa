// Stands in for Google Maps' BitmapDescriptor (play-services-maps): the stand-in draws no marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
