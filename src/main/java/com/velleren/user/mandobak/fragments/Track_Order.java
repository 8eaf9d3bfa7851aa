/*
 * Shows an order's pickup and destination on a map and follows the assigned driver's live position
 * from the Firebase Realtime Database. The order arrives through newInstance as a serializable
 * argument, is read back in onCreate, and is drawn once the MapView created in onCreateView calls
 * onMapReady. There a single value listener is attached under driver_locations/<mandoob id>, and
 * each change creates or moves the driver marker and recentres the camera. The MapView is handed
 * the fragment's lifecycle calls, and onDestroyView detaches the listener and drops the marker so
 * a rebuilt view starts over.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.Orders_Response;

/**
 * Shows an order's pickup and destination on a map, with the driver's marker where the driver's
 * app last wrote its position (Firebase driver_locations/<mandoob id>).
 */
public class Track_Order extends Fragment implements OnMapReadyCallback {
    View view;
    AppCompatActivity activity1;
    Context context;
    Toolbar toolbar;
    TextView title;
    ImageView menu, back;
    String lang;
    Typeface typeface;
    MapView mMapView;
    GoogleMap googleMap;
    /**
     * Created on the first position that arrives and only moved after that; it belongs to the
     * current map, so it is cleared when the view goes.
     */
    Marker driver_marker;
    Orders_Response.Order_Model order;
    DatabaseReference driver_location;
    /**
     * Also serves as the "attached" flag: it is non-null only while a listener is registered on
     * driver_location.
     */
    ValueEventListener location_listener;

    public static Track_Order newInstance(Orders_Response.Order_Model order) {
        Track_Order fragment = new Track_Order();
        Bundle args = new Bundle();
        // Kept in the arguments so the framework can recreate the fragment with the same order.
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    public Track_Order() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = (Orders_Response.Order_Model) getArguments().getSerializable("order");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_track_order, container, false);
        init();
        mMapView = view.findViewById(R.id.mapView);
        // The MapView needs its own onCreate with the saved state before getMapAsync; its other
        // lifecycle calls are passed on in the methods below.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.order_tracking));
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

    @Override
    public void onMapReady(GoogleMap map) {
        // The map answers through the looper, so the view may be gone by now.
        if (getView() == null || order == null) {
            return;
        }
        googleMap = map;
        // Only the first entry of each list is used; its latitude and longitude are stored as
        // strings, so "24.7" becomes 24.7.
        Address_Response.Address_Model pickup = order.getPickup_info().get(0);
        Address_Response.Address_Model destination = order.getDestinati_info().get(0);
        LatLng pickup_point = new LatLng(Double.parseDouble(pickup.getLat()), Double.parseDouble(pickup.getLang()));
        LatLng destination_point = new LatLng(Double.parseDouble(destination.getLat()), Double.parseDouble(destination.getLang()));
        googleMap.addMarker(new MarkerOptions().position(pickup_point).title(context.getResources().getString(R.string.pick_up_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        googleMap.addMarker(new MarkerOptions().position(destination_point).title(context.getResources().getString(R.string.destination)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        // Opens on the pickup at zoom 13; each driver update later moves the camera to the driver
        // at zoom 15.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup_point, 13));

        // The null check keeps a single listener if onMapReady runs again for the same view; an
        // order with a null or empty mandoob id shows no driver.
        if (location_listener == null && order.getMandoob_id() != null && !order.getMandoob_id().equals("")) {
            driver_location = FirebaseDatabase.getInstance().getReference().child("driver_locations").child(order.getMandoob_id());
            location_listener = driver_location.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // getValue returns null for a missing child, which is how an unwritten
                    // position is detected below.
                    Double lat = snapshot.child("driver_lat").getValue(Double.class);
                    Double lng = snapshot.child("driver_lang").getValue(Double.class);
                    // Nothing to show until the driver's app has written a position.
                    if (lat == null || lng == null) {
                        return;
                    }
                    Double angle = snapshot.child("angle").getValue(Double.class);
                    LatLng position = new LatLng(lat, lng);
                    if (driver_marker == null) {
                        driver_marker = googleMap.addMarker(new MarkerOptions().position(position).title(context.getResources().getString(R.string.mandoober)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                    } else {
                        driver_marker.setPosition(position);
                    }
                    // A position written without an angle draws the marker unrotated.
                    driver_marker.setRotation(angle == null ? 0 : angle.floatValue());
                    // Every update recentres on the driver, so the camera follows the driver
                    // rather than staying where the user moved it.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        if (location_listener != null) {
            // Stops updates from reaching a map that is being destroyed; resetting the field to
            // null lets the next view attach a fresh listener.
            driver_location.removeEventListener(location_listener);
            location_listener = null;
        }
        // The marker belongs to the destroyed map, so the next view's first update has to create a
        // new one.
        driver_marker = null;
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // onLowMemory can arrive before onCreateView has created the MapView, hence the null
        // check.
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}
