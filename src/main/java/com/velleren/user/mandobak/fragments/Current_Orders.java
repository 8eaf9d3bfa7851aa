package com.velleren.user.mandobak.fragments;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Orders_Response;

import retrofit2.Call;

/**
 * Lists the signed-in user's current orders: Past_Orders with the current-orders call.
 */
public class Current_Orders extends Past_Orders {

    @Override
    Call<Orders_Response> orders_call(Api_Service service) {
        return service.get_Current_Orders(SharedPrefManager.getInstance(context).getUser().getId(), lang);
    }
}
