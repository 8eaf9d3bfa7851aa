/*
 * Shows the home screen: it inflates fragment_home, then retitles and restyles the toolbar that
 * belongs to the host activity, and draws a row of five page dots with the first one marked
 * active. It also wires the new-order button. That button checks the stored login state through
 * SharedPrefManager. A logged-in user gets AddPickUpAddress swapped into the activity's container,
 * and anyone else is sent to Login_Activity.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.velleren.user.mandobak.activities.Login_Activity;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {
    View view;
    Context context;
    AppCompatActivity activity1;
    Toolbar toolbar;
    Typeface typeface;
    TextView title;
    ImageView menu, back;
    String lang;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    Button new_order;
    ImageView[] dots;
    LinearLayout linearLayout;


    public HomeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // init has to run first, because createDots and the click handler below use activity1 and
        // fragmentManager, which init assigns.
        init();
        new_order=view.findViewById(R.id.new_order);
        linearLayout=view.findViewById(R.id.dotslayout);
        // Position 0 makes the first of the five dots active, and this class never calls
        // createDots again, so the row stays on the first dot.
        createDots(0);
        new_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getInstance(activity1).isLoggedIn()) {
                    AddPickUpAddress addPickUpAddress = new AddPickUpAddress();
                    // addToBackStack lets the back button return from the address screen to this
                    // one.
                    fragmentManager.beginTransaction().replace(R.id.container, addPickUpAddress).addToBackStack("").commit();
                }
                else{
                    Intent intent = new Intent(activity1, Login_Activity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();

        // toolbar
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.app_name));
        back.setVisibility(View.VISIBLE);

        activity1.setSupportActionBar(toolbar);

        lang = SharedPrefManager.getInstance(activity1).getLang();
        // The font is picked by the stored language; for any other value typeface keeps its
        // earlier value, which is null the first time, and setTypeface then receives null.
        if (lang.equals("en")) {

            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {

            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);




    }
    /**
     * Rebuilds the dot row from scratch: it clears linearLayout and adds five new ImageViews,
     * drawing the one at current_position with dot_shape and the rest with inactive_dots, each
     * with 8 pixel left and right margins. A position outside 0 to 4 leaves all five inactive, and
     * if dotslayout is missing nothing happens.
     */
    private void createDots(int current_position) {
        if (linearLayout != null) {
            linearLayout.removeAllViews();

            dots=new ImageView[5];
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(activity1);
                if (i == current_position)
                    dots[i].setImageDrawable(ContextCompat.getDrawable(activity1, R.drawable.dot_shape));
                else
                    dots[i].setImageDrawable(ContextCompat.getDrawable(activity1, R.drawable.inactive_dots));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8, 0, 8, 0);
                linearLayout.addView(dots[i], layoutParams);
            }
        }
    }


}
