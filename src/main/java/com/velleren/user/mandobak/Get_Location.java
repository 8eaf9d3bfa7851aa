/*
 * A callback that hands back a picked Place with a title and the address model it belongs to.
 */
package com.velleren.user.mandobak;

import com.velleren.user.mandobak.beans.Address_Response;
import com.google.android.libraries.places.api.model.Place;

public interface Get_Location {
    void get_location(Place location, String title, Address_Response.Address_Model model);
}
