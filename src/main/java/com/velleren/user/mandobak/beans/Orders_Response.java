/*
 * Carries orders between the server, the screens and Android bundles. Order_Model is one order:
 * its ids, names, status, payment details, money amounts as strings, image list, pickup and
 * destination addresses, driver details and coordinates. Image_Model and Mandoob_Model are nested
 * inside it. All three can be written to a Parcel and read back by their CREATOR in a fixed field
 * order. Address_Model from Address_Response supplies the address parts of that layout.
 */
package com.velleren.user.mandobak.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the order calls of both sides: list calls fill orders, single-order calls fill order,
 * add-order.php gives order_id.
 */
public class Orders_Response
{
    /**
     * An int flag, while message holds any text the server sends with it.
     */
    int success ;
    String message ;
    String order_id ;
    /**
     * Typed as a list, so even a single-order reply arrives as a list.
     */
    ArrayList<Order_Model> order ;
    ArrayList<Order_Model> orders ;

    public int getSuccess() { return success; }

    public String getMessage() { return message; }

    public String getOrder_id() { return order_id; }

    public ArrayList<Order_Model> getOrder() { return order; }

    public ArrayList<Order_Model> getOrders() { return orders; }

    /**
     * Bundled both as Parcelable and as Serializable, and saved with Gson, so everything it holds
     * is both too.
     */
    public static class Order_Model implements Parcelable, Serializable
    {
        String id ;
        String client_id ;
        String client_name ;
        String client_phone ;
        String mandoob_id ;
        String order_name ;
        String date_added ;
        /**
         * "0" pending, "1" accepted, "2" picked up, "3" delivered, "4" refused.
         */
        String status ;
        /**
         * "1" cash, "2" benefit, "3" credit, "4" wallet.
         */
        String payment_method ;
        /**
         * "0" when the driver pays amout_pay_for_order for the client.
         */
        String pay_for_order ;
        /**
         * The amount that goes with pay_for_order; kept as a string.
         */
        String amout_pay_for_order ;
        /**
         * total and delivery_fees are strings, so any arithmetic on them needs parsing first.
         */
        String total ;
        String delivery_fees ;
        String instructions ;
        /**
         * The order's images, one Image_Model each.
         */
        ArrayList<Image_Model> order_images ;
        /**
         * pickup_info and destinati_info are lists of addresses. They are parcelled with
         * Address_Model.CREATOR, so a change to Address_Model's field order changes this layout
         * too.
         */
        List<Address_Response.Address_Model> pickup_info ;
        List<Address_Response.Address_Model> destinati_info ;
        Mandoob_Model mandoob_info ;
        /**
         * The four coordinate fields have setters only, so the client fills them in; they still
         * travel through the Parcel.
         */
        String pickup_lat ;
        String pickup_lang ;
        String dest_lat ;
        String dest_lang ;

        /**
         * Reads the 22 fields in exactly the order writeToParcel writes them. Moving or adding a
         * field in only one of the two methods shifts every later read.
         */
        protected Order_Model(Parcel in)
        {
            id = in.readString();
            client_id = in.readString();
            client_name = in.readString();
            client_phone = in.readString();
            mandoob_id = in.readString();
            order_name = in.readString();
            date_added = in.readString();
            status = in.readString();
            payment_method = in.readString();
            pay_for_order = in.readString();
            amout_pay_for_order = in.readString();
            total = in.readString();
            delivery_fees = in.readString();
            instructions = in.readString();
            // createTypedArrayList returns null where writeTypedList wrote a null list, so a
            // missing list stays null after the round trip.
            order_images = in.createTypedArrayList(Image_Model.CREATOR);
            pickup_info = in.createTypedArrayList(Address_Response.Address_Model.CREATOR);
            destinati_info = in.createTypedArrayList(Address_Response.Address_Model.CREATOR);
            // writeParcelable records the class name, and this class loader is used to find
            // Mandoob_Model again; a null driver reads back as null.
            mandoob_info = in.readParcelable(Mandoob_Model.class.getClassLoader());
            pickup_lat = in.readString();
            pickup_lang = in.readString();
            dest_lat = in.readString();
            dest_lang = in.readString();
        }

