/*
 * The region list that Add_Address loads. That screen uses it only when success is 1 and regions
 * is not null, shows each region's name and sends its id.
 */
package com.velleren.user.mandobak.beans;

import java.util.ArrayList;

public class Region_Model
{
    int success ;
    ArrayList<Region_class> regions ;

    public int getSuccess() { return success; }

    public ArrayList<Region_class> getRegions() { return regions; }

    public static class Region_class
    {
        String id ;
        String name ;

        public String getId() { return id; }

        public String getName() { return name; }
    }
}
