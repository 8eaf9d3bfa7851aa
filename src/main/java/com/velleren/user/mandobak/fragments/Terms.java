/*
 * Shows the terms text in a fragment that borrows the host activity's toolbar. On view creation,
 * init sets the toolbar title, shows its back button, makes it the action bar and picks a typeface
 * from the saved language. Then, if a connection is available, get_Terms asks the server for the
 * terms in that same language and puts the text in the content view; otherwise a toast reports the
 * network error. init has to run first, because it sets lang and content, which get_Terms uses.
 */
package com.velleren.user.mandobak.fragments;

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

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.About_Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Terms extends Fragment {
    View view;
    Context context;
    ConnectionDetection connectionDetection;
    Toolbar toolbar;
    TextView title,content;
    ImageView menu,back;
    AppCompatActivity activity1;
    Typeface typeface;
    String lang;

    FragmentManager fragmentManager;

    /**
     * Both parameters are ignored: the fragment gets an empty argument Bundle.
     */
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
        // Inflated before init, because init finds the content view inside this layout.
        view = inflater.inflate(R.layout.fragment_terms, container, false);
        init();
        // The request only starts when connected, so an offline user gets a toast and an empty
        // content view.
        if (connectionDetection.isConnected())
        {get_Terms();}
        else
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        return view;
    }

    private void init() {
        activity1 =(AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar is looked up in the activity's layout rather than this fragment's, so the
        // host must be an AppCompatActivity whose layout has R.id.toolbar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back=toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.terms));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" choose a font; for any other language, typeface stays null.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        content=view.findViewById(R.id.content);
        content.setTypeface(typeface);
    }

    private void get_Terms() {
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        // The language saved in init selects which translation of the terms the server returns.
        Call<About_Response> call = api_service.get_Terms(lang);
        call.enqueue(new Callback<About_Response>() {
            @Override
            public void onResponse(Call<About_Response> call, Response<About_Response> response) {
                About_Response terms_response = response.body();
                if (terms_response != null) {
                    // The text is only shown when there is a body, success equals 1 and the terms
                    // object is non-null; otherwise the content view keeps whatever it had.
                    if (terms_response.getSuccess() == 1) {
                        if (terms_response.getTerms() != null) {
                            content.setText(terms_response.getTerms().getTerms());

                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<About_Response> call, Throwable t) {

            }
        });
    }

}
