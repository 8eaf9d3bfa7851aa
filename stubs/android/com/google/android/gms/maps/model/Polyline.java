// Stands in for Google Maps' Polyline (play-services-maps): the stand-in draws no lines.
package com.google.android.gms.maps.model;

public final class Polyline {
}
