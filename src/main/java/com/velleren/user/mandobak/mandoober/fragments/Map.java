package com.velleren.user.mandobak.mandoober.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Login_response;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.EncodedPolyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Map extends Fragment implements OnMapReadyCallback {
    View view;
    /**
     * Request code for the location permission request; onRequestPermissionsResult only reacts to
     * this code.
     */
    static final int REQUEST_LOCATION = 1;
    LocationManager locationManager;
    FragmentManager fragmentManager;
    CardView current_location;
    /**
     * Heading in degrees from old_location to the newest fix, as SphericalUtil.computeHeading
     * gives it; it stays 0 until old_location exists and is written to Firebase with every
     * position.
     */
    double angle = 0;
    /**
     * Shared through static fields so update_status_bar, which is static, can reach them; each
     * init call replaces them with the newest view's widgets.
     */
    static TextView status_txt;
    static RelativeLayout status_bar;
    /**
     * Passed to requestLocationUpdates: updates come at most every 5000 ms and only after moving
     * at least 10 metres.
     */
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;
    public static final int LOCATION_UPDATE_MIN_TIME = 5000;
    static Context context;
    static Switch stop_switch;
    AppCompatActivity activity1;
    /**
     * Coordinates of the last known fix read in getLocation, used to centre the camera.
     */
    double longi, latti;
    private GoogleMap googleMap;
    /**
     * Read in onResume; the network provider is preferred over GPS both there and in getLocation,
     * and with both false no updates are requested.
     */
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    /**
     * Makes onMapReady request permission at most once per fragment instance, even though it runs
     * again on every resume.
     */
    boolean location_asked;
    /**
     * Last known fix from getLocation; the location listener measures the heading from this point,
     * and it is not replaced by later updates.
     */
    android.location.Location old_location;
    ProgressBar progressBar;
    Typeface typeface;
    ConnectionDetection connectionDetection;
    ImageView menu, back;
    String lang;
    PopupWindow popupWindow;
    /**
     * Widgets of the address popup, looked up again on each Show_location_popup call.
     */
    TextView road, title_address, region, block, building, flat, note, txt1, txt2, txt3, txt4, txt5, txt6;
    Toolbar toolbar;
    TextView title;
    MapView mMapView;
    Button continu, details;
    LinearLayout rel;
    /**
     * Rebuilt and added to the map on every location update while the order is in status "1" or
     * "2".
     */
    MarkerOptions pick_up_marker, destination_marker;
    /**
     * May stay null when neither the arguments nor SharedPrefManager hold an order; the action
     * panel is then hidden.
     */
    Orders_Response.Order_Model order;

    /**
     * Stores the order as a Serializable under "order", the key onCreate reads back.
     */
    public static Map newInstance(Orders_Response.Order_Model order) {
        Map fragment = new Map();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over the saved order; when arguments exist but hold no "order" entry,
        // order ends up null and the saved order is not consulted.
        if (getArguments() != null) {
            order = (Orders_Response.Order_Model) getArguments().getSerializable("order");
        } else if (SharedPrefManager.getInstance(context).get_Order_Gson() != null) {
            order = SharedPrefManager.getInstance(context).get_Order_Gson();
        }
        // Debug log of the chosen order, printing "null   mmm" when none was found.
        Log.d("orderrrrrr", order + "   mmm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_map1, container, false);

        // Must run before the code below, since it sets context and finds the switch, buttons and
        // panel that the following lines use.
        init();

        // Finished orders ("3" or "4") keep the panel but lose both buttons; onLocationChanged
        // repeats this check on each fix.
        if (order != null) { if (order.getStatus().equals("3") || order.getStatus().equals("4")) {
            continu.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
        }
        }
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls forwarded by hand; onCreate here, onResume,
        // onPause, onDestroy and onLowMemory below.
        mMapView.onCreate(savedInstanceState);
        // onMapReady runs later on the main thread, not inside this call.
        mMapView.getMapAsync(this);

        mMapView.onResume(); // needed to get the map to display immediately

        current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
            }
        });
        // Sets the starting switch position before its listener is attached, so this call opens no
        // confirmation dialog; online value 2 counts as checked here.
        if (SharedPrefManager.getInstance(context).getUser().getOnline() == 0) {
            stop_switch.setChecked(false);

        } else {
            stop_switch.setChecked(true);


        }

        // Fires for user taps and for setChecked calls from update_status_bar that change the
        // state, so both paths reach show_working_Alerts.
        stop_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a connection only a toast is shown; the switch is not put back to the
                // saved state in this branch.
                if (connectionDetection.isConnected()) {


                    if (isChecked) {
                        show_working_Alerts(1);
                    } else {

                        show_working_Alerts(0);

                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Applies colours and text for the saved online value; setChecked to the position the
        // switch already has sends no change event, so no dialog opens here.
        update_status_bar(SharedPrefManager.getInstance(context).getUser().getOnline());

        if (order != null) {
            rel.setVisibility(View.VISIBLE);

        } else {
            rel.setVisibility(View.GONE);
        }

        // Opens the order's details in the shared container and keeps this screen on the back
        // stack, so Back returns to the map.
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // order is not null-checked here; the button sits in the panel that is shown only
                // when order exists.
                Order_Details fragment = Order_Details.newInstance(order.getId());
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });

        // Status "1" turns the main button into the pickup action; the tap first asks for
        // confirmation in a full-screen popup.
        if (order != null) { if (order.getStatus().equals("1")) {
            continu.setText(context.getResources().getString(R.string.pickuporder));
            continu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialoge_alert, null);
                    final PopupWindow popupWindow = new PopupWindow(
                            layout,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setFocusable(true);
                    final RelativeLayout out = layout.findViewById(R.id.out);
                    Button no = layout.findViewById(R.id.no);
                    Button yes = layout.findViewById(R.id.yes);
                    TextView text = layout.findViewById(R.id.text);
                    text.setText(context.getResources().getString(R.string.picked_confirm));
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // The popup is closed before the network call, so it does not stay
                            // over the spinner while the request runs.
                            confirm_pickup();

                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // Hiding the dimmed background as well as dismissing leaves nothing of
                            // the dialog on screen.
                            out.setVisibility(View.GONE);
                        }
                    });

                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


                }
            });

        }
        }
        // Status "2" makes the same button the delivery action; at most one of these two branches
        // runs, since the status cannot be both values.
        if (order != null) { if (order.getStatus().equals("2")) {
            continu.setText(context.getResources().getString(R.string.deliverOrder));
            continu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialoge_alert, null);
                    final PopupWindow popupWindow = new PopupWindow(
                            layout,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setFocusable(true);
                    final RelativeLayout out = layout.findViewById(R.id.out);
                    Button no = layout.findViewById(R.id.no);
                    Button yes = layout.findViewById(R.id.yes);
                    TextView text = layout.findViewById(R.id.text);
                    text.setText(context.getResources().getString(R.string.deliver_confirm));
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            confirm_deliver();

                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            out.setVisibility(View.GONE);

                        }
                    });

                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


                }
            });

        }
        }

        return view;
    }

    private void init() {
        // Used by onResume, getLocation, onPause and onDestroy; it must be set before onResume
        // reads provider flags from it.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        activity1 = (AppCompatActivity) getActivity();
        // Sets the static context that every other method, including the static update_status_bar,
        // reads.
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar lives in the host activity's layout, not in this fragment's view, so the
        // activity must contain R.id.toolbar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        stop_switch = view.findViewById(R.id.stop_switch);

        title.setText(context.getResources().getString(R.string.app_name));
        activity1.setSupportActionBar(toolbar);
        back.setVisibility(View.GONE);
        lang = SharedPrefManager.getInstance(activity1).getLang();

        // Only "en" and "ar" choose a font; any other language code leaves typeface null and the
        // views keep their default face.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        current_location = view.findViewById(R.id.current_location);
        status_bar = view.findViewById(R.id.status_bar);
        status_txt = view.findViewById(R.id.status_txt);
        status_txt.setTypeface(typeface);
        rel = view.findViewById(R.id.rel);
        details = view.findViewById(R.id.details);
        continu = view.findViewById(R.id.continu);


        continu.setTypeface(typeface);
        details.setTypeface(typeface);
        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner drawable with the primary colour by multiplying, so its shading is
        // kept.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for getLocation, draw_route and the location listener, which all draw on this map.
        this.googleMap = googleMap;
        // Returning false leaves the map's default marker behaviour in place: it centres on the
        // marker and opens its info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.getPosition().equals(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()),
                        Double.parseDouble(order.getPickup_info().get(0).getLang())));
                return false;
            }
        });


        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Permission is requested only when neither fine nor coarse location is granted, and only
        // once per screen, because onResume (also reached after a refusal) runs this again. The
        // result comes back to onRequestPermissionsResult, which calls getMapAsync so this method
        // runs again.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!location_asked) {
                location_asked = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }

        } else {
            // Without a connection the location layer and camera move are skipped; the next resume
            // calls this method again.
            if (connectionDetection.isConnected()) {
                // Prepares the map classes such as CameraUpdateFactory before getLocation uses
                // them.
                MapsInitializer.initialize(getContext());
                // Shows the blue position dot; this branch is reached only when fine or coarse
                // permission is granted.
                googleMap.setMyLocationEnabled(true);
                getLocation();
            } else {
                Toast.makeText(getContext(), activity1.getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
            }


        }


    }

    void getLocation() {
        // Either permission is enough; without both nothing happens and the camera stays where it
        // is.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isNetworkEnabled) {
                // Keeps live updates coming to mLocationListener, while the last known fix below
                // moves the camera at once without waiting for the first update.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                try {
                    old_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (old_location != null) {
                        latti = old_location.getLatitude();
                        longi = old_location.getLongitude();
                        LatLng location = new LatLng(latti, longi);
                        // Zoom 13 shows roughly a city district around the fix.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
                        Log.e("Maps Fragment", "Location is: " + String.valueOf(latti) + ", " + String.valueOf(longi));
                    } else {
                        Log.e("Maps fragment", "Unable to find current location.");
                    }
                } catch (Exception e) { Log.d("kk", e.getMessage()); }


            } else if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                try {
                    old_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (old_location != null) {
                        latti = old_location.getLatitude();
                        longi = old_location.getLongitude();
                        LatLng location = new LatLng(latti, longi);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
                        Log.e("Maps Fragment", "Location is: " + String.valueOf(latti) + ", " + String.valueOf(longi));
                    } else {
                        Log.e("Maps fragment", "Unable to find current location.");
                    }
                } catch (Exception e) { Log.d("kk", e.getMessage());
                }

            }


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the granted permissions again instead of reading grantResults, so granting only
        // coarse or only fine location is enough.
        if (requestCode == REQUEST_LOCATION && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Runs onMapReady again, which now takes the granted branch and calls getLocation.
            mMapView.getMapAsync(this);

        }
    }

    @Override
    public void onResume() {
        Log.d("lllllll", "On resume");
        // Forwards resume to the MapView before any map work.
        mMapView.onResume();
        // Provider flags must be current before onMapReady reaches getLocation, which depends on
        // them.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Asks for the map again on each resume, so permission and location setup run after every
        // return to this screen.
        mMapView.getMapAsync(this);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Without permission nothing is registered here; onMapReady handles the permission request
        // instead.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
            } else if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
            } else {
                // With both providers off, the driver is offered the system location settings; the
                // popup needs a live activity window, hence the finishing check.
                if (getActivity() != null && !getActivity().isFinishing()) { show_Alerts(); }
            }
        }
        // super.onResume is called last, after the listener is registered.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            // The null checks cover a pause before onCreateView has set these fields.
            mMapView.onPause();
        }
        if (locationManager != null) {
            // Stops updates while hidden, so no map drawing or Firebase writes happen in the
            // background.
            locationManager.removeUpdates(mLocationListener);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) { mMapView.onDestroy(); }
        if (locationManager != null) {
            // Removes the listener again in case the fragment is destroyed without a matching
            // pause.
            locationManager.removeUpdates(mLocationListener);
        }


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            // Lets the MapView release cached tiles when the system runs low on memory.
            mMapView.onLowMemory();
        }
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onProviderDisabled(final String provider) {

        }

        @Override
        public void onLocationChanged(android.location.Location location) {

            // The map drawing below only runs with a fix and an order; with no order the map shows
            // just the device position.
            if (location != null) {

                if (order != null){
                    if (order.getStatus().equals("3") || order.getStatus().equals("4")){
                        continu.setVisibility(View.GONE);
                        details.setVisibility(View.GONE);
                    }

                    // Statuses "1" and "2" draw the same thing: the route from pickup to
                    // destination, a marker at each end and the camera on the pickup point at zoom
                    // 13.
                    if (order.getStatus().equals("1")) {
                        // Only the first pickup and destination entries are used; coordinates
                        // arrive as text and are parsed to doubles.
                        draw_route(Double.parseDouble(order.getPickup_info().get(0).getLat()), Double.parseDouble(order.getPickup_info().get(0).getLang())
                                , Double.parseDouble(order.getDestinati_info().get(0).getLat()), Double.parseDouble(order.getDestinati_info().get(0).getLang()), "2");
                        pick_up_marker = new MarkerOptions().position(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()), Double.parseDouble(order.getPickup_info().get(0).getLang()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                        // Every qualifying fix adds another route and two more markers over the
                        // earlier ones; only googleMap.clear in confirm_deliver removes them.
                        googleMap.addMarker(pick_up_marker);
                        destination_marker = new MarkerOptions().position(new LatLng(Double.parseDouble(order.getDestinati_info().get(0).getLat()), Double.parseDouble(order.getDestinati_info().get(0).getLang()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                        googleMap.addMarker(destination_marker);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()), Double.parseDouble(order.getPickup_info().get(0).getLang())), 13));

                    }
                    if (order.getStatus().equals("2")) {
                        draw_route(Double.parseDouble(order.getPickup_info().get(0).getLat()), Double.parseDouble(order.getPickup_info().get(0).getLang())
                                , Double.parseDouble(order.getDestinati_info().get(0).getLat()), Double.parseDouble(order.getDestinati_info().get(0).getLang()), "2");
                        pick_up_marker = new MarkerOptions().position(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()), Double.parseDouble(order.getPickup_info().get(0).getLang()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                        googleMap.addMarker(pick_up_marker);
                        destination_marker = new MarkerOptions().position(new LatLng(Double.parseDouble(order.getDestinati_info().get(0).getLat()), Double.parseDouble(order.getDestinati_info().get(0).getLang()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                        googleMap.addMarker(destination_marker);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(order.getPickup_info().get(0).getLat()), Double.parseDouble(order.getPickup_info().get(0).getLang())), 13));

                    }

                }
            }
            // Position is published only while the saved online value is 1 (online) or 2 (on an
            // order); at 0 nothing is written.
            if (SharedPrefManager.getInstance(context).getUser().getOnline() == 1 || SharedPrefManager.getInstance(context).getUser().getOnline() == 2) {

                if (old_location != null) {

                    // Heading is measured clockwise from north in degrees between -180 and 180;
                    // from (0,0) to (1,0) it is 0, and from (0,0) to (0,1) it is 90.
                    angle = SphericalUtil.computeHeading(new LatLng(old_location.getLatitude(), old_location.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));



                }
                // The Firebase write runs on a new thread per fix; location and angle are read
                // when the thread runs, so angle may already hold a newer value.
                Runnable myRunnable = new Runnable() {
                    public void run() {

                        /** Writing location to firebase **/
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                        java.util.Map<String, Object> childupate = new HashMap<>(); // to update firebase
                        childupate.put("driver_locations/" + SharedPrefManager.getInstance(context).getUser().getId() + "/driver_lang", location.getLongitude());
                        childupate.put("driver_locations/" + SharedPrefManager.getInstance(context).getUser().getId() + "/driver_lat", location.getLatitude());
                        childupate.put("driver_locations/" + SharedPrefManager.getInstance(context).getUser().getId() + "/angle", angle);
                        // One multi-path update writes longitude, latitude and heading under
                        // driver_locations/<user id> together.
                        mDatabase.updateChildren(childupate); // updating firebase

                    }
                };
                new Thread(myRunnable).start();
            }
        }

    };

    public void show_Alerts() {

        // Builds a full-screen dialog from the shared alert layout; the same layout serves every
        // confirmation on this screen.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialoge_alert, null);
        final PopupWindow popupWindow = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        final RelativeLayout out = layout.findViewById(R.id.out);
        Button no = layout.findViewById(R.id.no);
        Button yes = layout.findViewById(R.id.yes);
        TextView text = layout.findViewById(R.id.text);
        // Explains that location is off and offers to open the settings.
        text.setText(context.getResources().getString(R.string.allow_location));

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                out.setVisibility(View.GONE);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                out.setVisibility(View.GONE);
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; on return onResume reads the provider flags
                // again and registers updates if one is now on.
                startActivity(callGPSSettingIntent);
                popupWindow.dismiss();
            }
        });

        // show the popup at the center location of a layout
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks before going online (1) or offline (0). "No", or a change the server refuses, puts the
     * switch back to the saved state; the listener then calls this again with the saved state,
     * which returns at once.
     */
    public void show_working_Alerts(final int status) {
        // Math.min maps online value 2 to 1, so a driver on an order counts as online: saved 2 and
        // status 1 returns at once, saved 2 and status 0 still asks.
        if (status == Math.min(SharedPrefManager.getInstance(context).getUser().getOnline(), 1)) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialoge_alert, null);
        final PopupWindow popupWindow = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        final RelativeLayout out = layout.findViewById(R.id.out);
        Button no = layout.findViewById(R.id.no);
        Button yes = layout.findViewById(R.id.yes);
        TextView text = layout.findViewById(R.id.text);
        // Status 1 asks to confirm going online; any other value asks to confirm going offline.
        if (status == 1) {
            text.setText(context.getResources().getString(R.string.sure_online));
        } else {
            text.setText(context.getResources().getString(R.string.sure_offline));
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is closed before change_status starts its request and spinner.
                change_status(status);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                out.setVisibility(View.GONE);
                update_status_bar(SharedPrefManager.getInstance(context).getUser().getOnline());
            }
        });
        // Shown centred over the fragment's root view, which must already be inflated.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends mandoob_id, status and lang. On success the user is saved with the new online value
     * and Firebase gets the new status; either way the status bar and the switch show the saved
     * state.
     */
    private void change_status(final int status) {
        if (connectionDetection.isConnected()) {
            // The spinner stays until one of the callbacks below hides it.
            progressBar.setVisibility(View.VISIBLE);
            Api_Service api_service = Config.getClient().create(Api_Service.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
            // Status travels as text, "0" or "1".
            jsonObject.addProperty("status", String.valueOf(status));
            jsonObject.addProperty("lang", lang);

            Call<Login_response> call = api_service.change_status(jsonObject);
            call.enqueue(new Callback<Login_response>() {
                @Override
                public void onResponse(Call<Login_response> call, Response<Login_response> response) {
                    Login_response login_response = response.body();
                    progressBar.setVisibility(View.GONE);
                    // Only success value 1 counts as accepted; a null body changes nothing and
                    // shows no message.
                    if (login_response != null && login_response.getSuccess() == 1) {
                        User_response.User user = SharedPrefManager.getInstance(context).getUser();
                        user.setOnline(status);
                        // Saves the user again so later reads of getOnline, here and in the
                        // location listener, see the new value.
                        SharedPrefManager.getInstance(context).userLogin(user);
                        Runnable myRunnable = new Runnable() {
                            public void run() {
                                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                                String id = SharedPrefManager.getInstance(context).getUser().getId();
                                java.util.Map<String, Object> childupate = new HashMap<>();
                                // Firebase gets the status as text, matching the value sent to the
                                // server.
                                childupate.put("driver_locations/" + id + "/status", String.valueOf(status));
                                mDatabase.updateChildren(childupate);
                            }
                        };
                        new Thread(myRunnable).start();
                    } else if (login_response != null) {
                        // A refusal shows the server's message; the saved state stays as it was.
                        Toast.makeText(context, login_response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Shown after every response, so the bar and switch follow the saved state
                    // whether or not the change went through.
                    update_status_bar(SharedPrefManager.getInstance(context).getUser().getOnline());
                }

                @Override
                public void onFailure(Call<Login_response> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    // A failed call leaves the saved state untouched and shows the error text.
                    update_status_bar(SharedPrefManager.getInstance(context).getUser().getOnline());
                }
            });
        } else {
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            // With no connection nothing is sent and the switch goes back to the saved state.
            update_status_bar(SharedPrefManager.getInstance(context).getUser().getOnline());
        }
    }

    /**
     * Position 1 shows the pickup address; any other value shows the destination, using the first
     * entry of each list.
     */
    public void Show_location_popup(int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.location_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        final RelativeLayout out = layout.findViewById(R.id.out);
        ImageView close = layout.findViewById(R.id.close);
        title_address = layout.findViewById(R.id.title);
        region = layout.findViewById(R.id.region);
        block = layout.findViewById(R.id.block);
        road = layout.findViewById(R.id.road);
        building = layout.findViewById(R.id.building);
        flat = layout.findViewById(R.id.flat);
        note = layout.findViewById(R.id.note);
        txt1 = layout.findViewById(R.id.txt1);
        txt2 = layout.findViewById(R.id.txt2);
        txt3 = layout.findViewById(R.id.txt3);
        txt4 = layout.findViewById(R.id.txt4);
        txt5 = layout.findViewById(R.id.txt5);
        txt6 = layout.findViewById(R.id.txt6);

        // Every label gets the screen's language font, which may be null for languages other than
        // "en" and "ar".
        title_address.setTypeface(typeface);
        region.setTypeface(typeface);
        block.setTypeface(typeface);
        road.setTypeface(typeface);
        building.setTypeface(typeface);
        flat.setTypeface(typeface);
        note.setTypeface(typeface);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        txt4.setTypeface(typeface);
        txt5.setTypeface(typeface);
        txt6.setTypeface(typeface);

        if (position == 1) {
            title_address.setText(context.getResources().getString(R.string.pick_up_location));
            region.setText(order.getPickup_info().get(0).getRegion_name());
            block.setText(order.getPickup_info().get(0).getBlock());
            road.setText(order.getPickup_info().get(0).getRoad());
            building.setText(order.getPickup_info().get(0).getBuilding());
            // The flat number row and its label txt5 are shown only for a non-null, non-empty
            // value; otherwise they keep their layout visibility.
            if (order.getPickup_info().get(0).getFlat_number() != null && !order.getPickup_info().get(0).getFlat_number().equals("")) {
                flat.setVisibility(View.VISIBLE);
                txt5.setVisibility(View.VISIBLE);
                flat.setText(order.getPickup_info().get(0).getFlat_number());
            }

            // The same rule holds for delivery instructions with label txt6.
            if (order.getPickup_info().get(0).getDelivery_instructions() != null && !order.getPickup_info().get(0).getDelivery_instructions().equals("")) {
                note.setVisibility(View.VISIBLE);
                txt6.setVisibility(View.VISIBLE);
                note.setText(order.getPickup_info().get(0).getDelivery_instructions());
            }
        } else {
            title_address.setText(context.getResources().getString(R.string.destination));
            region.setText(order.getDestinati_info().get(0).getRegion_name());
            block.setText(order.getDestinati_info().get(0).getBlock());
            road.setText(order.getDestinati_info().get(0).getRoad());
            building.setText(order.getDestinati_info().get(0).getBuilding());
            if (order.getDestinati_info().get(0).getFlat_number() != null && !order.getDestinati_info().get(0).getFlat_number().equals("")) {
                flat.setVisibility(View.VISIBLE);
                txt5.setVisibility(View.VISIBLE);
                flat.setText(order.getDestinati_info().get(0).getFlat_number());
            }

            if (order.getDestinati_info().get(0).getDelivery_instructions() != null && !order.getDestinati_info().get(0).getDelivery_instructions().equals("")) {
                note.setVisibility(View.VISIBLE);
                txt6.setVisibility(View.VISIBLE);
                note.setText(order.getDestinati_info().get(0).getDelivery_instructions());
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Tapping the dimmed area around the card closes the popup as well as the close icon does.
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        // Opened over the fragment's root view, centred.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);


    }

    /**
     * This asks the Directions API for a route from the start point to the end point and draws the
     * first route as a red polyline. The request runs on the library's own thread, and the route
     * is drawn on the main thread when the answer comes. Points are passed as "lat,lng" text, so
     * 26.2 and 50.5 become "26.2,50.5". A failed request is logged and draws nothing, but zoom
     * controls are still switched on.
     */
    private void draw_route(double startlatti, double startlongi, double endlatti, double endlongi, String mode) {

        // Filled on the Directions library's callback thread and read on the main thread only
        // after filling ends.
        List<LatLng> path = new ArrayList();


        // A new GeoApiContext is built for each call and shut down in every outcome below: result,
        // failure or an exception when setting the callback.
        GeoApiContext geoApiContext = new GeoApiContext.Builder().apiKey("YOUR_API_KEY").build();
        // The mode argument plays no part in the request.
        DirectionsApiRequest req = DirectionsApi.getDirections(geoApiContext, startlatti + "," + startlongi, endlatti + "," + endlongi);
        try {
            req.setCallback(new PendingResult.Callback<DirectionsResult>() {
                @Override
                public void onResult(DirectionsResult res) {
                    geoApiContext.shutdown();
                    // An answer with no routes leaves path empty, so nothing is drawn.
                    if (res.routes != null && res.routes.length > 0) {
                        DirectionsRoute route = res.routes[0];
                        if (route.legs != null) {
                            for (int i = 0; i < route.legs.length; i++) {
                                DirectionsLeg leg = route.legs[i];
                                if (leg.steps != null) {
                                    for (int j = 0; j < leg.steps.length; j++) {
                                        DirectionsStep step = leg.steps[j];
                                        // A step with sub-steps adds the points of its sub-steps
                                        // instead of its own polyline; a step without them adds
                                        // its own points.
                                        if (step.steps != null && step.steps.length > 0) {
                                            for (int k = 0; k < step.steps.length; k++) {
                                                DirectionsStep step1 = step.steps[k];
                                                EncodedPolyline points1 = step1.polyline;
                                                if (points1 != null) {
                                                    //Decode polyline and add points to list of route coordinates
                                                    List<com.google.maps.model.LatLng> coords1 = points1.decodePath();
                                                    for (com.google.maps.model.LatLng coord1 : coords1) {
                                                        // Converts the Directions library's LatLng into the
                                                        // map's LatLng type, one point at a time, in route
                                                        // order.
                                                        path.add(new LatLng(coord1.lat, coord1.lng));
                                                    }
                                                }
                                            }
                                        } else {
                                            EncodedPolyline points = step.polyline;
                                            if (points != null) {
                                                //Decode polyline and add points to list of route coordinates
                                                List<com.google.maps.model.LatLng> coords = points.decodePath();
                                                for (com.google.maps.model.LatLng coord : coords) {
                                                    path.add(new LatLng(coord.lat, coord.lng));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // addPolyline has to run on the main thread, so drawing is posted there
                    // through the activity.
                    activity1.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an empty path no polyline is added, so an empty directions
                            // result draws nothing.
                            if (path.size() > 0) {
                                // A 10 pixel red line through every decoded point.
                                PolylineOptions opts = new PolylineOptions().addAll(path).color(Color.RED).width(10);
                                googleMap.addPolyline(opts);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable ex) {
                    geoApiContext.shutdown();
                    Log.e("Maps fragment", "No route: " + ex);
                }
            });
        } catch (Exception ex) {
            geoApiContext.shutdown();
            Log.e("Maps fragment", "No route: " + ex);
        }

        // Runs at once, before any answer arrives, so zoom controls turn on on each call whatever
        // the route outcome.
        googleMap.getUiSettings().setZoomControlsEnabled(true);


    }

    public static void update_status_bar(int online) {/** status 1 for online, 0 for offline and 2 while handling an order ***/
        // Online: grey text on a clear bar, switch shown and checked; setChecked here may fire the
        // switch listener.
        if (online == 1) {
            status_txt.setTextColor(Color.parseColor("#4a4a4a"));
            status_bar.setBackgroundColor((Color.TRANSPARENT));
            status_txt.setText(context.getResources().getString(R.string.youareonline));
            stop_switch.setChecked(true);
            stop_switch.setVisibility(View.VISIBLE);
        }

        // Offline: red text on a clear bar, switch shown and unchecked.
        if (online == 0) {
            status_txt.setTextColor(Color.parseColor("#ff001e"));
            status_bar.setBackgroundColor((Color.TRANSPARENT));
            status_txt.setText(context.getResources().getString(R.string.youareoffline));
            stop_switch.setChecked(false);
            stop_switch.setVisibility(View.VISIBLE);
        }

        // On an order the text follows the saved order's status: "1" means heading to pickup, "2"
        // heading to delivery; with no saved order or another status, the bar colour and text are
        // left as they were.
        if (online == 2) {
            // Reads the saved order from SharedPrefManager, not the fragment's order field, since
            // this method is static.
            if ((SharedPrefManager.getInstance(context).get_Order_Gson() != null)) { if (SharedPrefManager.getInstance(context).get_Order_Gson().getStatus().equals("1")) {
                status_bar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                status_txt.setText(context.getResources().getString(R.string.onWaytopickup));
            }
            }
            if ((SharedPrefManager.getInstance(context).get_Order_Gson() != null)) { if (SharedPrefManager.getInstance(context).get_Order_Gson().getStatus().equals("2")) {
                status_bar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                status_txt.setText(context.getResources().getString(R.string.onWaytodeliver));
            }
            }
            // Hiding the switch leaves no way to go offline while handling an order; values other
            // than 0, 1 and 2 change nothing at all.
            stop_switch.setVisibility(View.INVISIBLE);
            status_txt.setTextColor(Color.WHITE);
        }
    }

    /**
     * Sends order_id, client_id, mandoob_id and lang. Only success value 1 finishes the order
     * locally: it hides the action panel, clears every marker and polyline, sets the user back to
     * online 1, forgets the saved order, sets has_order to 0 in Firebase and opens Add_Rate for
     * the client.
     */
    private void confirm_deliver() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service api_service = Config.getClient().create(Api_Service.class);
            JsonObject jsonObject = new JsonObject();
            // The delivery request names the order, its client and this driver, plus the screen
            // language.
            jsonObject.addProperty("order_id", order.getId());
            jsonObject.addProperty("client_id", order.getClient_id());
            jsonObject.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
            jsonObject.addProperty("lang", lang);

            Call<Orders_Response> call = api_service.drived_order(jsonObject);
            call.enqueue(new Callback<Orders_Response>() {
                @Override
                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                    Orders_Response orders_response = response.body();


                    progressBar.setVisibility(View.GONE);
                    // A null body or a success value other than 1 only hides the spinner; the
                    // order stays in status "2" and the button can be tapped again.
                    if (orders_response != null) {

                        if (orders_response.getSuccess() == 1) {
                            rel.setVisibility(View.GONE);
                            // Removes the route and markers that the location listener keeps
                            // adding.
                            googleMap.clear();
                            User_response.User user = SharedPrefManager.getInstance(context).getUser();
                            // The driver returns to plain online, so the switch becomes usable
                            // again.
                            user.setOnline(1);
                            SharedPrefManager.getInstance(context).userLogin(user);
                            Runnable myRunnable = new Runnable() {
                                public void run() {

                                    /** Clearing the order flag in firebase **/
                                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                                    String id = SharedPrefManager.getInstance(context).getUser().getId(); /**getting user id from local storage**/
                                    java.util.Map<String, Object> childupate = new HashMap<>(); // to update firebase
                                    childupate.put("driver_locations/" + id + "/has_order", 0);
                                    // Clears the order flag under driver_locations/<user id> in
                                    // one update.
                                    mDatabase.updateChildren(childupate); // updating firebase


                                }
                            };
                            new Thread(myRunnable).start();
                            // Sets the online look by hand, as update_status_bar(1) would, without
                            // calling setChecked on the switch.
                            status_txt.setText(context.getResources().getString(R.string.youareonline));
                            stop_switch.setVisibility(View.VISIBLE);
                            status_txt.setTextColor(Color.parseColor("#4a4a4a"));
                            status_bar.setBackgroundColor(Color.TRANSPARENT);
                            // The driver now rates the client; back from there, the map shows no
                            // order actions.
                            order.setStatus("3");
                            SharedPrefManager.getInstance(context).save_gson(null);
                            fragmentManager.beginTransaction().replace(R.id.container, Add_Rate.newInstance(order)).addToBackStack("xyz").commit();
                        }

                    }
                }

                @Override
                public void onFailure(Call<Orders_Response> call, Throwable t) {
                    // A failed call changes no state; the order and buttons stay as they were for
                    // another try.
                    progressBar.setVisibility(View.GONE);

                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no connection nothing is sent and only a toast is shown.
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, the order moves to status "2" in memory and in SharedPrefManager, so a
     * re-created map still shows the delivery step. A null body or a success value other than 1
     * only hides the spinner.
     */
    private void confirm_pickup() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service api_service = Config.getClient().create(Api_Service.class);
            JsonObject jsonObject = new JsonObject();
            // Same request body as delivery, sent to the pickup endpoint.
            jsonObject.addProperty("order_id", order.getId());
            jsonObject.addProperty("client_id", order.getClient_id());
            jsonObject.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
            jsonObject.addProperty("lang", lang);

            Call<Orders_Response> call = api_service.picked_up(jsonObject);
            call.enqueue(new Callback<Orders_Response>() {
                @Override
                public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                    Orders_Response orders_response = response.body();


                    progressBar.setVisibility(View.GONE);
                    if (orders_response != null) {

                        if (orders_response.getSuccess() == 1) {
                            order.setStatus("2");
                            SharedPrefManager.getInstance(context).save_gson(order);
                            continu.setText(context.getResources().getString(R.string.deliverOrder));
                            // Text changes to heading-to-delivery; the bar colour is left as it
                            // was.
                            status_txt.setText(context.getResources().getString(R.string.onWaytodeliver));
                            // The switch is removed from layout, GONE rather than the INVISIBLE
                            // used by update_status_bar, so the status text may shift.
                            stop_switch.setVisibility(View.GONE);

                            Runnable myRunnable = new Runnable() {
                                public void run() {

                                    /** Writing destination to firebase **/
                                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                                    String id = SharedPrefManager.getInstance(context).getUser().getId(); /**getting user id from local storage**/
                                    java.util.Map<String, Object> childupate = new HashMap<>(); // to update firebase
                                    // Destination coordinates go to Firebase as the text values
                                    // stored in the order, from its first destination entry.
                                    childupate.put("driver_locations/" + id + "/destination_lat", order.getDestinati_info().get(0).getLat());
                                    childupate.put("driver_locations/" + id + "/destination_long", order.getDestinati_info().get(0).getLang());

                                    mDatabase.updateChildren(childupate); // updating firebase


                                }
                            };
                            new Thread(myRunnable).start();
                            // Rewires the button for delivery, since the status "2" branch of
                            // onCreateView ran only when the view was built; the dialog matches
                            // that branch.
                            continu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                                    View layout = inflater.inflate(R.layout.dialoge_alert, null);
                                    final PopupWindow popupWindow = new PopupWindow(
                                            layout,
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                                    popupWindow.setFocusable(true);
                                    final RelativeLayout out = layout.findViewById(R.id.out);
                                    Button no = layout.findViewById(R.id.no);
                                    Button yes = layout.findViewById(R.id.yes);
                                    TextView text = layout.findViewById(R.id.text);
                                    text.setText(context.getResources().getString(R.string.deliver_confirm));
                                    yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                            // Confirming calls confirm_deliver with the order now
                                            // in status "2".
                                            confirm_deliver();

                                        }
                                    });

                                    no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                            out.setVisibility(View.GONE);

                                        }
                                    });

                                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                                }
                            });
                        }

                    }
                }

                @Override
                public void onFailure(Call<Orders_Response> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);

                    // A failed call changes no state, so the order stays in status "1" and pickup
                    // can be tried again.
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

}
