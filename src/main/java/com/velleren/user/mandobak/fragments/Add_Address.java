/*
 * A form for adding a new address or editing an existing one. onCreate reads the optional
 * "address" argument, and its presence puts the screen in edit mode. onCreateView inflates
 * layout(), wires the views and toolbar in init(), pre-fills the fields when editing and starts
 * loading the regions into the list. Save checks the input, then calls edit_address or
 * add_address. Both share address_callback, which hides the progress bar, enables save again and,
 * on success, passes the saved id to saved(). layout() and saved() are package-private, so a
 * subclass in this package can change the layout and what happens after a save.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.velleren.user.mandobak.adapters.Region_Adapter;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.Region_Model;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The address form: a region from get-regions.php, then block, road, building, flat and delivery
 * notes. With an "address" argument it edits that address; otherwise it adds a new one at lat/lng.
 */
public class Add_Address extends Fragment {
    /**
     * Filled only in onCreateView; init reads the views from it.
     */
    View view;
    AppCompatActivity activity1;
    Context context;
    /**
     * Taken from the host activity in init; saved() pops its back stack.
     */
    FragmentManager fragmentManager;
    Toolbar toolbar;
    TextView title;
    ImageView menu, back;
    String lang;
    Typeface typeface;
    /**
     * Checked before each request; when there is no connection the screen shows a toast and sends
     * nothing.
     */
    ConnectionDetection connectionDetection;
    RecyclerView recyclerView;
    TextView region;
    EditText block, road, building, flat, notes;
    Button save;
    ProgressBar progressBar;
    /**
     * Null until a region row is tapped. Add mode requires a region; edit mode can keep the old
     * one.
     */
    Region_Model.Region_class region_model;
    /**
     * When not null the screen is in edit mode, and edit_address changes this same object before
     * sending it.
     */
    Address_Response.Address_Model address;
    /**
     * lat and lng are strings. Only the edit-mode pre-fill sets them in this class, and save
     * refuses to continue while lat is null.
     */
    String lat, lng;

    public Add_Address() {
        // Required empty public constructor
    }

