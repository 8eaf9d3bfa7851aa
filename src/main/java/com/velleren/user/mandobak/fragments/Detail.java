/*
 * Shows one order's details and lets the user cancel it. A fresh instance carries only an order
 * id. onCreateView inflates the layout, binds the views in init, and starts get_Order_by_id, which
 * fetches the order on a background call. When the response arrives, it stores the first order and
 * calls set_View. set_View fills the address texts, payment and fee rows, the images list and two
 * embedded maps. The cancel button opens a confirmation popup; confirming calls cancelOrder, which
 * on success pops this fragment off the back stack.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.Images_Adapter2;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.Check_Model;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback, but each embedded map gets its own callback from
 * onMapReadyCallback1 or onMapReadyCallback2, so the pickup and destination markers land on
 * separate maps.
 */
public class Detail extends Fragment implements OnMapReadyCallback {


    View view;
    FragmentManager fragmentManager;
    AppCompatActivity activity1;
    Toolbar toolbar;
    TextView title;
    ImageView menu,back;
    ConnectionDetection connectionDetection;
    /**
     * Language code read from SharedPrefManager in init; it is sent with both API calls and
     * chooses the image list direction.
     */
    String lang;
    TextView txt,txt1,txt2,txt3,txt4,txt5, txt6, txt7, txt8,txt9,txt10,txt11,txt12;
    TextView pick_address,dest_address;
    ImageView  marker1,marker2;

    RecyclerView recyclerView;
    RelativeLayout images_rel,notes_rel,amount_rel;
    TextView customer_name,customer_mobile,order_name,order_amount,order_status;
    TextView notes,no_files;
    TextView delivery_fees,total;
    RelativeLayout mandoon_name_rel,mandoon_no_rel,amount_sep,images_sep,notes_sep,sep2;
    Context context;
    TextView mandoob_name,mandoob_no;
    PopupWindow popupWindow;
    /**
     * Id of the order to show, restored from the fragment arguments in onCreate; null or empty
     * means nothing is fetched.
     */
    String order_id;
    ProgressBar progressBar;
    Button cancel;
    /**
     * Null until get_Order_by_id receives a response with at least one order; set_View and the
     * cancel request read it.
     */
    Orders_Response.Order_Model order;

    // pickup map
    LatLng latLng;
    /**
     * Pickup map handle, set when the child map fragment with id map becomes ready.
     */
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    // destination map
    LatLng latLng1;
    /**
     * Destination map handle, set when the child map fragment with id map1 becomes ready.
     */
    GoogleMap mMap1;
    SupportMapFragment mapFragment1;

