/*
 * Shows the signed-in user's past orders in a list fetched from the server. onCreateView inflates
 * the layout, and init binds the views and picks a font from the stored language. If the device is
 * connected, get_Orders sends a Retrofit call built by orders_call and fills the RecyclerView when
 * the reply succeeds and has orders. A failure, a null body, a success flag other than 1 or an
 * empty list shows the message and image instead. orders_call reads the lang field that init sets,
 * so init must run before get_Orders.
 */
package com.velleren.user.mandobak.fragments;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.Orders_Adapter;
import com.velleren.user.mandobak.beans.Orders_Response;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Past_Orders extends Fragment {
    String lang;
    RecyclerView recyclerView;
    ArrayList<Orders_Response.Order_Model> orders;
    View view;
    AppCompatActivity activity1;
    Context context;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    Typeface typeface;
    TextView message;
    ImageView image;
    ProgressBar progressBar;

    /**
     * The returned fragment gets an arguments Bundle that is empty; neither parameter is put into
     * it.
     */
    public static Past_Orders newInstance(String param1, String param2) {
        Past_Orders fragment = new Past_Orders();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_past__orders, container, false);
        // init has to come first because it creates context and connectionDetection, which the
        // check and the toast below use. When offline no request is sent, so the message and image
        // keep whatever visibility the layout gives them and only the toast appears.
        init();
        if(connectionDetection.isConnected()){
            get_Orders();

        }else {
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
        // Only "en" and "ar" set a typeface; for any other value typeface stays null, and
        // TextView.setTypeface(null) falls back to the default font.
        if (lang.equals("en")) {

            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        }
        message=view.findViewById(R.id.message);
        message.setTypeface(typeface);
        image=view.findViewById(R.id.image);

        recyclerView=view.findViewById(R.id.recycler);
        // Starts empty and is later replaced by the list from the response, not appended to.
        orders=new ArrayList<>();
        progressBar=view.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner drawable with the primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }
    public void get_Orders(){
        // Both callbacks hide the spinner again; INVISIBLE keeps its layout space, so the list
        // does not shift.
        progressBar.setVisibility(View.VISIBLE);

        // A new service proxy is created from Config's client on every call.
        Api_Service service = Config.getClient().create(Api_Service.class);
        Call<Orders_Response> call = orders_call(service);
        // enqueue returns at once, and Retrofit on Android runs these callbacks on the main
        // thread, which is why they can touch views directly.
        call.enqueue(new Callback<Orders_Response>() {
            @Override
            public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {

                // A null body, as Retrofit returns for a non-2xx response, shows the empty state
                // too.
                progressBar.setVisibility(View.INVISIBLE);
                Orders_Response bean=response.body();
                if (bean != null) {
                    // Only a success value of 1 is accepted; a body with success 0 shows the empty
                    // state even if it carries orders.
                    if(bean.getSuccess()==1){
                        orders= bean.getOrders();

                        // The layout manager and adapter are attached only when there is at least
                        // one order; with zero orders the RecyclerView is left without an adapter.
                        if(orders.size()>0){
                            message.setVisibility(View.INVISIBLE);
                            image.setVisibility(View.INVISIBLE);

                            Orders_Adapter adapter=new Orders_Adapter(context,orders);
                            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter);
                        }else {

                            message.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);

                        }

                    }else {
                        message.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);

                    }

                }else {
                    message.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onFailure(Call<Orders_Response> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                message.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the request from the stored user's id and the lang field, so lang must already be set
     * by init.
     */
    Call<Orders_Response> orders_call(Api_Service service) {
        return service.get_Past_Orders(SharedPrefManager.getInstance(context).getUser().getId(), lang);
    }

}
