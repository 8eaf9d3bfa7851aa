/*
 * Shows orders as cards with date, order number, payment method and status, and routes the row
 * buttons to the details, map and chat screens. onBindViewHolder turns the status and payment
 * codes into string resources and sets which buttons are shown for each status. Each button
 * replaces the content of R.id.container using the activity's support FragmentManager and adds the
 * transaction to the back stack, so Back returns to this list. The context must be an
 * AppCompatActivity, because the constructor casts it to reach the fragment manager.
 */
package com.velleren.user.mandobak.mandoober.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.fragments.Chat;
import com.velleren.user.mandobak.mandoober.fragments.Map;
import com.velleren.user.mandobak.mandoober.fragments.Order_Details;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;

import java.util.ArrayList;

public class Orders_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Orders_Response.Order_Model> orders;
    private final Context mContext;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    AppCompatActivity activity;
    String lang;

    public Orders_Adapter(Context context, ArrayList<Orders_Response.Order_Model> orders) {
        this.orders = orders;
        mContext = context;
        activity = (AppCompatActivity) mContext;
        // The fragment manager is taken once here and shared by the click listeners of all rows.
        fragmentManager = activity.getSupportFragmentManager();
        lang = SharedPrefManager.getInstance(activity).getLang();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orders_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Declared final so the click listeners below capture the order bound to this row.
        final Orders_Response.Order_Model order = orders.get(position);

        // order_name shows the date added, and it is set only when that date is present.
        if(order.getDate_added()!=null) {
            ((MyViewHolder) holder).order_name.
                    setText(order.getDate_added());
        }

        // Payment codes "1" to "4" map to cash, benefit, credit and wallet. Any other code, or
        // none, leaves the text empty, so a recycled row shows no earlier order's method.
        ((MyViewHolder) holder).payment.setText("");
        if(order.getPayment_method()!=null) {
            if(order.getPayment_method().equals("1")){
                ((MyViewHolder) holder).payment.setText(mContext.getResources().getString(R.string.cash));
            }
            if(order.getPayment_method().equals("2")){
                ((MyViewHolder) holder).payment.setText(mContext.getResources().getString(R.string.benefit));
            }
            if(order.getPayment_method().equals("3")){
                ((MyViewHolder) holder).payment.setText(mContext.getResources().getString(R.string.credit));
            }
            if(order.getPayment_method().equals("4")){
                ((MyViewHolder) holder).payment.setText(mContext.getResources().getString(R.string.wallet));
            }
        }


        ((MyViewHolder) holder).order_num.
                setText(order.getId());

        // Status codes map as "0" pending, "1" confirmed, "2" on the way, "3" delivered and "4"
        // refused. getStatus() must not be null, or the equals call throws NullPointerException.
        if (order.getStatus().equals("0")){
            ((MyViewHolder) holder).order_status.
                    setText(mContext.getResources().getString(R.string.pending));
        }

        if (order.getStatus().equals("1")){
            ((MyViewHolder) holder).order_status.
                    setText(mContext.getResources().getString(R.string.confirmed));

        }

        if (order.getStatus().equals("2")){
            ((MyViewHolder) holder).order_status.
                    setText(mContext.getResources().getString(R.string.on_way));

        }

        if (order.getStatus().equals("3")){
            ((MyViewHolder) holder).order_status.
                    setText(mContext.getResources().getString(R.string.deliverd));

        }

        if (order.getStatus().equals("4")){
            ((MyViewHolder) holder).order_status.
                    setText(mContext.getResources().getString(R.string.refused));

        }

        ((MyViewHolder) holder).track.
                setVisibility(View.GONE);

        // For pending, delivered and refused orders the track button changes from GONE to
        // INVISIBLE, so it keeps its space in the layout but is not shown.
        if (order.getStatus().equals("0")||order.getStatus().equals("4")||order.getStatus().equals("3")){
            ((MyViewHolder) holder).track.
                    setVisibility(View.INVISIBLE);
        }

        // Recycled rows may still have the chat button hidden from a previous order
        ((MyViewHolder) holder).chat.
                setVisibility(View.VISIBLE);

        // Chat keeps its space but is hidden for pending, delivered and refused orders. It stays
        // visible for confirmed and on-the-way orders and for any other code.
        if (order.getStatus().equals("0")||order.getStatus().equals("4")||order.getStatus().equals("3")){
            ((MyViewHolder) holder).chat.
                    setVisibility(View.INVISIBLE);
        }



                ((MyViewHolder) holder).details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The details screen is built from this order's id, and the back-stack
                        // entry lets Back pop it and show the list again.
                        Order_Details fragment = Order_Details.newInstance(order.getId());
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack("xyz").commit();

                    }
                });


        ((MyViewHolder) holder).track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Map is created without arguments, so it gets no data about this order.
                Map fragment = new Map();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("xyz").commit();

            }
        });

        ((MyViewHolder) holder).chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen gets the client id and order id of the order captured at bind
                // time, not of whatever row is at this position later.
                Chat fragment = Chat.newInstance(order.getClient_id(),order.getId());
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("xyz").commit();

            }
        });

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt;
        TextView txt1;
        TextView txt2;
        TextView order_num;
        TextView order_status;
        TextView order_name;
        Button details;
        Button chat;
        Button track;
        TextView payment;
        public View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            // Views are looked up once per holder, so binding a recycled row does not search the
            // layout again.
            txt = view.findViewById(R.id.txt);
            txt1 = this.view.findViewById(R.id.txt1);
            txt2 = this.view.findViewById(R.id.txt2);
            order_name = this.view.findViewById(R.id.order_name);
            order_num = this.view.findViewById(R.id.order_num);
            order_status = this.view.findViewById(R.id.order_status);
            payment = this.view.findViewById(R.id.payment);
            details = this.view.findViewById(R.id.details);
            chat = this.view.findViewById(R.id.chat);
            track = this.view.findViewById(R.id.track);


        }
    }
}
