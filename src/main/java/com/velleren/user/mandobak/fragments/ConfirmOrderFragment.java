/*
 * Presents a pending delivery order for confirmation and then submits it. newInstance packs an
 * Order_pref into the arguments, and onCreate unpacks it. onCreateView fills the views that init
 * looked up, starts both maps and wires the continue button. A click disables the button and calls
 * confirm_order, which posts the order as JSON through Retrofit. On success it stores the returned
 * order_id, and UploadFileToServer reads that id on a background thread to post the order's image
 * files as multipart. get_pickup runs only after both maps are ready, and marks the pickup and
 * destination points from the user's saved addresses.
 */
package com.velleren.user.mandobak.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.activities.Payment;
import com.velleren.user.mandobak.activities.Payment2;
import com.velleren.user.mandobak.adapters.Images_Adapter1;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.Order_pref;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one order before it is sent: customer details, pickup and destination maps, amounts,
 * images and notes. The continue button posts the order, then uploads its images under the id the
 * server returns.
 */
public class ConfirmOrderFragment extends Fragment {
    /**
     * Root of the inflated layout; init finds every child view through it, so it must be assigned
     * before init runs.
     */
    View view;
    AppCompatActivity activity1;
    FragmentManager fragmentManager;
    TextView title;
    ConnectionDetection connectionDetection;
    ImageView back, menu;
    Context context;
    Toolbar toolbar;
    /**
     * order_id stays null until confirm_order gets a successful answer; the upload task then sends
     * it as the order_id part.
     */
    String lang,order_id;
    Typeface typeface;
    TextView customer_name, customer_mobile,order_status,order_name,notes,total,order_amount,txt,txt1,txt2,
            txt3,txt4,txt5,txt6,txt7,txt8,txt9,txt10,delivery_fees;
    MapView mapView,mapView1;
    /**
     * googleMap1 shows the pickup point and googleMap2 the destination; both are assigned before
     * get_pickup is called.
     */
    GoogleMap googleMap1;
    GoogleMap googleMap2;
    /**
     * Filled only when a saved address matches the order's pickup or destination id; otherwise
     * they stay null.
     */
    LatLng pick_lat, dest_lat;
    RecyclerView recyclerView;
    RelativeLayout amount_rel,images_rel,notes_rel;
    Button conntinu;
    ProgressBar progressBar;
    /**
     * The order being confirmed, read from the arguments in onCreate and used by every later step,
     * including the background upload.
     */
    Order_pref order;
    /**
     * Read from the "payment_id" argument and sent as payment_method; the values "2" and "3" also
     * open a payment screen after a successful confirm.
     */
    String payment_id;
    public ConfirmOrderFragment() {

    }


