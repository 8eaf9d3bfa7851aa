/*
 * Loads the signed-in user's past orders and shows them in a vertical list, or an empty-state
 * message and image when nothing comes back. onCreateView inflates the layout, and init picks the
 * font from the stored language and finds the views. get_Past_Orders then runs only when
 * ConnectionDetection reports a connection. It takes its request from orders_call and fills the
 * orders field and the RecyclerView from the callback, so a subclass that overrides orders_call
 * gets the same display for another list of orders. Unlike Notifications, this fragment does not
 * touch the activity toolbar.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.adapters.Orders_Adapter;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Past_Orders extends Fragment {
    View view;
    ConnectionDetection connectionDetection;
    AppCompatActivity activity1;
    Typeface typeface;
    Context context;
    String lang;
    FragmentManager fragmentManager;
    TextView message;
    ImageView image;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Starts as an empty list in init and is replaced by the server's list on a success response.
     * It becomes null if that response carries no list.
     */
    ArrayList<Orders_Response.Order_Model> orders;

    public static Past_Orders newInstance(String param1, String param2) {
        Past_Orders fragment = new Past_Orders();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    public Past_Orders() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_past__orders, container, false);

        init();

        if (connectionDetection.isConnected()) {
            get_Past_Orders();
        } else {
            // Without a connection only the toast appears; the message and image keep their layout
            // visibility.
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        lang = SharedPrefManager.getInstance(activity1).getLang();
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        message = view.findViewById(R.id.message);
        message.setTypeface(typeface);
        image = view.findViewById(R.id.image);
        recyclerView = view.findViewById(R.id.recycler);
        orders = new ArrayList<>();
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);
    }

    public void get_Past_Orders() {
        progressBar.setVisibility(View.VISIBLE);
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        Call<Orders_Response> call = orders_call(api_service);
        call.enqueue(new Callback<Orders_Response>() {
            @Override
            public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                // INVISIBLE rather than GONE keeps the space the bar takes in the layout.
                progressBar.setVisibility(View.INVISIBLE);
                Orders_Response orders_response = response.body();
                // There are three outcomes. A null body does nothing beyond hiding the bar.
                // Success 1 with a non-empty list fills the adapter. Success 1 with no orders, or
                // any other success value, shows the message and image.
                if (orders_response != null)
                    if (orders_response.getSuccess() == 1) {
                        orders = orders_response.getOrders();
                        if (orders != null && orders.size() > 0) {
                            message.setVisibility(View.INVISIBLE);
                            image.setVisibility(View.INVISIBLE);
                            Orders_Adapter orders_adapter =
                                    new Orders_Adapter(context, orders);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(orders_adapter);
                        } else {
                            message.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A success value other than 1 is shown as the empty state, with no toast.
                        message.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                    }
            }

            @Override
            public void onFailure(Call<Orders_Response> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                message.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                // The toast shows the exception's own message text, not a string resource.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The only place the request is chosen: it sends the stored user's id and the language to
     * get_Past_Orders, and a subclass can override it to fetch a different set of orders.
     */
    Call<Orders_Response> orders_call(Api_Service api_service) {
        return api_service.get_Past_Orders(SharedPrefManager.getInstance(context).getUser().getId(), lang);
    }
}
