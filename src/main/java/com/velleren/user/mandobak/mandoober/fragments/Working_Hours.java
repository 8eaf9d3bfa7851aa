/*
 * Displays four summary figures (rate, order count, collected money and total) passed in as
 * strings through the fragment arguments. newInstance stores the four values under fixed keys, and
 * onCreate reads them back into fields. onCreateView then inflates the layout and runs init to
 * find the views and apply a font chosen by language. Finally it writes each value, adding a
 * localized unit word to three of them. No network request is made by this fragment.
 */
package com.velleren.user.mandobak.mandoober.fragments;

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
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

public class Working_Hours extends Fragment {
    AppCompatActivity activity1;
    Context context;
    Toolbar toolbar;
    TextView title;
    ImageView menu, back;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    TextView txt, txt1, txt2, txt3, orders_no, collected_money, total, rate;
    /**
     * These are the argument keys; newInstance and onCreate must use the same key for each value,
     * or that field reads back null.
     */
    private static final String ARG_PARAM1 = "rate";
    private static final String ARG_PARAM2 = "orders_no";
    private static final String ARG_PARAM3 = "collected_money";
    private static final String ARG_PARAM4 = "total";
    String lang;
    Typeface typeface;
    String rate_txt, orders_no_txt, collected_money_txt, total_txt;
    View view;

    public Working_Hours() {
        // Required empty public constructor
    }


    /**
     * Each value is stored exactly as given, with no formatting; for example, total "120" later
     * shows as "120", a space, then the coin string.
     */
    public static Working_Hours newInstance(String rate, String orders_no, String collected_money, String total) {
        Working_Hours fragment = new Working_Hours();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, rate);
        args.putString(ARG_PARAM2, orders_no);
        args.putString(ARG_PARAM3, collected_money);
        args.putString(ARG_PARAM4, total);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments are kept by the framework when the fragment is re-created, so the
        // values are restored here each time onCreate runs.
        if (getArguments() != null) {
            rate_txt = getArguments().getString(ARG_PARAM1);
            orders_no_txt = getArguments().getString(ARG_PARAM2);
            collected_money_txt = getArguments().getString(ARG_PARAM3);
            total_txt = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_working__hours, container, false);
         // init must follow the inflate call because it looks up every TextView in view; the
         // setText calls below must follow init because they use those views and context.
         init();
        rate.setText(rate_txt);
        // Appends a space and the localized unit word; by Java string concatenation, a null
        // argument appears as the text "null".
        orders_no.setText(orders_no_txt  + " " +context.getResources().getString(R.string.order));
        collected_money.setText(collected_money_txt + " " + context.getResources().getString(R.string.coin));
        total.setText( total_txt + " " +  context.getResources().getString(R.string.coin));

        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" select a font file; any other language leaves typeface null for all
        // eight views below.
        if (lang.equals("en")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        txt = view.findViewById(R.id.txt);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        txt3 = view.findViewById(R.id.txt3);
        orders_no = view.findViewById(R.id.orders_no);
        collected_money = view.findViewById(R.id.collected_money);
        total = view.findViewById(R.id.total);
        rate = view.findViewById(R.id.rate);
        txt.setTypeface(typeface);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        orders_no.setTypeface(typeface);
        collected_money.setTypeface(typeface);
        total.setTypeface(typeface);
        rate.setTypeface(typeface);
    }
}
