/*
 * A screen that shows one delivery order and lets the signed-in user accept or decline it. The
 * order comes in one of two ways: as a parcelable in the arguments, or as an id that
 * get_Order_by_id fetches over Retrofit. Either way it lands in the shared order field, and
 * set_View then fills the texts, the image list, the address dialogs and two small embedded maps
 * from it. Accepting or declining first asks for confirmation in a popup, then calls the API,
 * updates the driver_locations node in the Firebase Realtime Database and the user saved in
 * SharedPrefManager, and then leaves the screen. Tapping a small map opens an external map app; if
 * that throws, showMapRoute opens an in-app map dialog, and onMapReady and draw_route add markers
 * and a driving route to it.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.adapters.Images_Adapter1;
import com.velleren.user.mandobak.mandoober.pojos.Address_Response;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.EncodedPolyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that showMapRoute can pass this fragment to getMapAsync; the
 * two small maps use separate callback objects instead.
 */
public class Order_Details extends Fragment implements OnMapReadyCallback {

    /**
     * All of these views are bound in init from the inflated layout, so none of them can be used
     * before onCreateView has called init.
     */
    TextView order_name,order_status,order_amount,total,notes,delivery_fees,
            pickup_details,destination_details,pick_address,dest_address,customer_name,customer_mobile,
    txt,txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8,txt9,txt10;
    Button accept, cancel;
    /**
     * order_id is set only when the fragment is built by the id factory. lang is read from
     * SharedPrefManager in init and sent with every API call as well as in the accept body.
     */
    String order_id, lang;
    ProgressBar progressBar;
    RelativeLayout images_rel,notes_rel,amount_rel,amount_sep,images_sep,notes_sep;
    RecyclerView recyclerView;
    TextView title;
    ImageView back, menu;
    /**
     * Holds only the map inside the dialog that showMapRoute builds; it is replaced each time that
     * dialog opens.
     */
    MapView mMapView;
    /**
     * Child map fragments for pickup and destination, looked up by the ids map and map1 inside
     * set_View.
     */
    SupportMapFragment mapFragment,mapFragment1;
    /**
     * Pickup and destination positions, parsed in set_View only when both coordinate strings are
     * non-empty; the small-map callbacks add nothing while these are still null.
     */
    LatLng latLng,latLng1;
    ImageView marker1,marker2;
    /**
     * Marker options built in onMapReady for the dialog map; both markers use the same drawable.
     */
    MarkerOptions pick_up_marker, destination_marker;
    ConnectionDetection connectionDetection;
    /**
     * Shared state that every click handler and map callback reads; it stays null until it comes
     * from the arguments or from a successful fetch.
     */
    Orders_Response.Order_Model order;
    /**
     * Root of the inflated layout. It must be assigned before init runs, because init finds every
     * view in it, and the result popups are anchored to it.
     */
    View view;
    Toolbar toolbar;
    FragmentManager fragmentManager;
    /**
     * The host activity cast to AppCompatActivity; it supplies the fragment manager, the toolbar
     * and runOnUiThread for draw_route.
     */
    AppCompatActivity activity1;
    /**
     * One reference shared by every confirm and message popup, so each new popup replaces the
     * previous one, and the yes, no and ok handlers dismiss whichever popup it points to at that
     * moment.
     */
    PopupWindow popupWindow;
    /**
     * Taken from getContext in init and used for resources, system services, dialogs and toasts in
     * every handler.
     */
    Context context;

    /**
     * The fragment framework re-creates fragments through this no-argument constructor; the
     * arguments bundle then restores either the id or the order.
     */
    public Order_Details() {
        // Required empty public constructor
    }

