/*
 * Shows a delegate's summary figures (rate, order count, collected money and total), which the
 * caller passes as strings through newInstance. The values travel in the argument bundle and are
 * read back into fields in onCreate. onCreateView writes them into the text views after init has
 * found those views and applied the language font. No network call is made; the fragment only
 * formats what it is given.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

public class Acceptance extends Fragment {

    /**
     * These keys are shared by newInstance and onCreate; changing one side without the other
     * leaves the matching field null.
     */
    private static final String ARG_PARAM1 = "rate";
    private static final String ARG_PARAM2 = "orders_no";
    private static final String ARG_PARAM3 = "collected_money";
    private static final String ARG_PARAM4 = "total";

    String rate_txt;
    String orders_no_txt;
    String collected_money_txt;
    String total_txt;

    Context context;

    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    AppCompatActivity activity1;
    View view;
    Typeface typeface;
    String lang;
    TextView rate, orders_no, total, collected_money, txt, txt1, txt2, txt3;

    public Acceptance() {
        // Required empty public constructor
    }

    /**
     * All four values are stored as strings, so any number formatting is up to the caller.
     */
    public static Acceptance newInstance(String rate, String orders_no, String collected_money, String total) {
        Acceptance fragment = new Acceptance();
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
        // Without an argument bundle the four fields stay null, and the concatenations in
        // onCreateView then show the word "null".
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

        view = inflater.inflate(R.layout.fragment_acceptance, container, false);

        init();

        // For a rate of "85" the label reads "85%"; the percent sign is added here, so the caller
        // passes the bare number.
        rate.setText(rate_txt + "%");

        // Units come from string resources, so an orders value of "12" shows as "12", a space, and
        // the localized word for order.
        orders_no.setText(orders_no_txt+ " "+context.getResources().getString(R.string.order));

        collected_money.setText(collected_money_txt+ " "+context.getResources().getString(R.string.coin));

        total.setText(total_txt+ " "+context.getResources().getString(R.string.coin));

        return view;
    }

    private void init() {


        activity1 = (AppCompatActivity) getActivity();

        context = getContext();

        connectionDetection = new ConnectionDetection(context);

        fragmentManager = activity1.getSupportFragmentManager();

        lang = SharedPrefManager.getInstance(activity1).getLang();

        // Only "en" and "ar" choose a font; other languages leave typeface null for every
        // setTypeface call below.
        if (lang.equals("en"))
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        if (lang.equals("ar"))
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");


        txt = view.findViewById(R.id.txt);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        txt3 = view.findViewById(R.id.txt3);
        orders_no = view.findViewById(R.id.orders_no);
        collected_money = view.findViewById(R.id.collected_money);
        total = view.findViewById(R.id.total);
        rate = view.findViewById(R.id.rate);

        // Every label, static or value, gets the same typeface so both kinds match in the chosen
        // language.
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