    public static Add_Address newInstance(Address_Response.Address_Model address) {
        Add_Address fragment = new Add_Address();
        Bundle bundle = new Bundle();
        // Address_Model is Serializable, so it fits in the Bundle. A null address gives a null
        // argument, which leaves the screen in add mode.
        bundle.putSerializable("address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments and so also opens in add
        // mode.
        if (getArguments() != null) {
            address = (Address_Response.Address_Model) getArguments().getSerializable("address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() must come after inflation, because it looks up the form's views in view.
        view = inflater.inflate(layout(), container, false);
        init();
        // Edit mode: the fields show the stored values. The stored coordinates are copied into lat
        // and lng, so the check on save passes when the address has a latitude.
        if (address != null) {
            region.setText(address.getRegion_name());
            block.setText(address.getBlock());
            road.setText(address.getRoad());
            building.setText(address.getBuilding());
            flat.setText(address.getFlat_number());
            notes.setText(address.getDelivery_instructions());
            lat = address.getLat();
            lng = address.getLang();
        }
        // The regions are requested each time the view is created.
        get_regions();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode needs a tapped region; edit mode may keep the old one. Both need lat.
                // Example: edit mode with no new region and lat "26.2" gives region_model null,
                // address set and lat not null, so edit_address runs. Block, road and the other
                // fields are not checked and may be sent empty.
                if ((region_model == null && address == null) || lat == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.complete_data), Toast.LENGTH_SHORT).show();
                } else if (address != null) {
                    edit_address();
                } else {
                    add_address();
                }
            }
        });
        return view;
    }

    /**
     * Package-private so that a subclass can show a different layout with the same view ids.
     */
    int layout() {
        return R.layout.fragment_add_address;
    }

    private void init() {
        // The host must be an AppCompatActivity whose layout holds R.id.toolbar with
        // toolbar_title1, menu and back views inside it.
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.add_address));
        back.setVisibility(View.VISIBLE);
        // The toolbar becomes the activity's action bar again each time this view is built.
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font; any other language leaves typeface null.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        recyclerView = view.findViewById(R.id.recycler);
        region = view.findViewById(R.id.region);
        block = view.findViewById(R.id.block);
        road = view.findViewById(R.id.road);
        building = view.findViewById(R.id.building);
        flat = view.findViewById(R.id.flat);
        notes = view.findViewById(R.id.notes);
        save = view.findViewById(R.id.save);
        progressBar = view.findViewById(R.id.progressBar);
        region.setTypeface(typeface);
    }

    /**
     * Called by Region_Adapter when a region row is tapped.
     */
    public void pick_region(Region_Model.Region_class region_class) {
        // Only records the choice and shows its name; edit mode copies the name into the address
        // when saving.
        region_model = region_class;
        region.setText(region_class.getName());
    }

    /**
     * After a save: back to the screen that opened the form. Pick_location hands the id on instead.
     */
    void saved(String id) {
        // The new id is not used here; the screen only pops back.
        fragmentManager.popBackStack();
    }

    void get_regions() {
        if (connectionDetection.isConnected()) {
            // The stored language is sent so that region names come back in that language.
            Config.getClient().create(Api_Service.class).get_regions(lang).enqueue(new Callback<Region_Model>() {
                @Override
                public void onResponse(Call<Region_Model> call, Response<Region_Model> response) {
                    Region_Model bean = response.body();
                    // A null body, a success other than 1 or a missing list leaves the list empty
                    // and shows no message.
                    if (bean != null && bean.getSuccess() == 1 && bean.getRegions() != null) {
                        // The adapter gets this fragment so that taps on its rows reach
                        // pick_region.
                        Region_Adapter adapter = new Region_Adapter(activity1, bean.getRegions(), Add_Address.this);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Call<Region_Model> call, Throwable t) {
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    void add_address() {
        if (connectionDetection.isConnected()) {
            // The progress bar is shown and save is disabled until address_callback answers, so
            // repeated taps send no duplicate request.
            progressBar.setVisibility(View.VISIBLE);
            save.setEnabled(false);
            JsonObject jo = new JsonObject();
            // The client id comes from the stored logged-in user.
            jo.addProperty("client_id", SharedPrefManager.getInstance(context).getUser().getId());
            // Safe from the null check on save: in add mode region_model is always set before this
            // runs.
            jo.addProperty("region_id", region_model.getId());
            jo.addProperty("block", block.getText().toString());
            jo.addProperty("road", road.getText().toString());
            jo.addProperty("building", building.getText().toString());
            jo.addProperty("flat_number", flat.getText().toString());
            jo.addProperty("delivery_instructions", notes.getText().toString());
            jo.addProperty("lat", lat);
            // As in an address, "lang" is the longitude; the language goes under "language".
            jo.addProperty("lang", lng);
            jo.addProperty("language", lang);
            Config.getClient().create(Api_Service.class).add_address(jo).enqueue(address_callback());
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edit mode sends the Address_Model itself, so its field names become the request keys.
     */
    void edit_address() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            save.setEnabled(false);
            // The region name changes only if a new region was tapped; otherwise the stored name
            // is kept.
            if (region_model != null) {
                address.setRegion_name(region_model.getName());
            }
            // These setters change the argument object before the request is sent, so the changes
            // stay on it even if the request fails.
            address.setClient_id(SharedPrefManager.getInstance(context).getUser().getId());
            address.setBlock(block.getText().toString());
            address.setRoad(road.getText().toString());
            address.setBuilding(building.getText().toString());
            address.setFlat_number(flat.getText().toString());
            address.setDelivery_instructions(notes.getText().toString());
            // lat and lang are not touched, so the address keeps the coordinates it came with.
            Config.getClient().create(Api_Service.class).edit_Address(address).enqueue(address_callback());
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The add and edit replies have one shape: the saved address, with its id.
     */
    private Callback<Address_Response> address_callback() {
        return new Callback<Address_Response>() {
            @Override
            public void onResponse(Call<Address_Response> call, Response<Address_Response> response) {
                // Both the reply and the failure path hide the progress bar and enable save again,
                // so the user can retry.
                progressBar.setVisibility(View.GONE);
                save.setEnabled(true);
                Address_Response bean = response.body();
                // Success means success is 1 and an address came back; only then does the screen
                // leave.
                if (bean != null && bean.getSuccess() == 1 && bean.getAddress() != null) {
                    saved(bean.getAddress().getId());
                } else if (bean != null) {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Address_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                save.setEnabled(true);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
