/*
 * Shows the distance and cost for a trip between a pickup and a destination address, then opens
 * the order-completion screen. onCreateView reads both addresses from the arguments, draws a
 * five-dot step indicator with the third dot active, and calls calculateDistance. That method
 * sends the stored user id, the language and both addresses to the server. Its asynchronous
 * callback writes an English or Arabic sentence into the charge view. The new_order button passes
 * the same two addresses on to Complete_Order.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.DistanceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddOrderDetails extends Fragment {

    ImageView menu,back;
    AppCompatActivity activity1;
    FragmentManager fragmentManager;
    ImageView[] dots;
    LinearLayout linearLayout;
    Context context;
    Toolbar toolbar;
    Button new_order;
    View view ;
    TextView title,charge;
    String lang;
    Typeface typeface ;
    ConnectionDetection connectionDetection ;
    String pick_up_address,des_address ;
    public AddOrderDetails() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_add_order_detais, container, false);
        // init sets activity1 and lang, which calculateDistance and createDots use, so it must
        // come before them.
        init();
        // With no arguments, both addresses stay null, are still sent to the server and are passed
        // on to Complete_Order.
        if (getArguments()!=null) {
            des_address = getArguments().getString("des_address");
            pick_up_address = getArguments().getString("pick_up_address");
            Log.d("location", des_address+"   "+pick_up_address);
        }
        new_order=view.findViewById(R.id.new_order);
        linearLayout=view.findViewById(R.id.dotslayout);
        charge=view.findViewById(R.id.charge);
        // Index 2 makes the third of five dots active: dots 0 and 1 inactive, dot 2 active, dots 3
        // and 4 inactive.
        createDots(2);
        // This has to follow the argument read and the charge lookup, because the request sends
        // the addresses and the callback writes to charge.
        calculateDistance();
        new_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // add keeps this fragment under Complete_Order in the container, so pressing back
                // returns here with the charge text still shown.
                Complete_Order complete_order = Complete_Order.newInstance(pick_up_address,des_address);
                fragmentManager.beginTransaction().add(R.id.container, complete_order).addToBackStack("xyz").commit();

            }
        });

        return view;
    }

    private void init()
    {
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
     * Rebuilds the indicator from scratch: removeAllViews stops repeated calls from stacking dots.
     * There are always five dots, so an index outside 0 to 4 leaves all of them inactive. The
     * margins of 8 are in pixels, not dp.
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
    void calculateDistance()
    {
        // Needs a user stored in SharedPrefManager, since the id is read from getUser().
        Call<DistanceResponse> call = Config.getClient().create(Api_Service.class).calculateDistance(SharedPrefManager.getInstance(activity1).getUser().getId()
                ,lang,pick_up_address,des_address);
        call.enqueue(new Callback<DistanceResponse>()
        {
            @Override
            public void onResponse(Call<DistanceResponse> call, Response<DistanceResponse> response)
            {
                DistanceResponse distance = response.body();
                if (distance!=null)
                {
                    // The language is read again from preferences: "en" gives the English
                    // sentence, any other value the Arabic one. For example, distance "12.5" and
                    // cost "3" give "The Total distance for your order is 12.5 KM and the total
                    // cost is 3 BHD".
                    if (distance.getSuccess()==1)
                    { if (SharedPrefManager.getInstance(activity1).getLang().equals("en"))
                        charge.setText("The Total distance for your order is "+distance.getDistance()+
                                " KM"+" and the total cost is "+distance.getCharge_cost()+" "+ "BHD");
                    else
                        charge.setText("المسافة الكلية لطلبك هي "+distance.getDistance()+" كم"+" و التكلفة الكلية هي  "+ distance.getCharge_cost()+
                                " "+"BHD");
                    }


                }
            }
            @Override
            public void onFailure(Call<DistanceResponse> call, Throwable t)
            {
                // The toast shows the throwable's own message, not a localized string.
                Toast.makeText(context,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

    }
}