    /**
     * Builds the screen from an order id alone; the order details are fetched from the server once
     * the view is created.
     */
    public static Order_Details newInstance(String order_id) {

        Order_Details fragment = new Order_Details();
        Bundle arg = new Bundle();
        arg.putString("order_id", order_id);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Builds the screen from a full order object, so set_View can fill the screen right away
     * without a request.
     */
    public static Order_Details newInstance(Orders_Response.Order_Model order) {

        Order_Details fragment = new Order_Details();
        Bundle arg = new Bundle();
        arg.putParcelable("order", order);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each getter returns null when its key is missing, so with either factory only the
        // matching field gets a value.
        if (getArguments() != null) {

            order_id = getArguments().getString("order_id");
            order = getArguments().getParcelable("order");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_order__details1, container, false);
        // init must run first: it sets context, connectionDetection, lang and all the views that
        // the lines below use.
        init();
        // An empty id counts as no id. The fetch is asynchronous and calls set_View itself when
        // the order arrives.
        if (order_id != null && !order_id.equals("")){
            if (connectionDetection.isConnected()) {
                get_Order_by_id();
            } else {
                Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        }
        // This branch is taken only with the parcelable factory; with an id, order is still null
        // here and the fetch callback fills the screen later.
        if (order != null){
            set_View();
        }

        // Decline flow: a confirmation popup, then cancel_order. On success has_order is cleared
        // in Firebase, a driver who had taken the order is online again, and this screen is popped.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new confirmation popup and stores it in the shared
                // popupWindow field.
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View inflatedView = inflater.inflate(R.layout.dialoge_alert, null);
                // MATCH_PARENT in both directions with focusable true makes the popup cover the
                // screen and take input before the screen below.
                popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                RelativeLayout out = inflatedView.findViewById(R.id.out);
                Button no = inflatedView.findViewById(R.id.no);
                Button yes = inflatedView.findViewById(R.id.yes);
                TextView text = inflatedView.findViewById(R.id.text);
                // The accept flow uses the same dialoge_alert layout; only this text differs.
                text.setText(context.getResources().getString(R.string.sure_decline));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the connectivity check, so it closes even
                        // when the device is offline and only the network toast is shown.
                        popupWindow.dismiss();
                        if (connectionDetection.isConnected()) {
                            // Both buttons are disabled and the spinner shown while the request
                            // runs, which blocks a second tap; onResponse and onFailure both turn
                            // them back on.
                            cancel.setEnabled(false);
                            accept.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            final Api_Service services = Config.getClient().create(Api_Service.class);
                            final JsonObject object = new JsonObject();
                            object.addProperty("client_id", order.getClient_id());
                            object.addProperty("lang", lang);
                            object.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
                            object.addProperty("order_id", order.getId());
                            // cancel_order takes client id, user id, order id and language as
                            // separate arguments, while accept_order takes a JSON body.
                            Call<Orders_Response> call = services.cancel_order(order.getClient_id(),
                                    SharedPrefManager.getInstance(context).getUser().getId(),
                                    order.getId(), lang);
                            call.enqueue(new Callback<Orders_Response>() {
                                @Override
                                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                                    // Retrofit gives a null body for a non-2xx HTTP status; in
                                    // that case the spinner is hidden and nothing else is shown.
                                    Orders_Response orders_response = response.body();
                                    progressBar.setVisibility(View.GONE);
                                    accept.setEnabled(true);
                                    cancel.setEnabled(true);
                                    if (orders_response != null) {
                                        // Only a success value of 1 counts as done; any other
                                        // value shows the server's message in a popup and the
                                        // screen stays.
                                        if (orders_response.getSuccess() == 1) {
                                            Toast.makeText(activity1, orders_response.getMessage(), Toast.LENGTH_SHORT).show();
                                            // The status is the one the order had when it was
                                            // shown, and only status "0" showed the accept button.
                                            // The changed user is saved back through userLogin, so
                                            // the online value of 1 lasts beyond this screen.
                                            if (!order.getStatus().equals("0")) {
                                                User_response.User user = SharedPrefManager.getInstance(context).getUser();
                                                user.setOnline(1);
                                                SharedPrefManager.getInstance(context).userLogin(user);
                                            }
                                            // The Firebase write runs on a new thread.
                                            // updateChildren with a path key changes only that one
                                            // child, so other fields under the driver's node stay
                                            // as they were.
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                                                    DatabaseReference mdriverdatabase = firebaseDatabase.getReference();
                                                    String userid = SharedPrefManager.getInstance(context).getUser().getId();
                                                    HashMap driverMap = new HashMap();
                                                    driverMap.put("driver_locations/" + userid + "/has_order", 0);
                                                    mdriverdatabase.updateChildren(driverMap);
                                                }
                                            };
                                            new Thread(runnable).start();
                                            // popBackStack throws IllegalStateException once the
                                            // activity's state has been saved; the catch swallows
                                            // it, so the toast and the Firebase update still
                                            // stand.
                                            try {
                                                fragmentManager.popBackStack();
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            // The error popup uses the message_popup layout and
                                            // also goes into the shared popupWindow field.
                                            LayoutInflater inflater = (LayoutInflater)
                                                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View inflatedView = inflater.inflate(R.layout.message_popup, null);
                                            popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT, true);
                                            TextView text = inflatedView.findViewById(R.id.text);
                                            // response.body() is the same non-null orders_response
                                            // object checked above.
                                            text.setText(response.body().getMessage());
                                            Button ok = inflatedView.findViewById(R.id.ok);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    popupWindow.dismiss();
                                                }
                                            });
                                            // It is anchored to the fragment's root view, because
                                            // the confirmation popup that held the tapped button
                                            // is already gone.
                                            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Orders_Response> call, Throwable t) {
                                    // Reached on network or conversion errors. It only restores
                                    // the buttons and shows a generic retry message.
                                    progressBar.setVisibility(View.GONE);
                                    accept.setEnabled(true);
                                    cancel.setEnabled(true);
                                    Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // out is a container in the popup's own layout. Hiding it after the dismiss has no
                // effect on the fragment's views.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow. dismiss();
                        out.setVisibility(View.GONE);
                    }
                });

