/*
 * Shows the client's notifications by overriding only the loading step of the driver's
 * notifications screen. progressBar, message, image, recyclerView, context and lang all come from
 * the parent class, and they must be set before get_Notifications runs, or the calls on them
 * throw. The request fetches this user's notifications in the stored language. A successful reply
 * either fills the recycler through Notifications_Adapter or shows the empty message and image.
 */
package com.velleren.user.mandobak.fragments;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.Notifications_Adapter;
import com.velleren.user.mandobak.beans.Notifications_Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client's notifications: the driver's screen with the client's call, bean and adapter.
 */
public class Notifications extends com.velleren.user.mandobak.mandoober.fragments.Notifications {

    /**
     * A reply with success 1 and at least one entry fills the list, and success 1 with none shows
     * the empty state. Any other reply only hides the progress bar.
     */
    @Override
    protected void get_Notifications() {
        progressBar.setVisibility(View.VISIBLE);
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        // The user id comes from the stored user, so a null getUser would throw.
        Call<Notifications_Response> call = api_service.get_Notifcations(SharedPrefManager.getInstance(context)
                .getUser().getId(), lang);
        call.enqueue(new Callback<Notifications_Response>() {
            @Override
            public void onResponse(Call<Notifications_Response> call, Response<Notifications_Response> response) {
                Notifications_Response notifications_response = response.body();
                progressBar.setVisibility(View.GONE);
                // A null body from an HTTP error, or a success other than 1, falls through without
                // any message.
                if (notifications_response != null) {
                    if (notifications_response.getSuccess() == 1) {
                        if (notifications_response.getNotifications() != null
                                && notifications_response.getNotifications().size() > 0) {
                            message.setVisibility(View.GONE);
                            image.setVisibility(View.GONE);
                            Notifications_Adapter notifications_adapter =
                                    new Notifications_Adapter(context, notifications_response.getNotifications());
                            // The layout manager, divider and animator are set only when there are
                            // rows to show.
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(notifications_adapter);
                        } else {
                            message.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Notifications_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Network or conversion failures show a generic error text rather than t's
                // message.
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
