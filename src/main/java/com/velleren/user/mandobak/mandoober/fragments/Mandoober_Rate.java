/*
 * Shows four figures passed in through newInstance: a rate as a percentage, an order count and two
 * money amounts, each with a localized unit word added. newInstance stores the strings in the
 * fragment's argument Bundle, and onCreate copies them into fields. onCreateView inflates the
 * layout, lets init find the text views and apply a font chosen by language, then writes the
 * formatted text. Because the values live in the arguments rather than in constructor parameters,
 * they are still there when the framework recreates the fragment.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

public class Mandoober_Rate extends Fragment {
    View view;

    ImageView menu, back;
    AppCompatActivity activity1;
    Context context;
    Typeface typeface;
    String lang;
    FragmentManager fragmentManager;
    TextView txt, txt1, txt2, txt3, orders_no, collected_money, total, rate;
    Toolbar toolbar;
    ConnectionDetection connectionDetection;

    String rate_txt, orders_no_txt, collected_money_txt, total_txt;

    /**
     * These keys must match the ones read back in onCreate. A null value is stored as it is and
     * later prints as the text "null".
     */
    public static Mandoober_Rate newInstance(String rate_txt, String orders_no_txt, String collected_money_txt, String total_txt) {
        Mandoober_Rate fragment = new Mandoober_Rate();
        Bundle args = new Bundle();
        args.putString("rate", rate_txt);
        args.putString("orders_no", orders_no_txt);
        args.putString("collected_money", collected_money_txt);
        args.putString("total", total_txt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the no-argument constructor has no arguments, so the four fields
        // stay null in that case.
        if (getArguments() != null) {
            rate_txt = getArguments().getString("rate");
            orders_no_txt = getArguments().getString("orders_no");
            collected_money_txt = getArguments().getString("collected_money");
            total_txt = getArguments().getString("total");
        }
    }

    public Mandoober_Rate() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run after inflation because it looks up the text views inside view.
        view = inflater.inflate(R.layout.fragment_mandoober__rate, container, false);

        init();

        // For example, rate_txt "85" shows as "85%". orders_no_txt "12" becomes "12", a space and
        // the order string resource, and the money fields get the coin string the same way.
        rate.setText(rate_txt + "%");
        orders_no.setText(orders_no_txt + " " + context.getResources().getString(R.string.order));
        collected_money.setText(collected_money_txt + " " + context.getResources().getString(R.string.coin));
        total.setText(total_txt + " " + context.getResources().getString(R.string.coin));

        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font. For any other language, typeface stays null and that
        // null is passed to every setTypeface call below.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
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
