package com.velleren.user.mandobak;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;

/**
 * The logged-in user, the language, the push token and the order state, kept in SharedPreferences.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "mandobak";
    // The language is written by the settings screen itself, to "pref1"/"LANG".
    private static final String LANG_PREF_NAME = "pref1";
    private static final String KEY_LANG = "LANG";
    private static final String KEY_USER = "user";
    private static final String KEY_DRIVER = "is_driver";
    private static final String KEY_TOKEN = "device_token";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_ORDER = "order";

    private final Context mCtx;
    private final Gson gson = new Gson();

    private SharedPrefManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    private SharedPreferences prefs() {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getLang() {
        return mCtx.getSharedPreferences(LANG_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_LANG, "en");
    }

    public void userLogin(User_response.User user) {
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /** The stored user; an empty one for a guest, so that callers can read its fields. */
    public User_response.User getUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? new User_response.User() : gson.fromJson(json, User_response.User.class);
    }

    public boolean isLoggedIn() {
        return prefs().getString(KEY_USER, null) != null;
    }

    public void setDriver(boolean driver) {
        prefs().edit().putBoolean(KEY_DRIVER, driver).apply();
    }

    public boolean isDriver() {
        return prefs().getBoolean(KEY_DRIVER, false);
    }

    public void save_token(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public String get_token() {
        return prefs().getString(KEY_TOKEN, "");
    }

    /** The delivered order to rate; null clears it. */
    public void set_order(String order_id) {
        prefs().edit().putString(KEY_ORDER_ID, order_id).apply();
    }

    public String get_order() {
        return prefs().getString(KEY_ORDER_ID, null);
    }

    public void save_gson(Orders_Response.Order_Model order) {
        prefs().edit().putString(KEY_ORDER, order == null ? null : gson.toJson(order)).apply();
    }

    public Orders_Response.Order_Model get_Order_Gson() {
        String json = prefs().getString(KEY_ORDER, null);
        return json == null ? null : gson.fromJson(json, Orders_Response.Order_Model.class);
    }

    public void logout() {
        prefs().edit().clear().apply();
    }
}