        /**
         * The entry point Android uses to rebuild a bundled order.
         */
        public static final Creator<Order_Model> CREATOR = new Creator<Order_Model>()
        {
            @Override
            public Order_Model createFromParcel(Parcel in) { return new Order_Model(in); }

            @Override
            public Order_Model[] newArray(int size) { return new Order_Model[size]; }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(id);
            dest.writeString(client_id);
            dest.writeString(client_name);
            dest.writeString(client_phone);
            dest.writeString(mandoob_id);
            dest.writeString(order_name);
            dest.writeString(date_added);
            dest.writeString(status);
            dest.writeString(payment_method);
            dest.writeString(pay_for_order);
            dest.writeString(amout_pay_for_order);
            dest.writeString(total);
            dest.writeString(delivery_fees);
            dest.writeString(instructions);
            // The three lists are written as typed lists, with no class name per element, which is
            // why the reader must supply each element's CREATOR.
            dest.writeTypedList(order_images);
            dest.writeTypedList(pickup_info);
            dest.writeTypedList(destinati_info);
            // The caller's flags are passed on to the nested driver object.
            dest.writeParcelable(mandoob_info, flags);
            dest.writeString(pickup_lat);
            dest.writeString(pickup_lang);
            dest.writeString(dest_lat);
            dest.writeString(dest_lang);
        }

        @Override
        public int describeContents() { return 0; }

        public String getId() { return id; }

        public String getClient_id() { return client_id; }

        public String getClient_name() { return client_name; }

        public String getClient_phone() { return client_phone; }

        public String getMandoob_id() { return mandoob_id; }

        public String getOrder_name() { return order_name; }

        public String getDate_added() { return date_added; }

        public String getStatus() { return status; }

        /**
         * Changes only this in-memory object; nothing here sends the new status anywhere.
         */
        public void setStatus(String status) { this.status = status; }

        public String getPayment_method() { return payment_method; }

        public String getPay_for_order() { return pay_for_order; }

        public String getAmout_pay_for_order() { return amout_pay_for_order; }

        public String getTotal() { return total; }

        public String getDelivery_fees() { return delivery_fees; }

        public String getInstructions() { return instructions; }

        public ArrayList<Image_Model> getOrder_images() { return order_images; }

        public List<Address_Response.Address_Model> getPickup_info() { return pickup_info; }

        public List<Address_Response.Address_Model> getDestinati_info() { return destinati_info; }

        public Mandoob_Model getMandoob_info() { return mandoob_info; }

        public void setPickup_lat(String pickup_lat) { this.pickup_lat = pickup_lat; }

        public void setPickup_lang(String pickup_lang) { this.pickup_lang = pickup_lang; }

        public void setDest_lat(String dest_lat) { this.dest_lat = dest_lat; }

        public void setDest_lang(String dest_lang) { this.dest_lang = dest_lang; }
    }

    /**
     * One order image, kept as a single string.
     */
    public static class Image_Model implements Parcelable, Serializable
    {
        String image ;

        /**
         * Shown code builds it only through CREATOR, from a Parcel.
         */
        protected Image_Model(Parcel in) { image = in.readString(); }

        public static final Creator<Image_Model> CREATOR = new Creator<Image_Model>()
        {
            @Override
            public Image_Model createFromParcel(Parcel in) { return new Image_Model(in); }

            @Override
            public Image_Model[] newArray(int size) { return new Image_Model[size]; }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) { dest.writeString(image); }

        @Override
        public int describeContents() { return 0; }

        public String getImage() { return image; }
    }

    /**
     * The driver who took the order.
     */
    public static class Mandoob_Model implements Parcelable, Serializable
    {
        String name ;
        String phone ;
        String image ;

        /**
         * Reads name, phone and image in the same order writeToParcel writes them.
         */
        protected Mandoob_Model(Parcel in)
        {
            name = in.readString();
            phone = in.readString();
            image = in.readString();
        }

        public static final Creator<Mandoob_Model> CREATOR = new Creator<Mandoob_Model>()
        {
            @Override
            public Mandoob_Model createFromParcel(Parcel in) { return new Mandoob_Model(in); }

            @Override
            public Mandoob_Model[] newArray(int size) { return new Mandoob_Model[size]; }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(name);
            dest.writeString(phone);
            dest.writeString(image);
        }

        @Override
        public int describeContents() { return 0; }

        public String getName() { return name; }

        public String getPhone() { return phone; }

        public String getImage() { return image; }
    }
}
