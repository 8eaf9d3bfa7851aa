// Stands in for Google Maps' CameraUpdate (play-services-maps).
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
