/*
 * Lists the signed-in client's saved addresses and acts on taps. onCreate reads the optional mode
 * arguments. onCreateView runs init, sends the add button to Pick_location, and loads the list
 * when online. The adapter gets this fragment, so it can reach the public pick, edit and delete
 * methods. The fetch and the delete share places_callback, which rebuilds the adapter from the
 * returned places. After a delete, the screen therefore shows the server's remaining list without
 * a second request. Every navigation replaces R.id.container and is pushed on the back stack, so
 * Back returns here.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.velleren.user.mandobak.adapters.Address_Adapter;
import com.velleren.user.mandobak.beans.Address_Response;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client's saved addresses. With "AddPickUp" "1" a tapped address becomes the order's pickup,
 * with "2" its destination; each row can also be edited or deleted.
 */
public class My_address extends Fragment {
    View view;
    AppCompatActivity activity1;
    Context context;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    TextView title, message;
    ImageView menu, back;
    String lang;
    Typeface typeface;
    ConnectionDetection connectionDetection;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Button add;
    /**
     * add_pick_up is "1", "2" or null. pick_up_address holds the id of the pickup already chosen,
     * which is forwarded when the destination is picked.
     */
    String add_pick_up, pick_up_address;

    public My_address() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both fields stay null, and pick ignores taps.
        if (getArguments() != null) {
            add_pick_up = getArguments().getString("AddPickUp");
            pick_up_address = getArguments().getString("pick_up_address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_address, container, false);
        init();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick_location treats "add" as neither pickup nor dest, so after saving it defers
                // to Add_Address's own saved handling.
                fragmentManager.beginTransaction().replace(R.id.container, Pick_location.newInstance("add")).addToBackStack("xyz").commit();
            }
        });
        // Offline, nothing is loaded and the empty message keeps its layout visibility.
        if (connectionDetection.isConnected()) {
            get_Address();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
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
        title.setText(context.getResources().getString(R.string.my_addresses));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" set a typeface; any other code leaves it null, which means the
        // default font.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        message = view.findViewById(R.id.message);
        message.setTypeface(typeface);
        progressBar = view.findViewById(R.id.progressBar);
        add = view.findViewById(R.id.add);
    }

    void get_Address() {
        progressBar.setVisibility(View.VISIBLE);
        // The user id comes from the stored user, so a null getUser would throw here.
        Config.getClient().create(Api_Service.class).get_Address(SharedPrefManager.getInstance(context).getUser().getId(), lang)
                .enqueue(places_callback());
    }

    /**
     * Called by Address_Adapter when a row is tapped. Outside the order flow a tap does nothing.
     */
    public void pick(Address_Response.Address_Model address) {
        Fragment next;
        Bundle bundle = new Bundle();
        // The literal comes first, so a null add_pick_up falls to the else branch instead of
        // throwing. Example: with mode "2" and pick_up_address "7", tapping address "12" opens
        // AddOrderDetails with pick_up_address "7" and des_address "12".
        if ("1".equals(add_pick_up)) {
            next = new AddPickUpAddress();
            bundle.putString("pick_up_address", address.getId());
        } else if ("2".equals(add_pick_up)) {
            next = new AddOrderDetails();
            bundle.putString("pick_up_address", pick_up_address);
            bundle.putString("des_address", address.getId());
        } else {
            return;
        }
        // The arguments are attached before the commit so the next fragment can read them in its
        // onCreate.
        next.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.container, next).addToBackStack("xyz").commit();
    }

    public void edit(Address_Response.Address_Model address) {
        // The edit form receives the tapped model through Add_Address.newInstance.
        fragmentManager.beginTransaction().replace(R.id.container, Add_Address.newInstance(address)).addToBackStack("xyz").commit();
    }

    public void delete(Address_Response.Address_Model address) {
        // The delete runs at once with no confirmation. Offline, the tap only shows a toast.
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Config.getClient().create(Api_Service.class).deleteAddress(SharedPrefManager.getInstance(context).getUser().getId(),
                    address.getId(), lang).enqueue(places_callback());
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both the list and the delete reply carry the client's (remaining) places.
     */
    private Callback<Address_Response> places_callback() {
        return new Callback<Address_Response>() {
            @Override
            public void onResponse(Call<Address_Response> call, Response<Address_Response> response) {
                progressBar.setVisibility(View.GONE);
                Address_Response bean = response.body();
                if (bean != null && bean.getSuccess() == 1) {
                    // A null places list is treated as empty, so size() below cannot throw and the
                    // empty message appears.
                    ArrayList<Address_Response.Address_Model> places = bean.getPlaces() != null ? bean.getPlaces() : new ArrayList<Address_Response.Address_Model>();
                    // A new adapter is built on every reply, so the old rows are replaced entirely
                    // rather than merged.
                    recyclerView.setAdapter(new Address_Adapter(context, places, My_address.this));
                    // INVISIBLE hides the message but keeps its space in the layout.
                    message.setVisibility(places.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                } else if (bean != null) {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Address_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // On failure the empty message is shown even if rows from an earlier reply are
                // still in the recycler.
                message.setVisibility(View.VISIBLE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