                // With Gravity.CENTER and offsets 0,0 the full-screen popup is centred; v only
                // gives the window token for the popup.
                popupWindow.showAtLocation( v , Gravity.CENTER ,0 ,0);
            }
        });

        // The accept flow follows the same confirm, disable, call and restore pattern as the
        // decline flow, but leads to the map screen instead of going back.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View inflatedView = inflater.inflate(R.layout.dialoge_alert, null);
                popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                RelativeLayout out = inflatedView.findViewById(R.id.out);
                Button no = inflatedView.findViewById(R.id.no);
                Button yes = inflatedView.findViewById(R.id.yes);
                TextView text = inflatedView.findViewById(R.id.text);
                // Same layout as the decline popup; only the question text differs.
                text.setText(context.getResources().getString(R.string.sure_aacept));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (connectionDetection.isConnected()) {
                            cancel.setEnabled(false);
                            accept.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            final Api_Service services = Config.getClient().create(Api_Service.class);
                            // This body, with four keys (client_id, lang, mandoob_id, order_id),
                            // is what accept_order sends.
                            final JsonObject object = new JsonObject();
                            object.addProperty("client_id", order.getClient_id());
                            object.addProperty("lang", lang);
                            object.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
                            object.addProperty("order_id", order.getId());
                            Call<Orders_Response> call = services.accept_order(object);
                            call.enqueue(new Callback<Orders_Response>() {
                                @Override
                                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                                    Orders_Response orders_response = response.body();
                                    progressBar.setVisibility(View.GONE);
                                    accept.setEnabled(true);
                                    cancel.setEnabled(true);
                                    if (orders_response != null) {
                                        if (orders_response.getSuccess() == 1) {
                                            // The user is read before the thread starts and saved
                                            // again further down, with online set to 2.
                                            User_response.User user=SharedPrefManager.getInstance(context).getUser();
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                                                    DatabaseReference mdriverdatabase = firebaseDatabase.getReference();
                                                    String userid = SharedPrefManager.getInstance(context).getUser().getId();
                                                    HashMap driverMap = new HashMap();
                                                    // has_order becomes 1, and destination_lat and
                                                    // destination_long are set to the pickup
                                                    // coordinates, so the first target stored for the
                                                    // driver is the pickup point, not the customer's
                                                    // destination.
                                                    driverMap.put("driver_locations/" + userid + "/has_order", 1);
                                                    driverMap.put("driver_locations/" + userid + "/destination_lat", order.getPickup_info().get(0).getLat());
                                                    driverMap.put("driver_locations/" + userid + "/destination_long", order.getPickup_info().get(0).getLang());
                                                    mdriverdatabase.updateChildren(driverMap);

                                                }
                                            };
                                            new Thread(runnable).start();
                                            // Status "1" marks the order as accepted. The pickup
                                            // and destination coordinates are copied from the
                                            // first entry of each list into flat fields before
                                            // save_gson stores the order for later screens.
                                            order.setStatus("1");
                                            order.setPickup_lat(order.getPickup_info().get(0).getLat());
                                            order.setPickup_lang(order.getPickup_info().get(0).getLang());
                                            order.setDest_lat(order.getDestinati_info().get(0).getLat());
                                            order.setDest_lang(order.getDestinati_info().get(0).getLang());
                                            SharedPrefManager.getInstance(context).save_gson(order);
                                            // Accepting stores online 2, while declining an order
                                            // whose status was not "0" stores 1.
                                            user.setOnline(2);
                                            SharedPrefManager.getInstance(context).userLogin(user);
                                            // The Map fragment gets the updated order and replaces
                                            // the container. Because it is added to the back stack
                                            // under "xyz", going back returns to this details
                                            // screen.
                                            Map fragment = Map.newInstance(order);
                                            fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
                                        } else {
                                            LayoutInflater inflater = (LayoutInflater)
                                                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View inflatedView = inflater.inflate(R.layout.message_popup, null);
                                            popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT, true);
                                            TextView text = inflatedView.findViewById(R.id.text);
                                            // response.body() returns the same non-null object
                                            // already held in orders_response.
                                            text.setText(response.body().getMessage());
                                            Button ok = inflatedView.findViewById(R.id.ok);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    popupWindow.dismiss();
                                                }
                                            });
                                            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Orders_Response> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    accept.setEnabled(true);
                                    cancel.setEnabled(true);
                                    Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // As in the decline popup: dismiss, then hide the popup's own out container.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow. dismiss();
                        out.setVisibility(View.GONE);
                    }
                });

                popupWindow.showAtLocation( v , Gravity.CENTER ,0 ,0);
            }
        });

        return view;
    }


    /**
     * This must be called after view is inflated. The host must be an AppCompatActivity whose
     * layout has a toolbar with the ids toolbar_title1, menu and back, or the cast or the lookups
     * fail.
     */
    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager=activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        // Only makes the back icon visible; no click handler for it is set here.
        back.setVisibility(View.VISIBLE);
        // The activity's toolbar becomes the support action bar again every time this view is
        // created.
        activity1.setSupportActionBar(toolbar);
        // The language is read once per view creation, so a change made while the screen is open
        // takes effect only when the view is created again.
        lang=SharedPrefManager.getInstance(activity1).getLang();
        pickup_details=view.findViewById(R.id.pickup_details);
        destination_details=view.findViewById(R.id.destination_details);
        txt=view.findViewById(R.id.txt);
        txt1=view.findViewById(R.id.txt1);
        pick_address=view.findViewById(R.id.picup_address);
        dest_address=view.findViewById(R.id.dest_address);
        marker1=view.findViewById(R.id.marker1);
        marker2=view.findViewById(R.id.marker2);
        accept=view.findViewById(R.id.accept);
        cancel=view.findViewById(R.id.cancel);
        txt2 = view.findViewById(R.id.txt2);
        txt3 = view.findViewById(R.id.txt3);
        txt4 = view.findViewById(R.id.txt4);
        txt5 = view.findViewById(R.id.txt5);
        txt6 = view.findViewById(R.id.txt6);
        txt7 = view.findViewById(R.id.txt7);
        txt8 = view.findViewById(R.id.txt8);
        txt9 = view.findViewById(R.id.txt9);
        txt10 = view.findViewById(R.id.txt10);
        customer_name=view.findViewById(R.id.name);
        customer_mobile=view.findViewById(R.id.mobile);
        order_name=view.findViewById(R.id.order_name);
        order_status=view.findViewById(R.id.status);
        order_amount=view.findViewById(R.id.amount);
        total=view.findViewById(R.id.total);
        notes=view.findViewById(R.id.notes);
        delivery_fees=view.findViewById(R.id.delivery_fees);
        amount_sep=view.findViewById(R.id.amount_sep);
        images_sep=view.findViewById(R.id.images_sep);
        notes_sep=view.findViewById(R.id.notes_sep);
        recyclerView=view.findViewById(R.id.recycler);
        images_rel=view.findViewById(R.id.images_rel);
        notes_rel=view.findViewById(R.id.notes_rel);
        amount_rel=view.findViewById(R.id.amount_rel);
        progressBar=view.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner's indeterminate drawable with colorPrimary.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Asks for one order by order_id and lang. When success is 1 and the list has at least one
     * order, the first order becomes the shared order and set_View runs. Any other result just
     * hides the spinner and leaves the screen empty.
     */
    private void get_Order_by_id() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            final Api_Service services = Config.getClient().create(Api_Service.class);
            Call<Orders_Response> call = services.get_Order_Details(order_id, lang);
            call.enqueue(new Callback<Orders_Response>() {
                @Override
                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                    Orders_Response orders_response = response.body();
                    progressBar.setVisibility(View.GONE);
                    if (orders_response != null) {
                        if (orders_response.getSuccess() == 1) {
                            // Only index 0 is used; with two orders in the list, the second is
                            // ignored.
                            if (orders_response.getOrder() != null && orders_response.getOrder().size() > 0){
                                order = orders_response.getOrder().get(0);
                                set_View();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Orders_Response> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // On failure the throwable's own message is shown, not a string resource.
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });
        }else {
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the whole screen from the order field. It needs init to have run, and it needs
     * pickup_info and destinati_info to hold at least one entry each, because every read uses
     * get(0). It can run twice when both an id and an order were passed.
     */
    public void set_View() {
        // Status "0" shows both buttons. Any other status hides accept and leaves cancel as it
        // was, until the check for statuses 3 and 4 further down.
        if (order.getStatus().equals("0")) {
            cancel.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
        } else {
            accept.setVisibility(View.GONE);
        }
        // Each non-empty part is added with its label. For example, region "A" and block "12" with
        // an empty road give "<region> A,<block> 12". If region is empty, the text starts with a
        // comma.
        Address_Response.Address_Model pickup = order.getPickup_info().get(0);
        String address_text = "";
        if (pickup.getRegion_name() != null && !pickup.getRegion_name().equals("")) {
            address_text = address_text + context.getResources().getString(R.string.region) + " " + pickup.getRegion_name();
        }
        if (pickup.getBlock() != null && !pickup.getBlock().equals("")) {
            address_text = address_text + "," + context.getResources().getString(R.string.block) + " " + pickup.getBlock();
        }
        if (pickup.getRoad() != null && !pickup.getRoad().equals("")) {
            address_text = address_text + "," + context.getResources().getString(R.string.road) + " " + pickup.getRoad();
        }
        if (pickup.getBuilding() != null && !pickup.getBuilding().equals("")) {
            address_text = address_text +  "," + context.getResources().getString(R.string.building) + " " + pickup.getBuilding();
        }
        if (pickup.getFlat_number() != null && !pickup.getFlat_number().equals("")) {
            address_text = address_text  + "," + context.getResources().getString(R.string.flat) + " " + pickup.getFlat_number();
        }
        // Delivery instructions go on a new line after the comma-joined parts.
        if (pickup.getDelivery_instructions() != null && !pickup.getDelivery_instructions().equals("")) {
            address_text = address_text + "\n" + context.getResources().getString(R.string.delivery_notes) + " " + pickup.getDelivery_instructions();
        }
        pick_address.setText(address_text);
        // The same build is repeated for the destination, after address_text is reset to an empty
        // string.
        Address_Response.Address_Model destination = order.getDestinati_info().get(0);
        address_text = "";
        if (destination.getRegion_name() != null && !destination.getRegion_name().equals("")) {
            address_text = address_text + context.getResources().getString(R.string.region) + " " + destination.getRegion_name();
        }
        if (destination.getBlock() != null && !destination.getBlock().equals("")) {
            address_text = address_text + "," +context.getResources().getString(R.string.block) + " " + destination.getBlock();
        }
        if (destination.getRoad() != null && !destination.getRoad().equals("")) {
            address_text = address_text + "," +context.getResources().getString(R.string.road) + " " + destination.getRoad();
        }
        if (destination.getBuilding() != null && !destination.getBuilding().equals("")) {
            address_text = address_text + ","+context.getResources().getString(R.string.building) + " " + destination.getBuilding();
        }
        if (destination.getFlat_number() != null && !destination.getFlat_number().equals("")) {
            address_text = address_text  + ","+context.getResources().getString(R.string.flat) + " " + destination.getFlat_number();
        }
        if (destination.getDelivery_instructions() != null && !destination.getDelivery_instructions().equals("")) {
            address_text = address_text + "\n" +context.getResources().getString(R.string.delivery_notes) + " " + destination.getDelivery_instructions();
        }
        dest_address.setText(address_text);
        // The captured pickup object was read when set_View ran. The query URL uses the lat and
        // lang strings exactly as stored.
        marker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickup is captured when set_View runs, so a later refetch must call set_View
                // again to update this target.
                String uri = "http://maps.google.com/maps?q=" + pickup.getLat() + "," + pickup.getLang();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
            }
        });
        // Opens the external map for the destination object captured in this set_View call.
        marker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "http://maps.google.com/maps?q=" + destination.getLat() + "," + destination.getLang();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
            }
        });
        customer_name.setText(order.getClient_name());
        customer_mobile.setText(order.getClient_phone());
        order_name.setText(order.getOrder_name());
        // A pay_for_order of "0" shows the mandoober_pay label and the amount with three decimals
        // ("2.5" becomes "2.500"). Float.parseFloat throws on an empty or non-numeric amount. Any
        // other value shows paid and hides the amount row and its separator.
        if (order.getPay_for_order().equals("0")){
            order_status.setText(context.getResources().getString(R.string.mandoober_pay));
            order_amount.setText(String.format(Locale.ENGLISH,"%.3f" ,Float.parseFloat(order.getAmout_pay_for_order()))+" "+context.getResources().getString(R.string.coin));
        }else {
            order_status.setText(context.getResources().getString(R.string.paid));
            amount_rel.setVisibility(View.GONE);
            amount_sep.setVisibility(View.GONE);
        }
        // Images go into a horizontal list, which is laid out in reverse when lang is "ar", so the
        // first image appears on the right. With no images, the row and its separator are hidden.
        if (order.getOrder_images() != null && order.getOrder_images().size()>0){
            Images_Adapter1 images_adapter=new Images_Adapter1(context, order.getOrder_images());
            RecyclerView.LayoutManager layout_manager;
            if(lang.equals("ar")){
                layout_manager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL,true);
            }
            else{
                layout_manager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL,false);
            }
            recyclerView.setLayoutManager(layout_manager);
            recyclerView.setAdapter(images_adapter);
        }else {
            images_rel.setVisibility(View.GONE);
            images_sep.setVisibility(View.GONE);
        }
        // Notes are shown only for non-empty instructions; otherwise the notes row and its
        // separator are hidden.
        if (order.getInstructions() != null && !order.getInstructions().equals("")){
            notes_rel.setVisibility(View.VISIBLE);
            notes.setText(order.getInstructions());
        }else {
            notes_rel.setVisibility(View.GONE);
            notes_sep.setVisibility(View.GONE);
        }
        // Locale.ENGLISH keeps ASCII digits and a dot whatever the device locale; a total of
        // "1.25" is shown as "1.250" followed by the coin label.
        total.setText(String.format(Locale.ENGLISH,"%.3f",Float.parseFloat(order.getTotal()))+" "+context.getResources().getString(R.string.coin));
        delivery_fees.setText(String.format(Locale.ENGLISH,"%.3f",Float.parseFloat(order.getDelivery_fees()))+" "+context.getResources().getString(R.string.coin));
        // Payment methods "1" to "4" replace the order name set above with a payment label. Any
        // other value, or null, leaves the order name in place.
        if (order.getPayment_method() != null) {
            if (order.getPayment_method().equals("1")){
                order_name.setText(activity1.getResources().getString(R.string.cash));
            }
            if (order.getPayment_method().equals("2")){
                order_name.setText(activity1.getResources().getString(R.string.benefit));
            }
            if (order.getPayment_method().equals("3")){
                order_name.setText(activity1.getResources().getString(R.string.credit));
            }
            if (order.getPayment_method().equals("4")){
                order_name.setText(activity1.getResources().getString(R.string.wallet));
            }
        }
        // The pickup map is loaded only when both coordinate strings are non-empty. isAdded guards
        // the child fragment manager, because set_View can run from a network callback after the
        // fragment has been detached.
        if (order.getPickup_info().get(0).getLat() != null && order.getPickup_info().get(0).getLat().length() > 0
                && order.getPickup_info().get(0).getLang() != null && order.getPickup_info().get(0).getLang().length() > 0) {
            latLng = new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()),
                    Double.parseDouble(order.getPickup_info().get(0).getLang()));
            if (isAdded()) {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(onMapReadyCallback1());
            }
        }
        // Statuses "3" and "4" also hide the decline button, whatever the check above did.
        if (order.getStatus().equals("4") ||order.getStatus().equals("3") ){
            cancel.setVisibility(View.GONE);
        }

        // The destination map gets the same guard and loading as the pickup map, using map1 and
        // the second callback.
        if (order.getDestinati_info().get(0).getLat() != null && order.getDestinati_info().get(0).getLat().length() > 0
                && order.getDestinati_info().get(0).getLang() != null && order.getDestinati_info().get(0).getLang().length() > 0) {
            latLng1 = new LatLng(Double.parseDouble(order.getDestinati_info().get(0).getLat()),
                    Double.parseDouble(order.getDestinati_info().get(0).getLang()));
            if (isAdded()) {
                mapFragment1 = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
                mapFragment1.getMapAsync(onMapReadyCallback2());
            }
        }
        // The dialog fills the screen over a transparent background. Fields are set only for
        // non-empty values, so an empty value keeps the layout's default text.
        pickup_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.address_details);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();
                TextView region = dialog.findViewById(R.id.region);
                TextView block = dialog.findViewById(R.id.block);
                TextView road = dialog.findViewById(R.id.road);
                TextView building = dialog.findViewById(R.id.building);
                TextView flat = dialog.findViewById(R.id.flat);
                TextView details = dialog.findViewById(R.id.details);
                ImageView close = dialog.findViewById(R.id.close);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Read at click time, so this dialog shows the current order even if set_View
                // captured an older one.
                Address_Response.Address_Model address = order.getPickup_info().get(0);
                if (address.getRegion_name() != null && !address.getRegion_name().equals("")){
                    region.setText(address.getRegion_name());
                }
                if (address.getDelivery_instructions() != null && !address.getDelivery_instructions().equals("")){
                    details.setText(address.getDelivery_instructions());
                }
                if (address.getBlock() != null && !address.getBlock().equals("")){
                    block.setText(address.getBlock());
                }
                if (address.getRoad() != null && !address.getRoad().equals("")){
                    road.setText(address.getRoad());
                }
                if (address.getBuilding() != null && !address.getBuilding().equals("")){
                    building.setText(address.getBuilding());
                }
                if (address.getFlat_number() != null && !address.getFlat_number().equals("")){
                    flat.setText(address.getFlat_number());
                }
            }
        });
        // Same dialog as the pickup one, filled from the first destination entry.
        destination_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.address_details);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();
                TextView region = dialog.findViewById(R.id.region);
                TextView block = dialog.findViewById(R.id.block);
                TextView road = dialog.findViewById(R.id.road);
                TextView building = dialog.findViewById(R.id.building);
                TextView flat = dialog.findViewById(R.id.flat);
                TextView details = dialog.findViewById(R.id.details);
                ImageView close = dialog.findViewById(R.id.close);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Address_Response.Address_Model address = order.getDestinati_info().get(0);
                if (address.getRegion_name() != null && !address.getRegion_name().equals("")){
                    region.setText(address.getRegion_name());
                }
                if (address.getDelivery_instructions() != null && !address.getDelivery_instructions().equals("")){
                    details.setText(address.getDelivery_instructions());
                }
                if (address.getBlock() != null && !address.getBlock().equals("")){
                    block.setText(address.getBlock());
                }
                if (address.getRoad() != null && !address.getRoad().equals("")){
                    road.setText(address.getRoad());
                }
                if (address.getBuilding() != null && !address.getBuilding().equals("")){
                    building.setText(address.getBuilding());
                }
                if (address.getFlat_number() != null && !address.getFlat_number().equals("")){
                    flat.setText(address.getFlat_number());
                }
            }
        });
    }

    /**
     * The in-app dialog map. onMapReady assigns it, and draw_route uses it both directly and in
     * its UI-thread callback.
     */
    private GoogleMap googleMap;

    /**
     * Parses all four coordinates and throws if any is empty; showMapRoute is reached only after
     * that is checked. The route is asked for first (it is drawn when the answer comes), then both
     * markers are added, and the camera zooms to 13 on the pickup point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // It has to be assigned before draw_route runs, because draw_route calls getUiSettings on
        // this field and later adds the polyline to it.
        this.googleMap = googleMap;
        draw_route(Double.parseDouble(order.getPickup_info().get(0).getLat()),
                Double.parseDouble(order.getPickup_info().get(0).getLang()),
                Double.parseDouble(order.getDestinati_info().get(0).getLat()),
                Double.parseDouble(order.getDestinati_info().get(0).getLang()));
        pick_up_marker = new MarkerOptions().position(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()),
                Double.parseDouble(order.getPickup_info().get(0).getLang()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
        googleMap.addMarker(pick_up_marker);
        destination_marker = new MarkerOptions().position(new LatLng(Double.parseDouble(order.getDestinati_info().get(0).getLat()),
                Double.parseDouble(order.getDestinati_info().get(0).getLang()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
        googleMap.addMarker(destination_marker);
        // Zoom 13 is closer than the zoom 10 used on the two small maps.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat())
                , Double.parseDouble(order.getPickup_info().get(0).getLang())), 13));
    }

    /**
     * The small pickup and destination maps, set by the two callbacks below.
     */
    GoogleMap mMap,mMap1;
    /**
     * Each call returns a new callback. It adds a default marker at latLng, zooms to 10, and makes
     * a tap open external navigation to that point; if startActivity throws, it opens the in-app
     * route dialog instead.
     */
    public OnMapReadyCallback onMapReadyCallback1 () {
        return new OnMapReadyCallback () {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // latLng is set in set_View before getMapAsync is called, so this null check
                // matters only if the map is ready with no pickup position.
                if (latLng != null) {
                    mMap.addMarker(new MarkerOptions().position(latLng));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 10));
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng lng) {
                            try {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude));
                                // This uses the fragment's startActivity, which throws if no app
                                // handles the intent; the catch then falls back to the dialog.
                                startActivity(intent);
                            } catch (Exception e) {
                                // These four checks match the four parses in onMapReady, so
                                // showMapRoute is reached only when none of them can fail on an
                                // empty string.
                                if (order.getDestinati_info().get(0).getLat() != null && order.getDestinati_info().get(0).getLat().length() > 0
                                        && order.getDestinati_info().get(0).getLang() != null && order.getDestinati_info().get(0).getLang().length() > 0
                                        && order.getPickup_info().get(0).getLat() != null && order.getPickup_info().get(0).getLat().length() > 0
                                        && order.getPickup_info().get(0).getLang() != null && order.getPickup_info().get(0).getLang().length() > 0) {
                                    showMapRoute();
                                }
                            }
                        }
                    });
                }
            }

        };

    }
    /**
     * Same as the pickup callback but for latLng1. The click parameter named latLng hides the
     * field of that name, so the URL reads latLng1 directly.
     */
    public OnMapReadyCallback onMapReadyCallback2 () {
        return new OnMapReadyCallback () {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap1 = googleMap;
                if (latLng1 != null) {
                    mMap1.addMarker(new MarkerOptions().position(latLng1));
                    mMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng1.latitude, latLng1.longitude), 10));
                    mMap1.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            try {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + latLng1.latitude + "," + latLng1.longitude));
                                startActivity(intent);
                            } catch (Exception e) {
                                if (order.getDestinati_info().get(0).getLat() != null && order.getDestinati_info().get(0).getLat().length() > 0
                                        && order.getDestinati_info().get(0).getLang() != null && order.getDestinati_info().get(0).getLang().length() > 0
                                        && order.getPickup_info().get(0).getLat() != null && order.getPickup_info().get(0).getLat().length() > 0
                                        && order.getPickup_info().get(0).getLang() != null && order.getPickup_info().get(0).getLang().length() > 0) {
                                    showMapRoute();
                                }
                            }
                        }
                    });
                }
            }

        };

    }

    /**
     * A MapView inside a dialog gets no lifecycle events on its own. onCreate must be called
     * before getMapAsync, and onResume is needed for it to render; closing the dialog pauses and
     * destroys it. getMapAsync(this) sends the result to this fragment's onMapReady.
     */
    void showMapRoute(){
        // A new dialog and MapView are created on each call, so each opening asks for directions
        // again.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.map_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        ImageView close = dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mMapView = dialog.findViewById(R.id.mapView);
        // An empty Bundle is passed, so no saved map state is restored.
        mMapView.onCreate(new Bundle());
        mMapView.getMapAsync(this);
        mMapView.onResume();
        // Because the dialog is cancelable, a back press or an outside tap also ends here, and the
        // MapView is paused and destroyed in every case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mMapView.onPause();
                mMapView.onDestroy();
            }
        });
    }


    /**
     * Requests driving directions between two points and draws the first route on googleMap as a
     * red polyline 10 pixels wide. The route is gathered by going over every leg and step and
     * decoding each polyline into one ordered list of points.
     */
    private void draw_route(double lat1, double lang1, double lat2, double lang2) {
        final List<LatLng> positionList;
        positionList = new ArrayList<>();
        GeoApiContext geoApiContext = new GeoApiContext.Builder()
                .apiKey("YOUR_API_KEY")
                .build();
        // Double.toString does not depend on the locale, so 26.2 and 50.5 always become
        // "26.2,50.5" with a dot.
        DirectionsApiRequest request = DirectionsApi.getDirections(geoApiContext,
                lat1 + "," + lang1, lat2 + "," + lang2);
        try {
            // The request runs on the library's own thread; the route is drawn on the main thread
            // when the answer comes.
            request.setCallback(new PendingResult.Callback<DirectionsResult>() {
                @Override
                public void onResult(DirectionsResult res) {
                    // The context is shut down in onResult, onFailure and the catch, so its
                    // resources are released whatever the outcome.
                    geoApiContext.shutdown();
                    //Loop through legs and steps to get encoded polylines of each step
                    if (res.routes != null && res.routes.length > 0) {
                        // Only the first route is used, even when more than one comes back.
                        DirectionsRoute route = res.routes[0];

                        if (route.legs != null) {
                            for (int i = 0; i < route.legs.length; i++) {
                                DirectionsLeg leg = route.legs[i];
                                if (leg.steps != null) {
                                    for (int j = 0; j < leg.steps.length; j++) {
                                        DirectionsStep step = leg.steps[j];
                                        // When a step has sub-steps, their polylines are used
                                        // instead of the step's own polyline.
                                        if (step.steps != null && step.steps.length > 0) {
                                            for (int k = 0; k < step.steps.length; k++) {
                                                DirectionsStep step1 = step.steps[k];
                                                EncodedPolyline points1 = step1.polyline;
                                                if (points1 != null) {
                                                    //Decode polyline and add points to list of route coordinates
                                                    List<com.google.maps.model.LatLng> coords1 = points1.decodePath();
                                                    for (com.google.maps.model.LatLng coord1 : coords1) {
                                                        positionList.add(new LatLng(coord1.lat, coord1.lng));
                                                    }
                                                }
                                            }
                                        } else {
                                            EncodedPolyline points = step.polyline;
                                            if (points != null) {
                                                //Decode polyline and add points to list of route coordinates
                                                List<com.google.maps.model.LatLng> coords = points.decodePath();
                                                for (com.google.maps.model.LatLng coord : coords) {
                                                    positionList.add(new LatLng(coord.lat, coord.lng));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The callback runs on the library's thread, and map objects may only be
                    // changed on the main thread, so the polyline is added through the activity's
                    // runOnUiThread.
                    activity1.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no decoded points no polyline is added.
                            if (positionList.size() > 0) {
                                PolylineOptions options = new PolylineOptions();
                                options.addAll(positionList);
                                options.color(Color.RED);
                                options.width(10);
                                // googleMap here is the dialog map assigned in onMapReady before
                                // draw_route was called.
                                googleMap.addPolyline(options);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable ex) {
                    // On failure no route is drawn; only the context is shut down.
                    geoApiContext.shutdown();
                }
            });
        } catch (Exception ex) {
            // If setting the callback throws, the context is shut down and the map keeps only its
            // markers.
            geoApiContext.shutdown();
        }
        // Zoom controls are enabled on the map whatever the answer.
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }
}
