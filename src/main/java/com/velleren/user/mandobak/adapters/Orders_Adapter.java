/*
 * Lists a user's orders, one orders_item row each, turning the model's payment and status codes
 * into localized strings and deciding which action buttons each row offers. Binding fills the row,
 * then attaches three click handlers. Each handler replaces the activity's R.id.container with a
 * Detail, Track_Order or Chat fragment and adds it to the back stack. The constructor takes the
 * fragment manager once from the activity, and all handlers share it.
 */
package com.velleren.user.mandobak.adapters;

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
import com.velleren.user.mandobak.beans.Orders_Response;
import com.velleren.user.mandobak.fragments.Add_Address;
import com.velleren.user.mandobak.fragments.Chat;
import com.velleren.user.mandobak.fragments.Detail;
import com.velleren.user.mandobak.fragments.Track_Order;

import java.util.ArrayList;

public class Orders_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    AppCompatActivity activity;
    private ArrayList<Orders_Response.Order_Model> orders;
    ConnectionDetection connectionDetection;
    Add_Address fragment;
    FragmentManager fragmentManager;
    String lang;

    public Orders_Adapter(Context context, ArrayList<Orders_Response.Order_Model> orders) {
        this.orders = orders;
        mContext = context;
        // Throws ClassCastException unless the context is an AppCompatActivity, whose support
        // fragment manager the click handlers use.
        activity = (AppCompatActivity) context;
        fragmentManager = activity.getSupportFragmentManager();

        lang = SharedPrefManager.getInstance(activity).getLang();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.orders_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {

         Orders_Response.Order_Model order  = orders.get(p);
        // The order_name view shows the order's date_added; a null date clears it so a recycled
        // row does not keep the last order's date.
        if (order.getDate_added() !=null)
        {
            ((MyViewHolder)holder).order_name.setText(order.getDate_added());
        }
        else ((MyViewHolder)holder).order_name.setText("");

        // Payment codes "1" to "4" map to cash, benefit, credit and wallet. Any other code leaves
        // the field empty.
        ((MyViewHolder)holder).payment.setText("");
        // A null payment method leaves the empty text set just above.
        if (order.getPayment_method() != null)
       {
           if (order.getPayment_method().equals("1"))
       {
           ((MyViewHolder)holder).payment.setText(mContext.getResources().getString(R.string.cash));

       }
           if (order.getPayment_method().equals("2"))
           {
               ((MyViewHolder)holder).payment.setText(mContext.getResources().getString(R.string.benefit));
           }
           if (order.getPayment_method().equals("3"))
           {
               ((MyViewHolder)holder).payment.setText(mContext.getResources().getString(R.string.credit));
           }
           if (order.getPayment_method().equals("4"))
           {
               ((MyViewHolder)holder).payment.setText(mContext.getResources().getString(R.string.wallet));
           }
       }

        MyViewHolder vh = (MyViewHolder)holder;
        vh.order_num.setText(order.getId());

        // getStatus() must not be null, as each comparison calls equals on it. Codes "0" to "4"
        // map to pending, confirmed, on the way, delivered and refused; for example, "2" shows the
        // on_way string and leaves track and chat visible.
        if (order.getStatus().equals("0"))
        {
            vh.order_status.setText(mContext.getResources().getString(R.string.pending));
        }
        if (order.getStatus().equals("1"))
        {
            vh.order_status.setText(mContext.getResources().getString(R.string.confirmed));
        }
        if (order.getStatus().equals("2"))
        {
            vh.order_status.setText(mContext.getResources().getString(R.string.on_way));
        }
        if (order.getStatus().equals("3"))
        {
            vh.order_status.setText(mContext.getResources().getString(R.string.deliverd));
        }
        if (order.getStatus().equals("4"))
        {
            vh.order_status.setText(mContext.getResources().getString(R.string.refused));
        }

        // Tracking and chat are hidden for pending ("0"), delivered ("3") and refused ("4")
        // orders, and shown again when a recycled row gets another order.
        if (orders.get(p).getStatus().equals("0") || orders.get(p).getStatus().equals("4") || orders.get(p).getStatus().equals("3"))
        {
            // INVISIBLE rather than GONE keeps the button's space in the row layout.
            vh.track.setVisibility(View.INVISIBLE);
        }
        else vh.track.setVisibility(View.VISIBLE);

        if (orders.get(p).getStatus().equals("0") || orders.get(p).getStatus().equals("4") || orders.get(p).getStatus().equals("3"))
        {
            vh.chat.setVisibility(View.INVISIBLE);
        }
        else vh.chat.setVisibility(View.VISIBLE);
        // Listeners are set again on every bind, so a recycled row's buttons act on the order
        // captured in this call, not on the one the row showed before.
        vh.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detail gets only the order id, while Track_Order below gets the whole model and
                // Chat gets the client id together with the order id.
                Detail fragment = Detail.newInstance(order.getId());
                // Adding the transaction to the back stack lets Back undo the replacement and show
                // the previous fragment again.
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });
        vh.track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Track_Order fragment = Track_Order.newInstance(order);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });
        vh.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chat fragment = Chat.newInstance(order.getClient_id(),order.getId());
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });

    }


    @Override
    public int getItemCount() {
        // Counts the caller's list as it is now, so changes to that list show only after the
        // adapter is notified.
        return orders.size();
    }


    /**
     * Holds a row's views, looked up once per inflated row and reused across later binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        TextView txt, txt1, txt2;
        Button details, chat, track;

        TextView order_name, payment, order_num, order_status;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            txt = itemView.findViewById(R.id.txt);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            order_name = view.findViewById(R.id.order_name);
            order_num = view.findViewById(R.id.order_num);
            order_status = view.findViewById(R.id.order_status);
            payment = view.findViewById(R.id.payment);
            details = view.findViewById(R.id.details);
            chat = view.findViewById(R.id.chat);
            track = view.findViewById(R.id.track);




        }

    }



}
