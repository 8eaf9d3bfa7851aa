/*
 * Carries a client's addresses between the server, the screens and Android bundles. Address_Model
 * is one address: a region name, block, road, building, flat number, delivery notes and
 * coordinates, all as strings. It can be written to a Parcel and read back in the same field
 * order. Order_Model also uses its CREATOR for its pickup and destination lists, so that order is
 * part of the order layout as well. It is also Serializable, which is how Add_Address receives an
 * address to edit.
 */
package com.velleren.user.mandobak.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of the client address calls: places lists the client's saved addresses, address is the
 * one just added or edited.
 */
public class Address_Response
{
    int success ;
    String message ;
    /**
     * The list handed to Address_Adapter to build the rows.
     */
    ArrayList<Address_Model> places ;
    Address_Model address ;

    public int getSuccess() { return success; }

    public String getMessage() { return message; }

    public ArrayList<Address_Model> getPlaces() { return places; }

    public Address_Model getAddress() { return address; }

    /**
     * Also the body of edit-client-address.php, so these field names are its request keys. lang
     * is the longitude.
     */
    public static class Address_Model implements Parcelable, Serializable
    {
        /**
         * Has a getter only; Add_Address reads it from the reply after a save.
         */
        String id ;
        /**
         * Has a setter only; Add_Address sets it from the stored user before sending an edit.
         */
        String client_id ;
        String region_name ;
        String block ;
        String road ;
        String building ;
        String flat_number ;
        String delivery_instructions ;
        /**
         * lat and lang have getters only, so the client never changes an address's coordinates.
         */
        String lat ;
        String lang ;

        /**
         * Leaves every field null.
         */
        public Address_Model()
        {

        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A field added to one
         * method must be added at the same place in the other, or every later field is read from
         * the wrong slot.
         */
        protected Address_Model(Parcel in)
        {
            id = in.readString();
            client_id = in.readString();
            region_name = in.readString();
            block = in.readString();
            road = in.readString();
            building = in.readString();
            flat_number = in.readString();
            delivery_instructions = in.readString();
            lat = in.readString();
            lang = in.readString();
        }

        /**
         * Used both to rebuild a bundled address and to read the address lists inside Order_Model.
         */
        public static final Creator<Address_Model> CREATOR = new Creator<Address_Model>()
        {
            @Override
            public Address_Model createFromParcel(Parcel in) { return new Address_Model(in); }

            @Override
            public Address_Model[] newArray(int size) { return new Address_Model[size]; }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Null strings are written as null and come back null when read.
            dest.writeString(id);
            dest.writeString(client_id);
            dest.writeString(region_name);
            dest.writeString(block);
            dest.writeString(road);
            dest.writeString(building);
            dest.writeString(flat_number);
            dest.writeString(delivery_instructions);
            dest.writeString(lat);
            dest.writeString(lang);
        }

        @Override
        public int describeContents() { return 0; }

        public String getId() { return id; }

        public void setClient_id(String client_id) { this.client_id = client_id; }

        public String getRegion_name() { return region_name; }

        public void setRegion_name(String region_name) { this.region_name = region_name; }

        public String getBlock() { return block; }

        public void setBlock(String block) { this.block = block; }

        public String getRoad() { return road; }

        public void setRoad(String road) { this.road = road; }

        public String getBuilding() { return building; }

        public void setBuilding(String building) { this.building = building; }

        public String getFlat_number() { return flat_number; }

        public void setFlat_number(String flat_number) { this.flat_number = flat_number; }

        public String getDelivery_instructions() { return delivery_instructions; }

        public void setDelivery_instructions(String delivery_instructions) { this.delivery_instructions = delivery_instructions; }

        public String getLat() { return lat; }

        public String getLang() { return lang; }
    }
}
