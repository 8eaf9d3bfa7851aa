/*
 * Shows the terms text in a fragment. onCreateView inflates the layout, and init sets up the host
 * activity's toolbar title, back button and a font chosen by language. Then, only when a
 * connection is detected, get_Terms fetches the terms for the saved language and fills the content
 * view from the response. Offline, a network-error toast is shown and no request is made. init
 * must run first, because get_Terms reads the lang field that init sets and writes into the
 * content view that init finds.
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
import com.velleren.user.mandobak.mandoober.pojos.About_Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Terms extends Fragment {
    View view;
    AppCompatActivity activity1;
    Context context;
    Toolbar toolbar;
    TextView title, content;
    ImageView menu, back;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    String lang;
    Typeface typeface;
    public Terms() {
        // Required empty public constructor
    }


    public static Terms newInstance(String param1, String param2) {
        Terms fragment = new Terms();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_terms, container, false);
        // init has to run before the check below, since it creates connectionDetection and sets
        // context, which both branches use.
        init();
        if (connectionDetection.isConnected()){
            get_Terms();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
        return view;
    }
    /**
     * The toolbar comes from the host activity, not from this fragment's layout, so the activity's
     * layout must hold R.id.toolbar with toolbar_title1, menu and back inside it. The content view
     * comes from the inflated fragment view, so view must be set before this method is called.
     */
    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back =  toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.terms));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font; for any other saved language, typeface stays null and is
        // passed as null to both setTypeface calls.
        if (lang.equals("en")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        content = view.findViewById(R.id.content);
        content.setTypeface(typeface);
    }
    private void get_Terms() {
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        // The saved language code is sent with the request, so the server picks the language of
        // the returned terms.
        Call<About_Response> call =  api_service.get_Terms(lang);
        call.enqueue(new Callback<About_Response>() {
            @Override
            public void onResponse(Call<About_Response> call, Response<About_Response> response) {

                // A response with no parsed body, a success value other than 1, or a null terms
                // object leaves the content view unchanged and shows no message.
                About_Response about_response = response.body();
                if (about_response != null) {
                    if (about_response.getSuccess() == 1) {
                        if (about_response.getTerms() != null)
                            content.setText(about_response.getTerms().getTerms());
                    }
                }
            }

            @Override
            public void onFailure(Call<About_Response> call, Throwable t) {
                // Only transport failures reach here; HTTP error statuses go to onResponse
                // instead.
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