    /**
     * Stores the order under the "order" key that onCreate reads back, so the order is still there
     * when the fragment is recreated from its arguments.
     */
    public static ConfirmOrderFragment newInstance(Order_pref order) {
        ConfirmOrderFragment fragment = new ConfirmOrderFragment();
        Bundle args = new Bundle();
        args.putParcelable("order",order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected here; without them order stays null and onCreateView fails when
        // it reads the order name.
        if (getArguments() != null) {
            order = getArguments().getParcelable("order");
            payment_id = getArguments().getString("payment_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_order__details, container, false);
        // init has to run first because it assigns context, lang, mapView and mapView1, which the
        // following lines use.
        init();
        // A MapView only draws when its host's lifecycle calls are forwarded to it; calling
        // onCreate and then onResume here lets both maps render straight away.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView1.onCreate(savedInstanceState);
        mapView1.onResume();
        // The callbacks fire later, once each map is ready. The pickup and destination points are
        // then looked up among the saved addresses and centred at zoom level 12.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap1 = mMap;
                googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The second map is requested inside the first callback so that get_pickup starts
                // only once both GoogleMap fields are set, since it draws on both.
                mapView1.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap mMap) {
                        googleMap2 = mMap;
                        googleMap2.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        get_pickup();
                    }
                });
            }
        });
        customer_name.setText(SharedPrefManager.getInstance(context).getUser().getName());
        customer_mobile.setText(SharedPrefManager.getInstance(context).getUser().getPhone());
        order_name.setText(order.getOrder_name());
        // A payment_status of 0 shows the amount row, while any other value shows the paid text
        // and hides that row. With an amount of "12.5", the format gives "12.500" followed by the
        // coin string, and Locale.ENGLISH keeps the decimal separator a dot whatever the device
        // locale is.
        if(order.getPayment_status()==0){
            order_status.setText(context.getResources().getString(R.string.mandoober_pay));
            // Float.parseFloat throws on a null or non-numeric string, so the order amount must be
            // a number by the time this screen opens.
            order_amount.setText( String.format(Locale.ENGLISH,"%.3f",Float.parseFloat(order.getOrder_amount()))+" "+context.getResources().getString(R.string.coin));
        }else {
            order_status.setText(context.getResources().getString(R.string.paid));
            amount_rel.setVisibility(View.GONE);
        }
        // The total repeats the order amount and is shown whatever the payment status is.
        total.setText(String.format(Locale.ENGLISH,"%.3f",Float.parseFloat(order.getOrder_amount()))+" "+context.getResources().getString(R.string.coin));
        // The delivery fee must also parse as a number; it uses the same three-decimal format as
        // the amounts above.
        delivery_fees.setText(String.format(Locale.ENGLISH,"%.3f",Float.parseFloat(order.getDelivery_fees()))+" "+context.getResources().getString(R.string.coin));
        if (order.getImages()!=null && order.getImages().size()>0){
            Images_Adapter1 adapter = new Images_Adapter1(context, order.getImages());
            LinearLayoutManager mLayoutManager;
            // For Arabic the list is laid out in reverse, so the first image sits at the right
            // edge, in reading order.
            if (lang.equals("ar"))
                mLayoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, true);
            else mLayoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);

        }else images_rel.setVisibility(View.GONE);
        // A null or empty note hides the whole notes section instead of showing a blank box.
        if(order.getNote()!=null&& !order.getNote().equals("")){
            notes_rel.setVisibility(View.VISIBLE);
            notes.setText(order.getNote());
        } else notes_rel.setVisibility(View.GONE);
        conntinu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request so a second tap cannot post the same
                // order twice; every outcome in confirm_order enables it again.
                conntinu.setEnabled(false);
                confirm_order();
            }
        });
        return view;
    }
    private void init() {
        // The host must be an AppCompatActivity whose layout has a toolbar containing
        // toolbar_title1, menu and back, because all of them are looked up here.
        activity1 = (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar=getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu=toolbar.findViewById(R.id.menu);
        back=toolbar.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        // set to ActionBar
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // The font depends on the saved language; for a language other than "en" or "ar", typeface
        // stays null.
        if(lang.equals("en"))
            typeface= Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        if(lang.equals("ar"))
            typeface= Typeface.createFromAsset(activity1.getAssets(),"fonts/ArbFONTS-beIN Black.ttf");
        title.setText(context.getResources().getString(R.string.order_details));
        title.setTypeface(typeface);
        mapView =  view.findViewById(R.id.mapView);
        mapView1 =  view.findViewById(R.id.mapView1);
        txt=view.findViewById(R.id.txt);
        txt1=view.findViewById(R.id.txt1);
        txt2=view.findViewById(R.id.txt2);
        txt3=view.findViewById(R.id.txt3);
        txt4=view.findViewById(R.id.txt4);
        txt5=view.findViewById(R.id.txt5);
        txt6=view.findViewById(R.id.txt6);
        txt7=view.findViewById(R.id.txt7);
        txt8=view.findViewById(R.id.txt8);
        txt9=view.findViewById(R.id.txt9);
        txt10=view.findViewById(R.id.txt10);
        txt.setTypeface(typeface);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        txt4.setTypeface(typeface);
        txt5.setTypeface(typeface);
        txt6.setTypeface(typeface);
        txt7.setTypeface(typeface);
        txt8.setTypeface(typeface);
        txt9.setTypeface(typeface);
        txt10.setTypeface(typeface);
        customer_name=view.findViewById(R.id.name);
        customer_mobile=view.findViewById(R.id.mobile);
        order_name=view.findViewById(R.id.order_name);
        order_status=view.findViewById(R.id.status);
        order_amount=view.findViewById(R.id.amount);
        total=view.findViewById(R.id.total);
        notes=view.findViewById(R.id.notes);
        delivery_fees=view.findViewById(R.id.delivery_fees);
        delivery_fees.setTypeface(typeface);
        conntinu=view.findViewById(R.id.continu);
        recyclerView=view.findViewById(R.id.recycler);
        customer_name.setTypeface(typeface);
        customer_mobile.setTypeface(typeface);
        order_name.setTypeface(typeface);
        order_status.setTypeface(typeface);
        order_amount.setTypeface(typeface);
        total.setTypeface(typeface);
        notes.setTypeface(typeface);
        conntinu.setTypeface(typeface);
        amount_rel=view.findViewById(R.id.amount_rel);
        images_rel=view.findViewById(R.id.images_rel);
        notes_rel=view.findViewById(R.id.notes_rel);
        progressBar=view.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the primary colour; MULTIPLY blends the colour into
        // the drawable's own pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);
    }
    private void get_pickup() {
        // Fetches every saved address of the current user in the current language, then matches
        // them by id against the order's pickup and destination ids.
        Config.getClient().create(Api_Service.class).get_Address(SharedPrefManager.getInstance(context).getUser().getId(), lang).enqueue(new Callback<Address_Response>() {
            @Override
            public void onResponse(Call<Address_Response> call, Response<Address_Response> response) {
                Address_Response bean = response.body();
                // Only a success value of 1 with a places list draws anything; any other answer
                // leaves both maps blank and shows no message.
                if (bean != null && bean.getSuccess() == 1 && bean.getPlaces() != null) {
                    for (Address_Response.Address_Model address : bean.getPlaces()) {
                        // One address can match both ids, so each entry is checked against both,
                        // and an entry without coordinates is skipped. The coordinates arrive as
                        // strings and are parsed to doubles.
                        if (address.getId().equals(order.getPick_up_address()) && address.getLat() != null && address.getLang() != null) {
                            // An address's "lang" is its longitude.
                            pick_lat = new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLang()));
                            MarkerOptions markerOptions = new MarkerOptions().position(pick_lat).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                            googleMap1.addMarker(markerOptions);
                            // Zoom level 12 centres the marker with a view of the surrounding
                            // area.
                            googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(pick_lat, 12));
                        }
                        if (address.getId().equals(order.getDestination_address()) && address.getLat() != null && address.getLang() != null) {
                            dest_lat = new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLang()));
                            googleMap2.addMarker(new MarkerOptions().position(dest_lat).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                            googleMap2.animateCamera(CameraUpdateFactory.newLatLngZoom(dest_lat, 12));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Address_Response> call, Throwable t) {
                // On a network or parsing failure the error text is shown and the maps remain
                // without markers.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds the order body from the order, the current user's id and the language, posts it, and
     * on success starts the image upload, the payment screen and the confirmation popup.
     */
    private void confirm_order() {
        // Offline, no request is made: a network error toast appears and the button is enabled
        // again so the user can retry.
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service service = Config.getClient().create(Api_Service.class);
            JsonObject jo = new JsonObject();
            jo.addProperty("payment_method", payment_id);
            jo.addProperty("lang", lang);
            jo.addProperty("pay_for_order", order.getPayment_status());
            // A null or empty amount is sent as "0.00" so the field is always present in the body.
            if(order.getOrder_amount()!=null&& !order.getOrder_amount().equals(""))
            jo.addProperty("amout_pay_for_order",order.getOrder_amount());
            else jo.addProperty("amout_pay_for_order","0.00");
            jo.addProperty("instructions", order.getNote());
            jo.addProperty("pickup_id",order.getPick_up_address());
            jo.addProperty("destination_id", order.getDestination_address());
            jo.addProperty("client_id", SharedPrefManager.getInstance(context).getUser().getId());
            jo.addProperty("mandoob_type",order.getMandoob_type());
            jo.addProperty("date_time_delivery",order.getDate_time_delivery());
            jo.addProperty("type","android");
            // A non-empty delivery time marks a scheduled order, sent as is_now "0"; a null or
            // empty time sends "1", meaning deliver now.
            if(order.getDate_time_delivery()!=null&&!order.getDate_time_delivery().equals("")){
                jo.addProperty("is_now","0");
            } else jo.addProperty("is_now","1");
            jo.addProperty("delivery_fees", order.getDelivery_fees());
            jo.addProperty("order_name", order.getOrder_name());
            Log.d("lll", order.getPick_up_address()+"/"+order.getDestination_address());
            Log.d("lllll", new Gson().toJson(jo));
            service.confirm_order(jo).enqueue(new Callback<Orders_Response>() {
                @Override
                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                            Orders_Response confirm = response.body();
                            // The button and spinner are reset before the body is checked, so
                            // every server answer, including a null body, leaves the screen usable
                            // again.
                            conntinu.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            // A null body comes from an error status or a response that could not
                            // be parsed.
                            if (confirm != null) {
                                Log.d("lllll", new Gson().toJson(confirm));
                                if (confirm.getSuccess() == 1) {
                                    // The id must be stored before the upload task starts, because
                                    // the task reads this field from its background thread.
                                    order_id=confirm.getOrder_id();
                                    // Images upload in the background while the payment screen and
                                    // the popup open. The spinner shown here is hidden again by
                                    // onPostExecute.
                                    if (order.getImages()!=null&&order.getImages().size()>0){
                                        progressBar.setVisibility(View.VISIBLE);
                                        new UploadFileToServer().execute("");
                                    }
                                    // Debit ("2") and credit ("3") are paid for on their own screens.
                                    if ("2".equals(payment_id) || "3".equals(payment_id)) {
                                        // The payment screen receives the order amount as "total",
                                        // the type "1" and the new order id.
                                        Intent pay = new Intent(context, "2".equals(payment_id) ? Payment.class : Payment2.class);
                                        pay.putExtra("total", order.getOrder_amount());
                                        pay.putExtra("type", "1");
                                        pay.putExtra("order_id", order_id);
                                        startActivity(pay);
                                    }
                                    // The popup is shown after every successful confirm, whatever
                                    // the payment method, so it is also there when the user
                                    // returns from a payment screen.
                                    final Dialog custom_view = new Dialog(context);
                                    custom_view.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    custom_view.setContentView(R.layout.order_confirm_popup);
                                    custom_view.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    // Not cancelable, so back presses and outside taps are ignored
                                    // and the my_orders button is the only way out of the popup.
                                    custom_view.setCancelable(false);
                                    custom_view.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    custom_view.show();
                                    // These locals shadow the fields of the same names and refer
                                    // to the popup's views, not to the fragment's layout.
                                    TextView txt,txt1,txt2;
                                    RelativeLayout my_orders;
                                    txt=custom_view.findViewById(R.id.text);
                                    txt1=custom_view.findViewById(R.id.text1);
                                    txt2=custom_view.findViewById(R.id.text2);
                                    my_orders=custom_view.findViewById(R.id.my_orders);
                                    txt.setTypeface(typeface);
                                    txt1.setTypeface(typeface);
                                    txt2.setTypeface(typeface);
                                    my_orders.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            custom_view.dismiss();
                                            Intent intent = new Intent(context, MainActivity.class);
                                            // The "type" extra of "order" is passed to
                                            // MainActivity, and the flags start it in a fresh task
                                            // in place of the current one, without a transition
                                            // animation.
                                            intent.putExtra("type", "order");
                                            // CLEAR_TASK only takes effect together with NEW_TASK.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    // A reply with success other than 1 shows the server's own
                                    // message, and the user can tap the button again.
                                    Toast.makeText(context, confirm.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<Orders_Response> call, Throwable t) {
                    // On failure the exception text is shown, and the button and spinner are reset
                    // so the order can be sent again.
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    conntinu.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Log.d("lllllllllll", String.valueOf(t.getMessage()));
                }
            });
        } else {
            Toast.makeText(context, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            conntinu.setEnabled(true);
        }

    }
    /**
     * Posts the order's images with the order_id from the confirm step. The argument given to
     * execute is not read; doInBackground runs uploadFile off the main thread, and onPostExecute
     * handles the result on the main thread.
     */
    private class UploadFileToServer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Log.d("llllll","kkkkkkkkkkkkkkk");
            return uploadFile();
        }

        /**
         * Returns the response body on HTTP 200, a text naming the status code on any other
         * status, or the exception text when the request fails with a protocol or IO error.
         */
        private String uploadFile() {
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            // The endpoint is taken relative to Config's base URL, which is separate from the
            // Retrofit calls above.
            HttpPost httppost = new HttpPost(Config.getBaseUrl() + "photoes-order.php");
            try {
                MultipartEntityBuilder entity = MultipartEntityBuilder.create();
                // BROWSER_COMPATIBLE writes the parts the way a web form would, with only the
                // content-disposition and content-type headers.
                entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("order_id", new StringBody(order_id, Charset.forName("UTF-8")));
                // itr carries the image count; for example, three images send "3" together with
                // image_1, image_2 and image_3.
                entity.addPart("itr", new StringBody(String.valueOf(order.getImages().size()), Charset.forName("UTF-8")));
                entity.addPart("lang", new StringBody(lang, Charset.forName("UTF-8")));
                  // At most five files are attached, named image_1 to image_5 by their position in
                  // the list, and each list entry is used as a local file path.
                  if(order.getImages().size()>0){
                        File sourceFile = new File(order.getImages().get(0));
                        entity.addPart("image_1", new FileBody(sourceFile));
                    }
                if(order.getImages().size()>1){
                    File sourceFile = new File(order.getImages().get(1));
                    entity.addPart("image_2", new FileBody(sourceFile));
                }
                if(order.getImages().size()>2){
                    File sourceFile = new File(order.getImages().get(2));
                    entity.addPart("image_3", new FileBody(sourceFile));
                }
                if(order.getImages().size()>3){
                    File sourceFile = new File(order.getImages().get(3));
                    entity.addPart("image_4", new FileBody(sourceFile));
                }
                if(order.getImages().size()>4){
                    File sourceFile = new File(order.getImages().get(4));

                    entity.addPart("image_5", new FileBody(sourceFile));
                }
                httppost.setEntity(entity.build());
                Log.d("xxxxxxx", " after  MultipartEntityBuilder ");

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // The status code decides whether the body is read or replaced by an error text.
                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("statusCode " + statusCode);
                if (statusCode == HttpStatus.SC_OK) {

                    // EntityUtils reads the whole response body into a string, which onPostExecute
                    // parses as JSON.
                    responseString = EntityUtils.toString(r_entity);

                    Log.d("asynccccc", "sucess : " + responseString);


                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                    Log.d("asynccccc", "error : " + statusCode);

                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
                System.out.println("responseString : " + responseString);
            } catch (IOException e) {
                responseString = e.toString();
                System.out.println("responseString : " + responseString);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result produces no message at all, and the spinner stays as it is.
            if (result != null) {

                JSONObject jsonObject = null;
                try {
                    Log.d("xxxxxxx", result);
                    Log.d("asynccccc add eln", "cut string " + result);
                    // Non-JSON results, such as the error texts from uploadFile, throw
                    // JSONException here.
                    jsonObject = new JSONObject(result);

                    // The server's success flag decides whether the user sees an error; the order
                    // itself has already been confirmed at this point.
                    int success = (int) jsonObject.get("success");

                    progressBar.setVisibility(View.GONE);
                    // A value of 1 shows nothing; any other value shows the try-again message.
                    if (success != 1) {
                        Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The spinner is hidden on both the parsed and the unparsed path, so it never
                    // stays visible after the task finishes with a result.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                }
            }

        }

    }


    }
