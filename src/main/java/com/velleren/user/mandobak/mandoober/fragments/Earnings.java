/*
 * Shows seven days of earnings as horizontal bars, each sized by that day's total pay, first from
 * the list handed to the fragment and then from a server query for a chosen date range.
 * onCreateView calls init to bind views and pick a font by language, set_earning to draw the rows,
 * and get_from to load the start-date choices. Picking a start date runs get_to, which fills the
 * end-date choices for that start. Picking an end date runs get_from_to, which posts both dates
 * and redraws the bars. The fields date_from, date_to, lang and days_earning carry this state
 * between the click handlers and the network callbacks.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Days_Response;
import com.velleren.user.mandobak.mandoober.pojos.Statics_Response;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Earnings extends Fragment {
    /**
     * Stores the list under the "earnings" key, which onCreate reads back. The two keys must match
     * or days_earning stays null.
     */
    public static Earnings newInstance(ArrayList<Statics_Response.Days_earning> days_earning) {
        Earnings fragment = new Earnings();
        Bundle args = new Bundle();
        args.putParcelableArrayList("earnings", days_earning);
        fragment.setArguments(args);
        return fragment;
    }

    View view;
    Context context;
    Toolbar toolbar;
    TextView day1,day2,day3,day4,day5,day6,day7;
    ImageView back, menu;
    TextView title,txt,txt1;
    /**
     * Must hold at least seven entries whenever set_earning runs, because it reads indexes 0 to 6.
     * get_from_to replaces it with the server's list for the chosen range.
     */
    ArrayList<Statics_Response.Days_earning> days_earning;
    AppCompatActivity activity1;
    Typeface typeface;
    FragmentManager fragmentManager;
    String lang;
    ConnectionDetection connectionDetection;
    RelativeLayout rel1,value1_rel,value2_rel,value3_rel,value4_rel,value5_rel,value6_rel,value7_rel,colored1,colored2,colored3,colored4,colored5,colored6,colored7;
    TextView value1,value2,value3,value4,value5,value6,value7;
    AutoCompleteTextView from,to;
    ArrayList<String> from_array,to_array;
    /**
     * Hold the text of the chosen dropdown items. date_to is reset to "" each time the start
     * picker is opened again.
     */
    String date_from,date_to;
    RelativeLayout from_rel,to_rel;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // set_earning reads this list in onCreateView, so the fragment has to be built through
            // newInstance with a list of seven or more days.
            days_earning = getArguments().getParcelableArrayList("earnings");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_earnings, container, false);
        // init must run first: set_earning needs context and the bound views, and get_from needs
        // lang and the from field.
        init();
        set_earning();
        get_from();
        from_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The end-date list depends on the start date, so reopening the start picker
                // clears any earlier end choice.
                date_to="";
                to.setText("");
                from.showDropDown();

            }
        });
        from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // After an item click the field's text is the chosen item's string, so this
                // captures the selected start date.
                date_from = from.getText().toString();
                // get_to sends date_from in its request, so date_from has to be assigned before
                // this call.
                get_to();
            }
        });
        to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both dates are set at this point, because the end dropdown only opens after a
                // start date is chosen.
                date_to = to.getText().toString();
                get_from_to();
            }
        });
        to_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The end dropdown has no adapter until get_to has answered for a chosen start
                // date, so an empty or missing start date shows a prompt instead.
                if(date_from==null||date_from.equals(""))
                {
                    Toast.makeText(context, context.getResources().getString(R.string.select_date_from), Toast.LENGTH_SHORT).show();
                }
                else to.showDropDown();

            }
        });
        return view;
    }
    /**
     * Casts the host to AppCompatActivity, so this fragment has to be hosted by one. Otherwise the
     * cast throws ClassCastException.
     */
    private void init(){
        activity1 = (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager=activity1.getSupportFragmentManager();
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // typeface stays null when lang is neither "en" nor "ar", and that null is then passed to
        // every setTypeface call below.
        if(lang.equals("en")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if(lang.equals("ar")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }

        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinning drawable with the primary color by multiplying it into the drawable's
        // pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        value1=view.findViewById(R.id.value1);
        day1=view.findViewById(R.id.day1);
        value1_rel=view.findViewById(R.id.value1_rel);
        colored1=view.findViewById(R.id.colored1);



        value2=view.findViewById(R.id.value2);
        day2=view.findViewById(R.id.day2);
        value2_rel=view.findViewById(R.id.value2_rel);
        colored2=view.findViewById(R.id.colored2);

        value3=view.findViewById(R.id.value3);
        day3=view.findViewById(R.id.day3);
        value3_rel=view.findViewById(R.id.value3_rel);
        colored3=view.findViewById(R.id.colored3);


        value4=view.findViewById(R.id.value4);
        day4=view.findViewById(R.id.day4);
        value4_rel=view.findViewById(R.id.value4_rel);
        colored4=view.findViewById(R.id.colored4);


        rel1=view.findViewById(R.id.rel1);

        txt=view.findViewById(R.id.txt);
        txt1=view.findViewById(R.id.txt1);

        from=view.findViewById(R.id.from);
        to=view.findViewById(R.id.to);



        value5=view.findViewById(R.id.value5);
        day5=view.findViewById(R.id.day5);
        value5_rel=view.findViewById(R.id.value5_rel);
        colored5=view.findViewById(R.id.colored5);


        value6=view.findViewById(R.id.value6);
        day6=view.findViewById(R.id.day6);
        value6_rel=view.findViewById(R.id.value6_rel);
        colored6=view.findViewById(R.id.colored6);



        value7=view.findViewById(R.id.value7);
        day7=view.findViewById(R.id.day7);
        value7_rel=view.findViewById(R.id.value7_rel);
        colored7=view.findViewById(R.id.colored7);

        // These containers receive the clicks that open the start and end dropdowns set up in
        // onCreateView.
        from_rel=view.findViewById(R.id.h);
        to_rel=view.findViewById(R.id.j);

        day1.setTypeface(typeface);
        day2.setTypeface(typeface);
        day3.setTypeface(typeface);
        day4.setTypeface(typeface);
        day5.setTypeface(typeface);
        day6.setTypeface(typeface);
        day7.setTypeface(typeface);
        txt.setTypeface(typeface);
        txt1.setTypeface(typeface);
    }
    // Each bar's width is the day's total scaled against 10000 of the full row width
    private  void set_earning(){
        // Each of the seven rows uses a fixed index from 0 to 6. A list shorter than seven throws
        // IndexOutOfBoundsException here.
        day1.setText(days_earning.get(0).getDay_name());
        value1.setText(days_earning.get(0).getTotal_pay()+" "
                +context.getResources().getString(R.string.coin));
        // Example: if rel1 is 600 px wide and total pay is "2500", the bar is 600*2500/10000 = 150
        // px. Total pay must parse as a whole number, so "12.5" throws NumberFormatException.
        // Totals above 10000 make the bar wider than rel1. rel1 needs a fixed pixel width, because
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) gives a negative bar width.
        colored1.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(0).getTotal_pay()))/10000,rel1.getLayoutParams().height));
        // The label is only moved when the bar has a positive width. A day with zero pay keeps the
        // label at its layout position.
        if(colored1.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The label starts 10 px before the bar's end so it overlaps the bar slightly. For a
            // 150 px bar the left margin is 140.
            params.setMargins(colored1.getLayoutParams().width-10, 0, 0, 0);
            value1_rel.setLayoutParams(params);
        }

        // Rows two to seven repeat the first row's steps with their own views and the next list
        // index.
        day2.setText(days_earning.get(1).getDay_name());
        value2.setText(days_earning.get(1).getTotal_pay()+" "+
                context.getResources().getString(R.string.coin));
        colored2.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(1).getTotal_pay()))/10000,rel1.getLayoutParams().height));
        if(colored2.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(colored2.getLayoutParams().width-10, 0, 0, 0);
            value2_rel.setLayoutParams(params);
        }

        day3.setText(days_earning.get(2).getDay_name());
        value3.setText(days_earning.get(2).getTotal_pay()+" "+context.getResources().getString(R.string.coin));
        colored3.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(2).getTotal_pay()))/10000,rel1.getLayoutParams().height));

        if(colored3.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(colored3.getLayoutParams().width-10, 0, 0, 0);
            value3_rel.setLayoutParams(params);
        }

        day4.setText(days_earning.get(3).getDay_name());
        value4.setText(days_earning.get(3).getTotal_pay()+" "+context.getResources().getString(R.string.coin));
        colored4.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(3).getTotal_pay()))/10000,rel1.getLayoutParams().height));

        if(colored4.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(colored4.getLayoutParams().width-10, 0, 0, 0);
            value4_rel.setLayoutParams(params);
        }
        day5.setText(days_earning.get(4).getDay_name());
        value5.setText(days_earning.get(4).getTotal_pay()+" "+context.getResources().getString(R.string.coin));
        colored5.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(4).getTotal_pay()))/10000,rel1.getLayoutParams().height));

        if(colored5.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(colored5.getLayoutParams().width-10, 0, 0, 0);
            value5_rel.setLayoutParams(params);
        }
        day6.setText(days_earning.get(5).getDay_name());
        value6.setText(days_earning.get(5).getTotal_pay()+" "+context.getResources().getString(R.string.coin));
        colored6.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(5).getTotal_pay()))/10000,rel1.getLayoutParams().height));

        if(colored6.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(colored6.getLayoutParams().width-10, 0, 0, 0);
            value6_rel.setLayoutParams(params);
        }

        // The seventh row is the last drawn. Any list entries after index 6 are not shown.
        day7.setText(days_earning.get(6).getDay_name());
        value7.setText(days_earning.get(6).getTotal_pay()+" "+context.getResources().getString(R.string.coin));
        colored7.setLayoutParams(new RelativeLayout.LayoutParams((rel1.getLayoutParams().width
                *Integer.parseInt(days_earning.get(6).getTotal_pay()))/10000,rel1.getLayoutParams().height));

        if(colored7.getLayoutParams().width>0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(colored7.getLayoutParams().width-10, 0, 0, 0);
            value7_rel.setLayoutParams(params);
        }

    }
    private void get_from(){
        // Asks the server for the start dates available to the logged-in user, in the current
        // language. Retrofit on Android delivers the callbacks on the main thread, so the views
        // can be updated directly.
        Api_Service service = Config.getClient().create(Api_Service.class);
        Call<Days_Response> call = service.get_From(SharedPrefManager.getInstance(context).getUser().getId(),lang);
        call.enqueue(new Callback<Days_Response>() {
            @Override
            public void onResponse(Call<Days_Response> call, Response<Days_Response> response) {
                Days_Response days_response = response.body();
                // A null body, such as from a non-2xx response, leaves the dropdown unchanged and
                // shows no message. Only network-level failures reach onFailure.
                if (days_response != null) {

                    from_array = days_response.getDays();
                    // A new adapter replaces any earlier one, so the dropdown always shows the
                    // latest list.
                    from.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, from_array));

                }
            }
            @Override
            public void onFailure(Call<Days_Response> call, Throwable t) {

            Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });

    }
    private void get_to(){
        Api_Service service = Config.getClient().create(Api_Service.class);
        // Sends the chosen start date so the server can return only the end dates that fit with
        // it.
        Call<Days_Response> call = service.get_To(SharedPrefManager.getInstance(context).getUser().getId(),date_from,lang);
        call.enqueue(new Callback<Days_Response>() {
            @Override
            public void onResponse(Call<Days_Response> call, Response<Days_Response> response) {
                Days_Response days_response = response.body();
                if (days_response != null) {
                    to_array = days_response.getDays();
                    // Until this adapter is set, the end field's dropdown has nothing to show even
                    // when date_from is filled.
                    to.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, to_array));
                }
            }
            @Override
            public void onFailure(Call<Days_Response> call, Throwable t) {
                Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void get_from_to(){
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        JsonObject jsonObject = new JsonObject();
        // The body uses the keys mandoob_id, from_date, to_date and lang, and they must match what
        // the server endpoint reads.
        jsonObject.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
        jsonObject.addProperty("from_date", date_from);
        jsonObject.addProperty("to_date", date_to);
        jsonObject.addProperty("lang", lang);
        Api_Service service = Config.getClient().create(Api_Service.class);
        service.get_from_to(jsonObject).enqueue(new Callback<Statics_Response>() {
            @Override
            public void onResponse(Call<Statics_Response> call, Response<Statics_Response> response) {
                progressBar.setVisibility(View.GONE);
                Statics_Response statics = response.body();
                // Only a non-null body with success equal to 1 redraws. Any other result hides the
                // spinner, keeps the old bars and shows nothing.
                if (statics != null && statics.getSuccess() == 1) {
                    // The new list must again hold at least seven days, because set_earning reads
                    // indexes 0 to 6.
                    days_earning = statics.getWeeklyEraning();
                    set_earning();
                }
            }
            @Override
            public void onFailure(Call<Statics_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // On a failed call the bars are left as they were, and only a retry message is
                // shown.
                Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
