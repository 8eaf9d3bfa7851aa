// Stands in for Google Maps' UiSettings (play-services-maps): the stand-in shows no controls.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
