/*
 * Shows an about page. onCreateView inflates the layout and calls init, which reuses the host
 * activity's toolbar and picks a font from the saved language. If the device is connected,
 * get_About fetches the content in that language through Retrofit; otherwise only a toast appears.
 * The asynchronous callback fills the text and image from the first entry of the reply and
 * otherwise leaves the layout as inflated.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.About_Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class About extends Fragment
{
    public About() {
        // Required empty public constructor
    }

    Context context;
    Typeface typeface;
    Toolbar toolbar;
    TextView title,content;
    AppCompatActivity activity1;
    FragmentManager fragmentManager;
    ImageView menu,back,image;
    String lang;
    ConnectionDetection connectionDetection ;
    View view ;

    public static About newInstance(String param1, String param2) {
        About fragment = new About();
        Bundle args = new Bundle();

        // The returned fragment carries an empty argument bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_about, container, false);
        // init must run before the connection check, because it creates connectionDetection and
        // sets the context and lang that get_About uses.
        init();
        if (connectionDetection.isConnected()) {
            get_About();
        }
        else
        {
            // When offline no request is made, so the view keeps the layout's default text and
            // image.
            Toast.makeText(context,context.getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void init()
    {
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar belongs to the activity layout, not this fragment's view, so the title text
        // and back visibility set here stay in place for whichever fragment shows next.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title =  toolbar.findViewById(R.id.toolbar_title1);
        menu =  toolbar.findViewById(R.id.menu);
        back =  toolbar.findViewById(R.id.back);
        image = view.findViewById(R.id.image);
        content = view.findViewById(R.id.content);
        title.setText(context.getResources().getString(R.string.about));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" choose a font; for any other code typeface stays null on a fresh
        // fragment, and setTypeface(null) falls back to the default font.
        if (lang.equals("en"))
        {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar"))
        {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        content.setTypeface(typeface);
    }

    private void get_About()
    {
        // lang is sent with the request so the server can answer in the chosen language.
        Call<About_Response> call = Config.getClient().create(Api_Service.class).get_About(lang) ;
        // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main thread,
        // so they can update views directly.
        call.enqueue(new Callback<About_Response>()
        {
            @Override
            public void onResponse(Call<About_Response> call, Response<About_Response> response)
            {
                About_Response resp = response.body();
                // Retrofit gives a null body for non-2xx responses, so a server error leaves the
                // page unchanged without any message.
                if (resp!=null) {
                    if (resp.getSuccess()==1) {
                        if (resp.getAbout()!=null) {
                            // Only the first entry of the about list is shown.
                            content.setText(resp.getAbout().get(0).getContent());
                            // If the image cannot load, Glide shows the app icon in its place.
                            Glide.with(context).load(resp.getAbout().get(0).getImage())
                                    .apply(new RequestOptions().error(R.drawable.app_icon))
                                    .into(image);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<About_Response> call, Throwable t) {
                // isAdded stops the toast once the fragment is detached and no longer has a host
                // to show it.
                if (isAdded()) Toast.makeText(context,context.getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
