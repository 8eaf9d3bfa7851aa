// Stands in for Google Places' Place (com.google.android.libraries.places); Get_Location only names the type.
package com.google.android.libraries.places.api.model;

public class Place {
}
