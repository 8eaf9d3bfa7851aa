/*
 * Shows the customer-support menu. It has three rows, and each opens another screen in
 * R.id.container. The orders and address rows both open Suggestions with a "type" argument of "1"
 * or "2", and the about row opens CommonQuestions. Each transaction is added to the back stack, so
 * back returns to this menu. init sets up the shared toolbar and reads the language, and
 * onCreateView then uses that language to orient the row arrows.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

public class ClientSupport extends Fragment {

    View view;
    AppCompatActivity activity1;
    String lang;
    Typeface typeface;
    Context context;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    TextView title;
    ImageView menu,back,back1,back2,back3;

    RelativeLayout orders_rel,address_rel,about_rel;

    public ClientSupport() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_client_support, container, false);
        // This must run first, because lang, read just below, is only set inside init.
        init();

        back1=view.findViewById(R.id.back1);
        back2=view.findViewById(R.id.back2);
        back3=view.findViewById(R.id.back3);
        orders_rel=view.findViewById(R.id.orders_rel);
        address_rel=view.findViewById(R.id.address_rel);
        about_rel=view.findViewById(R.id.about_rel);
        // The row arrows get opposite rotations: 90 degrees for Arabic and -90 for any other
        // language, so they face the layout direction.
        if (lang.equals("ar")) {
            back1.setRotation(90);
            back2.setRotation(90);
            back3.setRotation(90);

        } else {
            back1.setRotation(-90);
            back2.setRotation(-90);
            back3.setRotation(-90);

        }

        orders_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Suggestions suggestions=new Suggestions();
                Bundle bundle=new Bundle();
                // The orders row passes type "1", and the address row below passes "2". Everything
                // else about the two Suggestions screens is built the same way.
                bundle.putString("type","1");
                suggestions.setArguments(bundle);
                // replace removes this fragment's view from the container, and addToBackStack lets
                // a back press restore it.
                fragmentManager.beginTransaction().replace(R.id.container,suggestions).addToBackStack("").commit();
            }
        });
        address_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Suggestions suggestions=new Suggestions();
                Bundle bundle=new Bundle();
                bundle.putString("type","2");
                suggestions.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container,suggestions).addToBackStack("").commit();
            }
        });
        about_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonQuestions commonQuestions=new CommonQuestions();
                fragmentManager.beginTransaction().replace(R.id.container,commonQuestions).addToBackStack("").commit();
            }
        });

        return view;
    }

    /**
     * Configures the activity's shared toolbar with this screen's title and a visible back icon,
     * then picks the font by language. For any language other than "en" or "ar", typeface stays
     * null.
     */
    private void init() {
        activity1= (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager=activity1.getSupportFragmentManager();
        toolbar=getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu=toolbar.findViewById(R.id.menu);
        back=toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.customer_support));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang=SharedPrefManager.getInstance(activity1).getLang();
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        }
        title.setTypeface(typeface);

    }
}
