/*
 * Holds a statistics response as plain fields with getters and setters. These are an int success
 * flag, string figures for rate, orders, collected cash, acceptance rate and working hours, and a
 * list of per-day earnings entries. The nested Days_earning entry can be passed between Android
 * components as a Parcelable, writing and reading its four strings in one fixed order. No values
 * are computed or checked here; each figure stays as the string it was set to.
 */
package com.velleren.user.mandobak.mandoober.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Statics_Response {
    int success ;
    String rate;
    /**
     * This is null until set, and the getter returns the list itself, so changes made through it
     * show up in this object.
     */
    ArrayList<Days_earning> weeklyEraning;

    public ArrayList<Days_earning> getWeeklyEraning() {
        return weeklyEraning;
    }

    public void setWeeklyEraning(ArrayList<Days_earning> weeklyEraning) {
        this.weeklyEraning = weeklyEraning;
    }

    String orders;
    String collectedCash;
    /**
     * The two capitalized fields are assigned without "this." in their setters because their names
     * differ from the lowercase setter parameters.
     */
    String AcceptanceRate;
    String WorkingHours;
    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }


    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getCollectedCash() {
        return collectedCash;
    }

    public void setCollectedCash(String collectedCash) {
        this.collectedCash = collectedCash;
    }

    public String getAcceptanceRate() {
        return AcceptanceRate;
    }

    public void setAcceptanceRate(String acceptanceRate) {
        AcceptanceRate = acceptanceRate;
    }


    public String getWorkingHours() {
        return WorkingHours;
    }

    public void setWorkingHours(String workingHours) {
        WorkingHours = workingHours;
    }
    /**
     * It implements both Serializable and Parcelable, so an entry can be put into a Bundle or
     * Intent by either mechanism.
     */
    public static class Days_earning implements Serializable, Parcelable {
        String status;
        String date_time;
        String total_pay;
        String day_name;
        /**
         * This is the only declared constructor, so Java adds no no-argument one. Reads must
         * follow the exact order writeToParcel writes: status, date_time, total_pay, day_name.
         * Swapping any two would put values into the wrong fields.
         */
        protected Days_earning(Parcel in) {
            status = in.readString();
            date_time = in.readString();
            total_pay = in.readString();
            day_name = in.readString();
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild entries, and arrays of
         * them, from a Parcel.
         */
        public static final Parcelable.Creator<Days_earning> CREATOR = new Parcelable.Creator<Days_earning>() {
            @Override
            public Days_earning createFromParcel(Parcel in) {
                return new Days_earning(in);
            }

            @Override
            public Days_earning[] newArray(int size) {
                return new Days_earning[size];
            }
        };

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDate_time() {
            return date_time;
        }

        public void setDate_time(String date_time) {
            this.date_time = date_time;
        }

        public String getTotal_pay() {
            return total_pay;
        }

        public void setTotal_pay(String total_pay) {
            this.total_pay = total_pay;
        }

        public String getDay_name() {
            return day_name;
        }

        public void setDay_name(String day_name) {
            this.day_name = day_name;
        }

        @Override
        public int describeContents() {
            // Zero means the written parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(status);
            parcel.writeString(date_time);
            parcel.writeString(total_pay);
            parcel.writeString(day_name);
        }
    }
}
