// Stands in for Google Maps' MapsInitializer (play-services-maps).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    // The stand-in loads no Play services code, so there is nothing to initialise.
    public static void initialize(Context context) {
    }
}
