/*
 * Overrides only orders_call, the method Past_Orders declares for its Retrofit request, asking for
 * current orders with the saved user's id and the inherited lang.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;

import retrofit2.Call;

/**
 * The driver's current orders: Past_Orders with the current-orders call.
 */
public class Current_Orders extends Past_Orders {

    @Override
    Call<Orders_Response> orders_call(Api_Service api_service) {
        return api_service.get_Current_Orders(SharedPrefManager.getInstance(context).getUser().getId(), lang);
    }
}
