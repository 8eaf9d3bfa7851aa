/*
 * Screen for choosing an address, used for both the pickup and the destination step. A
 * pick_up_address argument means the pickup is already chosen. In that case the prompt changes to
 * the destination text, and both buttons pass the pickup along; otherwise both buttons start the
 * pickup step. new_order opens Pick_location to choose a new address, and saved opens My_address
 * to choose a stored one. A five-dot indicator marks this as the second step.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

public class AddPickUpAddress extends Fragment {


    ImageView menu,back;
    AppCompatActivity activity1;
    FragmentManager fragmentManager;
    ImageView[] dots;
    LinearLayout linearLayout;
    Context context;
    Toolbar toolbar;
    Button new_order;
    Button saved;
    View view ;
    TextView title,txt4;
    String lang;
    Typeface typeface ;
    ConnectionDetection connectionDetection ;
    String pick_up_address;

    public AddPickUpAddress() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_add_pickup_address, container, false);
        init();
        // txt4 is found before the arguments are read so the prompt can be switched below.
        txt4 =  view.findViewById(R.id.txt4);
        if (getArguments()!=null)
        {
            pick_up_address = getArguments().getString("pick_up_address");
            // A known pickup address means this screen is now asking for the destination, so the
            // prompt changes to the enter_des string.
            if (pick_up_address!=null) {
                txt4.setText(activity1.getResources().getString(R.string.enter_des));
            }
        }
        new_order=view.findViewById(R.id.new_order);
        saved= view.findViewById(R.id.saved);
        linearLayout=view.findViewById(R.id.dotslayout);
        // Index 1 makes the second of five dots active.
        createDots(1);
        new_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (pick_up_address!=null)
                {
                    // Destination branch: the bundle passed to setArguments becomes the fragment's
                    // arguments, replacing any that newInstance set. It therefore carries both the
                    // pickup address and type "dest".
                    Fragment pick_location = Pick_location.newInstance("dest");
                    Bundle bundle = new Bundle();
                    bundle.putString("pick_up_address", pick_up_address);
                    bundle.putString("type", "dest");
                    pick_location.setArguments(bundle);
                    // replace removes this fragment from the container; the back stack entry
                    // brings it back on back press.
                    fragmentManager.beginTransaction().replace(R.id.container, pick_location).addToBackStack("xyz").commit();
                }
                else
                {
                    // Pickup branch: add leaves this fragment under Pick_location, and no pickup
                    // address is passed because none exists yet.
                    Pick_location pick_location = Pick_location.newInstance("pickup");
                    fragmentManager.beginTransaction().add(R.id.container, pick_location).addToBackStack("xyz").commit();
                }

            }
        });
        saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (pick_up_address!=null)
                {
                    // With a pickup address known, My_address gets the AddPickUp flag "2" together
                    // with that address.
                    Fragment myAddress = new My_address();
                    Bundle bundle = new Bundle();
                    bundle.putString("AddPickUp", "2");
                    bundle.putString("pick_up_address", pick_up_address);
                    myAddress.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.container, myAddress).addToBackStack("xyz").commit();
                }
                else
                {
                    // With no pickup address, My_address gets the AddPickUp flag "1" and no
                    // address.
                    Fragment myAddress = new My_address();
                    Bundle bundle = new Bundle();
                    bundle.putString("AddPickUp", "1");
                    myAddress.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.container, myAddress).addToBackStack("xyz").commit();
                }
            }
        });

        return view;
    }

    private void init()
    {
        // The cast requires the host to be an AppCompatActivity; the toolbar lookups below also
        // expect the activity layout to contain R.id.toolbar.
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title =  toolbar.findViewById(R.id.toolbar_title1);
        menu =  toolbar.findViewById(R.id.menu);
        back =  toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.app_name));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" choose a font; any other code leaves typeface null, which setTypeface
        // treats as the default font.
        if (lang.equals("en"))
        {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar"))
        {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
    }

    /**
     * Clears and redraws all five dots on every call, so repeated calls do not add duplicates.
     * Margins are 8 pixels on each side.
     */
    private void createDots(int current_index) {
        if (linearLayout!=null) {
            linearLayout.removeAllViews();
            dots = new ImageView[5];

            for (int i = 0; i < 5; i++) {
                dots[i] = new ImageView(activity1);
                if (i == current_index) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(activity1, R.drawable.dot_shape));
                } else {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(activity1, R.drawable.inactive_dots));
                }
                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8, 0, 8, 0);
                linearLayout.addView(dots[i], layoutParams);

            }
        }
    }

}
