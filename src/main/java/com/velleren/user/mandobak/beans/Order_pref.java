/*
 * Holds the details of an order so they can be passed between Android components, both as a
 * Parcelable and as a Serializable. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order, because a Parcel stores bare values with no field names. The framework
 * rebuilds instances through CREATOR, which calls the Parcel constructor. The inner Order_ID class
 * carries a single order id string and is not part of the parcel.
 */
package com.velleren.user.mandobak.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Order_pref implements Parcelable, Serializable
{
    String pick_up_address ;
    String destination_address;
    String lang;
    String client_id;
    String mandoob_type;

    public String getPick_up_address() {
        return pick_up_address;
    }

    public void setPick_up_address(String pick_up_address) {
        this.pick_up_address = pick_up_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getDelivery_fees() {
        return delivery_fees;
    }

    public void setDelivery_fees(String delivery_fees) {
        this.delivery_fees = delivery_fees;
    }

    String delivery_fees ;

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    String order_name;
    String date_time_delivery;

    String payment_method;

    String pick_up_place;

    String destination_plce;
    /**
     * Written with writeStringList and read back with createStringArrayList, which gives a new
     * ArrayList, or null when null was written.
     */
    ArrayList<String> images;

    String note;
    String order_amount;
    /**
     * The int fields default to 0 when no setter or parcel has filled them.
     */
    int payment_status;
    int success;
    String message;
    public Order_pref()
    {

    }

    /**
     * Each read must match the write at the same position in writeToParcel. Swapping two
     * readString calls silently puts values in the wrong fields, and reading an int where a string
     * was written garbles every value after it.
     */
    protected Order_pref(Parcel in)
    {
        lang = in.readString();
        client_id = in.readString();
        mandoob_type = in.readString();
        date_time_delivery = in.readString();
        order_name = in.readString();
        payment_method = in.readString();
        pick_up_place = in.readString();
        destination_plce = in.readString();
        images = in.createStringArrayList();
        note = in.readString();
        order_amount = in.readString();
        delivery_fees = in.readString();
        payment_status = in.readInt();
        success = in.readInt();
        message = in.readString();
    }

    /**
     * Parcelable unmarshalling finds this through a public static final field that must be named
     * CREATOR; renaming it breaks rebuilding from a Parcel.
     */
    public static final Creator<Order_pref> CREATOR = new Creator<Order_pref>()
    {
        @Override
        public Order_pref createFromParcel(Parcel in) { return new Order_pref(in); }

        @Override
        public Order_pref[] newArray(int size) { return new Order_pref[size]; }
    };

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPick_up_place() {
        return pick_up_place;
    }

    public void setPick_up_place(String pick_up_place) {
        this.pick_up_place = pick_up_place;
    }

    public String getDestination_plce() {
        return destination_plce;
    }

    public void setDestination_plce(String destination_plce) {
        this.destination_plce = destination_plce;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getMandoob_type() {
        return mandoob_type;
    }

    public void setMandoob_type(String mandoob_type) {
        this.mandoob_type = mandoob_type;
    }

    public String getDate_time_delivery() {
        return date_time_delivery;
    }

    public void setDate_time_delivery(String date_time_delivery) {
        this.date_time_delivery = date_time_delivery;
    }

    public int getSuccess() { return success; }

    public void setSuccess(int success) { this.success = success; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }


    /**
     * A non-static inner class, so creating one needs an enclosing instance, e.g. order.new
     * Order_ID(); it holds a reference to that Order_pref.
     */
    public class Order_ID
    {
        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        String order_id ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(lang);
        dest.writeString(client_id);
        dest.writeString(mandoob_type);
        dest.writeString(date_time_delivery);
        dest.writeString(order_name);
        dest.writeString(payment_method);
        dest.writeString(pick_up_place);
        dest.writeString(destination_plce);
        dest.writeStringList(images);
        dest.writeString(note);
        dest.writeString(order_amount);
        dest.writeString(delivery_fees);
        dest.writeInt(payment_status);
        dest.writeInt(success);
        dest.writeString(message);
    }

    @Override
    public int describeContents() { return 0; }
}
