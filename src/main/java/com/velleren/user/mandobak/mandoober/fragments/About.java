/*
 * Shows an "about" screen. The view is inflated, the host activity's toolbar gets a new title and
 * a visible back icon, and the text font is picked from the stored language. When the device
 * reports a connection, one Retrofit call fetches the about data for that language and fills the
 * content text and image. Otherwise a network-error toast appears and the screen stays empty. The
 * fields set in init are also used by the asynchronous callback, so init must run before the
 * request is sent.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.About_Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class About extends Fragment {

    View view;
    Toolbar toolbar;
    TextView title;
    AppCompatActivity activity1;
    Typeface typeface;
    String lang;
    ImageView menu , back , image;
    Context context;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    TextView content;

    public About() {
        // Required empty public constructor
    }

    public static About newInstance(String param1, String param2) {
        About fragment = new About();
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

        view = inflater.inflate(R.layout.fragment_about, container, false);

       // init runs before the connection check because the check uses the ConnectionDetection and
       // context that init creates.
       init();

        if (connectionDetection.isConnected()) {
            get_About();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void init() {

        activity1 = (AppCompatActivity) getActivity();

        context = getContext();

        connectionDetection = new ConnectionDetection(context);

        fragmentManager = activity1.getSupportFragmentManager();

        // The toolbar is looked up in the host activity, not in this fragment's layout, so the
        // title and back icon set here change the activity-wide bar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);

        image = view.findViewById(R.id.image);
        content = view.findViewById(R.id.content);

        title.setText(context.getResources().getString(R.string.about));
        back.setVisibility(View.VISIBLE);

        activity1.setSupportActionBar(toolbar);

        lang = SharedPrefManager.getInstance(activity1).getLang();

        // Only "en" and "ar" pick a font; any other language leaves typeface null, and that null
        // is passed to both setTypeface calls below.
        if (lang.equals("en"))
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        if (lang.equals("ar"))
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        title.setTypeface(typeface);
        content.setTypeface(typeface);

    }

    /**
     * Only the first entry of the about list is shown. A null body, success other than 1, an
     * empty list, or a reply after the fragment has left leaves the screen blank.
     */
    private void get_About() {
        // A new service proxy is built on each call from the client that Config.getClient()
        // returns; lang is sent so the reply matches the stored language.
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        api_service.get_About(lang).enqueue(new Callback<About_Response>() {
            @Override
            public void onResponse(Call<About_Response> call, Response<About_Response> response) {

                About_Response about_response = response.body();
                if (about_response != null && isAdded()) {
                    if (about_response.getSuccess() == 1) {
                        if (about_response.getAbout() != null && !about_response.getAbout().isEmpty()) {
                            content.setText(about_response.getAbout().get(0).getContent());
                            // Glide loads the image URL into the ImageView asynchronously; if the
                            // load fails, the app_icon drawable is shown instead.
                            Glide.with(context)
                                    .load(about_response.getAbout().get(0).getImage())
                                    .apply(new RequestOptions()
                                            .error(R.drawable.app_icon))
                                    .into(image);
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<About_Response> call, Throwable t) {
                // A transport failure only shows a toast; the text and image keep whatever the
                // layout gave them.
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
