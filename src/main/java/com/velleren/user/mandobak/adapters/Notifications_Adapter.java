/*
 * Shows a list of notification models in a RecyclerView, one inflated notification_item row each,
 * showing its text and date. The constructor picks a font asset from the saved language before any
 * row exists. Each view holder applies that font once, when it is created, so binding only has to
 * set the two strings. The adapter reads the caller's list directly, so the list's size at each
 * getItemCount call decides how many rows appear.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Notifications_Response;

import java.util.ArrayList;

public class Notifications_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    AppCompatActivity activity;
    private ArrayList<Notifications_Response.Notification_Model> notifications;
    ConnectionDetection connectionDetection;

    String lang;
    Typeface typeface;
    public Notifications_Adapter(Context context, ArrayList<Notifications_Response.Notification_Model> notifications) {
        this.notifications = notifications;
        mContext = context;
        // The context must be an AppCompatActivity; any other Context throws ClassCastException
        // here.
        activity = (AppCompatActivity) context;

        // The saved language must not be null, since equals is called on it; a value other than
        // "en" or "ar" leaves typeface null.
        lang = SharedPrefManager.getInstance(mContext).getLang();
        if (lang.equals("en")) {
            typeface = Typeface
                    .createFromAsset(activity.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface
                    .createFromAsset(activity.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.notification_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        // Position p comes from RecyclerView and indexes the same list that getItemCount sizes.
        connectionDetection = new ConnectionDetection(mContext);
        Notifications_Response.Notification_Model notification = notifications.get(p);
        MyViewHolder myholder = (MyViewHolder) holder;
        myholder.text.setText(notification.getText());
        myholder.date.setText(notification.getDate());

    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }


    /**
     * Inner rather than static, so the constructor can read the adapter's typeface field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private final TextView text;
        private final TextView date;
        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            text = view.findViewById(R.id.text);
            date = view.findViewById(R.id.date);

            text.setTypeface(typeface);
            date.setTypeface(typeface);
        }

    }



}
