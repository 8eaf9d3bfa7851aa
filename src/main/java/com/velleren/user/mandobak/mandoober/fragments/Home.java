/*
 * Driver home screen: it sets up the toolbar and then asks the server, through checkOrder, whether
 * this driver has orders. When the reply says yes, getOrders keeps the first order in the order
 * field and a background thread writes has_order = 1 to the Firebase node driver_locations/<user
 * id>; any other reply body writes 0. The "new order" button opens My_Orders, and the "saved"
 * button opens Map with the current order. That order is only filled once the asynchronous
 * getOrders reply has arrived.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Check_Model;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment {


    View view;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    Context context;
    AppCompatActivity activity1;

    String lang;
    Typeface typeface;
    Toolbar toolbar;
    TextView title;
    ImageView menu, back;

    TextView txt4;
    Button new_order, saved;
    String pick_up_address;
    /**
     * First order returned by getOrders; null until that reply arrives, or if the list is empty.
     */
    Orders_Response.Order_Model order;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_driver_home, container, false);

        init();
        txt4 = view.findViewById(R.id.txt4);

        // When the fragment is given a pick_up_address argument, txt4 shows the enter_des prompt
        // instead of its layout text.
        if (getArguments() != null) {
            pick_up_address = getArguments().getString("pick_up_address");
            if(pick_up_address != null){
                txt4.setText(activity1.getResources().getString(R.string.enter_des));
            }


        }

        new_order = view.findViewById(R.id.new_order);
        saved = view.findViewById(R.id.saved);

        // Runs on every view creation, so each return to this screen checks the server again and
        // rewrites the Firebase flag.
        checkOrder();

        new_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                My_Orders my_orders = new My_Orders();
                // Both buttons replace R.id.container and add to the back stack under "xyz", so
                // Back returns here.
                fragmentManager.beginTransaction().replace(R.id.container, my_orders).addToBackStack("xyz").commit();

            }
        });

        saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes order as it stands at tap time, which may still be null if getOrders has
                // not replied.
                Map map = new Map().newInstance(order);
                fragmentManager.beginTransaction().replace(R.id.container, map).addToBackStack("xyz").commit();

            }
        });


        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();

        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.app_name));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);


        lang = SharedPrefManager.getInstance(activity1).getLang();
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }

        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }

        title.setTypeface(typeface);


    }


    /**
     * Fetches this driver's orders for the stored language and keeps only the first one.
     */
    void getOrders() {

        Api_Service service = Config.getClient().create(Api_Service.class);

        Call<Orders_Response> call = service.getOrders(SharedPrefManager.getInstance(activity1).getUser().getId(), lang);
        call.enqueue(new Callback<Orders_Response>() {
            @Override
            public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                Orders_Response orders_response = response.body();
                // A null body, as Retrofit gives for a non-2xx reply, is ignored without a
                // message.
                if (orders_response != null) {
                    if (orders_response.getSuccess() == 1) {


                        if (orders_response.getOrder() != null) {

                            if (orders_response.getOrder().size() > 0) {

                                order = orders_response.getOrder().get(0);

                            }


                        }

                    }

                }


            }

            @Override
            public void onFailure(Call<Orders_Response> call, Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    void checkOrder() {

        Api_Service service = Config.getClient().create(Api_Service.class);

        Call<Check_Model> call = service.checkOrder(SharedPrefManager.getInstance(activity1).getUser().getId(), lang);
        call.enqueue(new Callback<Check_Model>() {
            @Override
            public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {
                Check_Model check_model = response.body();
                if (check_model != null) {
                    // has_order becomes 1 only when both success and hase_orders equal 1; any
                    // other non-null body, including success 0, writes 0, and a null body writes
                    // nothing.
                    if (check_model.getSuccess() == 1 && check_model.getHase_orders() == 1) {

                        getOrders();

                        // The Firebase write runs on its own thread; updateChildren with a slash
                        // path changes only that one child and leaves the driver's other location
                        // fields untouched.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                DatabaseReference mDatabase = database.getReference();
                                String key = SharedPrefManager.getInstance(activity1).getUser().getId();

                                java.util.Map<String, Object> childUpdates = new HashMap<>();
                                // For user id "42" the key becomes
                                // "driver_locations/42/has_order".
                                childUpdates.put("driver_locations/" + key + "/has_order", 1);

                                mDatabase.updateChildren(childUpdates);

                            }
                        };

                        new Thread(runnable).start();

                    } else {

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                DatabaseReference mDatabase = database.getReference();
                                String key = SharedPrefManager.getInstance(activity1).getUser().getId();

                                java.util.Map<String, Object> childUpdates = new HashMap<>();
                                childUpdates.put("driver_locations/" + key + "/has_order", 0);

                                mDatabase.updateChildren(childUpdates);

                            }
                        };

                        new Thread(runnable).start();

                    }

                }


            }

            @Override
            public void onFailure(Call<Check_Model> call, Throwable t) {
                // A network or parsing failure shows the generic retry message and leaves the
                // Firebase flag unchanged.
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