    /**
     * Stores the id in the arguments Bundle rather than a field, so the framework restores it when
     * it re-creates the fragment.
     */
    public static Detail newInstance(String order_id) {
        Detail fragment = new Detail();
        Bundle args = new Bundle();
        args.putString("order_id", order_id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent when the fragment is built without newInstance; order_id then
        // stays null.
        if (getArguments() != null) {
            order_id = getArguments().getString("order_id");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_order__details2, container, false);
        // init must run first, because the connectivity check and the network callback both use
        // the views and helpers it assigns.
        init();
        // With no id there is nothing to request, and the screen keeps its layout defaults.
        if (order_id!=null&&!order_id.equals("")) {
            if (connectionDetection.isConnected()) {
                get_Order_by_id();
            } else {
                Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

        }
        cancel = view.findViewById(R.id.cancel);
        // order is normally still null here, because the fetch above finishes later; it is already
        // set when the view is re-created for the same instance after an earlier load, so the data
        // is shown again without waiting.
        if (order!=null){
            set_View();
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                View popupView = inflater.inflate(R.layout.dialoge_alert, null);
                // Full-screen focusable popup used as a confirmation dialog; each click builds a
                // new one and overwrites the popupWindow field.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                RelativeLayout out=popupView.findViewById(R.id.out);
                Button no=popupView.findViewById(R.id.no);
                Button yes=popupView.findViewById(R.id.yes);
                TextView text=popupView.findViewById(R.id.text);
                text.setText(context.getResources().getString(R.string.sure_decline));

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the request is queued, so the dialog does
                        // not stay on screen while the cancel call runs.
                        popupWindow.dismiss();
                        cancelOrder();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
        return view;
    }


    /**
     * Binds the host activity's toolbar, installs it as the support action bar with the back icon
     * visible, and looks up every view set_View later fills; activity1 and context stay fixed for
     * the fragment's later callbacks.
     */
    private void init() {
        activity1= (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar belongs to the host activity's layout, not this fragment's, so it is looked
        // up through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();

        txt=view.findViewById(R.id.txt);
        txt1=view.findViewById(R.id.txt1);
        pick_address =view.findViewById(R.id.picup_address);
        dest_address =view.findViewById(R.id.dest_address);
        marker1=view.findViewById(R.id.marker1);
        marker2=view.findViewById(R.id.marker2);

        txt2=view.findViewById(R.id.txt2);
        txt3=view.findViewById(R.id.txt3);
        txt4=view.findViewById(R.id.txt4);
        txt5=view.findViewById(R.id.txt5);
        txt6=view.findViewById(R.id.txt6);
        txt7=view.findViewById(R.id.txt7);
        txt8=view.findViewById(R.id.txt8);
        txt9=view.findViewById(R.id.txt9);
        txt10=view.findViewById(R.id.txt10);
        txt11=view.findViewById(R.id.txt11);
        txt12=view.findViewById(R.id.txt12);

        customer_name=view.findViewById(R.id.name);
        customer_mobile=view.findViewById(R.id.mobile);
        order_name=view.findViewById(R.id.order_name);
        order_status=view.findViewById(R.id.status);
        order_amount=view.findViewById(R.id.amount);
        total=view.findViewById(R.id.total);
        notes=view.findViewById(R.id.notes);
        delivery_fees=view.findViewById(R.id.delivery_fees);
        mandoob_name=view.findViewById(R.id.mandoob_name);
        mandoob_no=view.findViewById(R.id.mandoob_no);
        no_files=view.findViewById(R.id.no_files);

        sep2=view.findViewById(R.id.sep2);
        mandoon_name_rel=view.findViewById(R.id.mandoob_name_rel);
        mandoon_no_rel=view.findViewById(R.id.mandoob_no_rel);
        amount_sep=view.findViewById(R.id.amount_sep);
        images_sep=view.findViewById(R.id.images_sep);
        notes_sep=view.findViewById(R.id.notes_sep);
        recyclerView=view.findViewById(R.id.recycler);

        images_rel=view.findViewById(R.id.images_rel);
        notes_rel=view.findViewById(R.id.notes_rel);
        amount_rel=view.findViewById(R.id.amount_rel);


        progressBar=view.findViewById(R.id.progressBar);
        // MULTIPLY tints the indeterminate spinner with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Repeats the connectivity check so it can be called on its own. It shows the spinner, then
     * requests the order with order_id and lang; the spinner is hidden on both response and
     * failure.
     */
    private void get_Order_by_id(){
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service api_service = Config.getClient().create(Api_Service.class);
            Call<Orders_Response> call = api_service.get_Order_Details(order_id, lang);
            call.enqueue(new Callback<Orders_Response>() {
                @Override
                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                    // body() is null for a non-success HTTP code; in that case, or when success is
                    // not 1, only the spinner is hidden and the screen stays unfilled.
                    Orders_Response orders_response = response.body();
                    progressBar.setVisibility(View.GONE);
                    if (orders_response != null) {
                        if (orders_response.getSuccess() == 1) {
                            if (orders_response.getOrder() != null && orders_response.getOrder().size() > 0) {
                                // Only the first element is used, even if the response holds
                                // several orders.
                                order = orders_response.getOrder().get(0);
                                set_View();
                            }
                        }
                    }
                }


                @Override
                public void onFailure(Call<Orders_Response> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    if (isAdded()) Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(getContext(),context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Requires order to be set with non-empty pickup and destination info lists, and with numeric
     * total and delivery fees; Float.parseFloat throws NumberFormatException on a non-numeric
     * value.
     */
    public void set_View() {
        // pickup address
        Address_Response.Address_Model address = order.getPickup_info().get(0);
        // Each non-empty part is a localized label and its value, joined by commas; for example,
        // region A and block 12 give "<region> A,<block> 12", and any further parts are appended
        // the same way.
        String pickup_address="";
        if (address.getRegion_name()!=null&&!address.getRegion_name().equals("")){
            pickup_address=context.getResources().getString(R.string.region)+" "+address.getRegion_name();
        }
        if (address.getBlock()!=null&&!address.getBlock().equals("")) {
            pickup_address +=","+context.getResources().getString(R.string.block)+" "+ address.getBlock();
        }
        if (address.getRoad()!=null&&!address.getRoad().equals("")) {
            pickup_address +=","+context.getResources().getString(R.string.road)+" "+ address.getRoad();
        }
        if (address.getBuilding()!=null&&!address.getBuilding().equals("")) {
            pickup_address +=","+context.getResources().getString(R.string.building)+" "+ address.getBuilding();
        }
        if (address.getFlat_number()!=null&&!address.getFlat_number().equals("")) {
            pickup_address +=","+context.getResources().getString(R.string.flat)+" "+address.getFlat_number();
        }
        if (address.getDelivery_instructions()!=null&&!address.getDelivery_instructions().equals("")) {
            // Delivery instructions go on their own line below the comma-joined address parts.
            pickup_address +="\n"+context.getResources().getString(R.string.delivery_notes)+" "+ address.getDelivery_instructions();
        }
        // The destination address below is built with the same steps from the first destination
        // entry.
        pick_address.setText(pickup_address);
        // destination address
        Address_Response.Address_Model address1 = order.getDestinati_info().get(0);
        String destination_address="";
        if (address1.getRegion_name()!=null&&!address1.getRegion_name().equals("")){
            destination_address=context.getResources().getString(R.string.region)+" "+address1.getRegion_name();
        }
        if (address1.getBlock()!=null&&!address1.getBlock().equals("")) {
            destination_address +=","+context.getResources().getString(R.string.block)+" "+ address1.getBlock();
        }
        if (address1.getRoad()!=null&&!address1.getRoad().equals("")) {
            destination_address +=","+context.getResources().getString(R.string.road)+" "+ address1.getRoad();
        }
        if (address1.getBuilding()!=null&&!address1.getBuilding().equals("")) {
            destination_address +=","+context.getResources().getString(R.string.building)+" "+ address1.getBuilding();
        }
        if (address1.getFlat_number()!=null&&!address1.getFlat_number().equals("")) {
            destination_address +=","+context.getResources().getString(R.string.flat)+" "+address1.getFlat_number();
        }
        if (address1.getDelivery_instructions()!=null&&!address1.getDelivery_instructions().equals("")) {
            destination_address +="\n"+context.getResources().getString(R.string.delivery_notes)+" "+ address1.getDelivery_instructions();
        }
        dest_address.setText(destination_address);

        marker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a maps URL whose query is "lat,lng" from the pickup entry, as an
                // ACTION_VIEW intent handled by whatever app claims it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + address.getLat() + "," + address.getLang()));
                context.startActivity(intent);
            }
        });
        marker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the pickup marker, using the destination entry's coordinates.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + address1.getLat() + "," + address1.getLang()));
                context.startActivity(intent);
            }
        });

        // The name and phone come from the logged-in user saved in SharedPrefManager, not from the
        // order.
        customer_name.setText(SharedPrefManager.getInstance(context).getUser().getName());
        customer_mobile.setText(SharedPrefManager.getInstance(context).getUser().getPhone());
        // Payment codes 1 to 4 map to the cash, benefit, credit and wallet strings; any other code
        // leaves the layout's default text.
        if (order.getPayment_method()!=null){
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
        // A pay_for_order of 0 shows the mandoober_pay status with the amount; any other value
        // shows paid and hides the amount row and its separator.
        if (order.getPay_for_order().equals("0")){
            order_status.setText(context.getResources().getString(R.string.mandoober_pay));
            // Locale.ENGLISH keeps a dot separator and Western digits whatever the app language;
            // for example, "2.5" becomes "2.500" followed by the currency string.
            order_amount.setText(String.format(Locale.ENGLISH,"%.3f", Float.parseFloat(order.getAmout_pay_for_order()))+" "+context.getResources().getString(R.string.coin));
        }else {
            order_status.setText(context.getResources().getString(R.string.paid));
            amount_rel.setVisibility(View.GONE);
            amount_sep.setVisibility(View.GONE);
        }
        if (order.getOrder_images()!=null&&order.getOrder_images().size()>0){
            Images_Adapter2 adapter=new Images_Adapter2(context,order.getOrder_images());
            LinearLayoutManager manager;
            // For Arabic the horizontal list is reversed, so the first image sits at the right
            // edge, matching right-to-left reading.
            if (lang.equals("ar")){
                manager=new LinearLayoutManager(activity1,LinearLayoutManager.HORIZONTAL ,true);
            }else {
                manager=new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, false);
            }
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
        else{
            // With no images, the separator is hidden and the no-files text is shown instead of
            // the list.
            images_sep.setVisibility(View.GONE);
            no_files.setVisibility(View.VISIBLE);
        }

        // The notes row is shown only when the instructions are non-empty; otherwise the row and
        // its separator are hidden.
        if (order.getInstructions()!=null&&!order.getInstructions().equals("")) {
            notes_rel.setVisibility(View.VISIBLE);
            notes.setText(order.getInstructions());
        }else {
            notes_rel.setVisibility(View.GONE);
            notes_sep.setVisibility(View.GONE);
        }
        // Total and delivery fees use the same three-decimal format as the amount above.
        total.setText(String.format(Locale.ENGLISH,"%.3f", Float.parseFloat(order.getTotal()))+" "+context.getResources().getString(R.string.coin));
        delivery_fees.setText(String.format(Locale.ENGLISH,"%.3f", Float.parseFloat(order.getDelivery_fees()))+" "+context.getResources().getString(R.string.coin));

        // Only status 1 reveals the mandoob's phone and name, read from mandoob_info, which must
        // then be non-null.
        if (order.getStatus().equals("1")) {
            mandoon_no_rel.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.VISIBLE);
            mandoob_no.setText(order.getMandoob_info().getPhone());
            mandoon_name_rel.setVisibility(View.VISIBLE);
            mandoob_name.setText(order.getMandoob_info().getName());
        }

        // Both coordinates must be non-empty strings before parsing; otherwise latLng stays unset
        // and the pickup map gets no callback.
        if (order.getPickup_info().get(0).getLat()!=null && order.getPickup_info().get(0).getLat().length()>0
                && order.getPickup_info().get(0).getLang()!=null && order.getPickup_info().get(0).getLang().length()>0)
        {
            latLng=new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()),Double.parseDouble(order.getPickup_info().get(0).getLang()));
            // getChildFragmentManager needs the fragment to be attached, and set_View can run from
            // a network callback after the user has left.
            if (isAdded()) {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(onMapReadyCallback1());
            }
        }
        // Orders with status 3 or 4 cannot be cancelled from here, so the cancel button is hidden.
        if (order.getStatus().equals("4") || order.getStatus().equals("3")){
            cancel.setVisibility(View.GONE);


        }
        // Same steps as the pickup map, for the destination entry and the map1 child fragment.
        if (order.getDestinati_info().get(0).getLat()!=null && order.getDestinati_info().get(0).getLat().length()>0
                && order.getDestinati_info().get(0).getLang()!=null && order.getDestinati_info().get(0).getLang().length()>0)
        {
            latLng1=new LatLng(Double.parseDouble(order.getDestinati_info().get(0).getLat()),Double.parseDouble(order.getDestinati_info().get(0).getLang()));
            if (isAdded()) {
                mapFragment1 = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
                mapFragment1.getMapAsync(onMapReadyCallback2());
            }
        }


    }
    /**
     * Neither getMapAsync call in this class passes this object, so this override does nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    /**
     * Builds the pickup map callback. It reads latLng when the map becomes ready, so latLng must
     * be assigned before getMapAsync is called, as set_View does.
     */
    public OnMapReadyCallback onMapReadyCallback1() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mmap) {
                mMap=mmap;
                if (latLng!=null) {
                    mMap.addMarker((new MarkerOptions().position(latLng)));
                    // Zoom level 10 centers the camera on the marker while showing the surrounding
                    // area.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 10f));
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                        }
                    });
                }
            }
        };
    }

    /**
     * Destination counterpart of onMapReadyCallback1, reading latLng1 and storing the map in
     * mMap1.
     */
    public OnMapReadyCallback onMapReadyCallback2() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mmap) {
                mMap1=mmap;

                if (latLng1!=null) {
                    mMap1.addMarker((new MarkerOptions().position(latLng1)));
                    mMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng1.latitude, latLng1.longitude), 10f));
                    mMap1.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                        }
                    });
                }
            }
        };
    }

    /**
     * Sends the user id, the order's mandoob id, order_id and the saved language. On success it
     * shows the server message and pops back to the previous screen; on an unsuccessful result it
     * shows the message and stays.
     */
    private void cancelOrder(){


        Api_Service api_service= Config.getClient().create(Api_Service.class);
        // Before the order has loaded, its mandoob id is unknown and left out of the request; the
        // order id alone names the order.
        Call<Check_Model> call=api_service.cancelOrder(SharedPrefManager.getInstance(activity1).getUser().getId(),order == null ? null : order.getMandoob_id(), order_id,
                SharedPrefManager.getInstance(activity1).getLang());
        call.enqueue(new Callback<Check_Model>() {
            @Override
            public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {
                // A null body, as on a non-success HTTP code, gives the user no feedback.
                Check_Model model=response.body();
                if (model!=null) {
                    if (model.getSuccess() == 1) {
                        Toast.makeText(activity1, model.getMessage(), Toast.LENGTH_SHORT).show();
                        // Pops this fragment off the back stack through the activity's manager,
                        // returning to the screen that opened it.
                        fragmentManager.popBackStack();
                    } else {
                        Toast.makeText(activity1, model.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<Check_Model> call, Throwable t) {
                // Fragment.getResources needs an attached context and throws without one, hence
                // the isAdded guard before showing the network error.
                if (isAdded()) Toast.makeText(activity1,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
