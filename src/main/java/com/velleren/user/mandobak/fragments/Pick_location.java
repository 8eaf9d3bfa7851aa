/*
 * Adds a map in front of the inherited Add_Address form. layout() supplies this screen's layout,
 * and onCreateView first runs the parent's setup, then changes the title by type and attaches the
 * map. The form stays hidden until a map tap sets the inherited lat and lng fields. saved
 * overrides the parent's hook: it receives the new address's id and opens the next order step for
 * "pickup" or "dest".
 */
package com.velleren.user.mandobak.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velleren.user.mandobak.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map where a tap sets the point, then the address form of Add_Address below it. The saved
 * address's id goes on as the pickup ("pickup") or the destination ("dest") of the new order.
 */
public class Pick_location extends Add_Address {
    MapView mapView;
    GoogleMap googleMap;
    LinearLayout form;
    /**
     * type is "pickup", "dest" or "add", the last coming from My_address. pick_up_address is only
     * used for "dest".
     */
    String type, pick_up_address;

    public Pick_location() {
        // Required empty public constructor
    }

    public static Pick_location newInstance(String type) {
        Pick_location fragment = new Pick_location();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            pick_up_address = getArguments().getString("pick_up_address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must run first, because it builds view and sets title, context and
        // fragmentManager, which are used below.
        view = super.onCreateView(inflater, container, savedInstanceState);
        if ("pickup".equals(type)) {
            title.setText(context.getResources().getString(R.string.pick_up_location));
        } else if ("dest".equals(type)) {
            title.setText(context.getResources().getString(R.string.destination));
        }
        form = view.findViewById(R.id.form);
        // The form is hidden until a point is tapped, so it cannot be filled in before lat and lng
        // exist.
        form.setVisibility(View.GONE);
        mapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded by the host. onCreate followed by onResume
        // starts it at once, and getMapAsync hands over the map when it is ready.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // Coordinates are kept as decimal strings, so a latitude of 24.5 becomes
                        // "24.5".
                        lat = String.valueOf(point.latitude);
                        lng = String.valueOf(point.longitude);
                        // clear removes the previous marker, so only the latest tap is marked.
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
                        form.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        return view;
    }

    @Override
    int layout() {
        return R.layout.fragment_pick_location;
    }

    @Override
    void saved(String id) {
        Fragment next;
        Bundle bundle = new Bundle();
        if ("pickup".equals(type)) {
            next = new AddPickUpAddress();
            bundle.putString("pick_up_address", id);
        } else if ("dest".equals(type)) {
            next = new AddOrderDetails();
            bundle.putString("pick_up_address", pick_up_address);
            bundle.putString("des_address", id);
        } else {
            super.saved(id);
            return;
        }
        next.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.container, next).addToBackStack("xyz").commit();
    }
}
