/*
 * Shows the app's contact phone and email, fetched from the server. onCreateView inflates the
 * layout and calls init, which sets up the host activity's toolbar, picks a font from the stored
 * language and finds the views. It then calls get_contacts only when ConnectionDetection reports a
 * connection. The Retrofit callback hides the progress bar and fills the two text views from a
 * successful reply. init must run before get_contacts, because the callback uses progressBar,
 * phone, email and lang, which init sets.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Info_response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's phone and email (app_info.php).
 */
public class Contact_Us extends Fragment {
    View view;
    Context context;
    AppCompatActivity activity1;
    ConnectionDetection connectionDetection;
    Toolbar toolbar;
    Typeface typeface;
    /**
     * Stored language code. It is sent with the request and also chooses the font.
     */
    String lang;
    TextView title, phone, email;
    ImageView menu, back;
    ProgressBar progressBar;

    public Contact_Us() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        init();
        if (connectionDetection.isConnected()) {
            get_contacts();
        } else {
            // Offline, no request is made, so phone and email keep whatever text the layout gives
            // them.
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        // The toolbar belongs to the hosting activity, not to this fragment's layout, so the
        // activity's layout must contain R.id.toolbar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.contact_us));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" set a typeface. For any other code the field stays null and the views
        // keep the default font. A null lang would throw here.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        progressBar = view.findViewById(R.id.progressBar);
        phone.setTypeface(typeface);
        email.setTypeface(typeface);
    }

    private void get_contacts() {
        progressBar.setVisibility(View.VISIBLE);
        // enqueue runs the request in the background, and on Android Retrofit delivers the
        // callbacks on the main thread, so the views can be touched directly.
        Call<Info_response> call = Config.getClient().create(Api_Service.class).get_contacts(lang);
        call.enqueue(new Callback<Info_response>() {
            @Override
            public void onResponse(Call<Info_response> call, Response<Info_response> response) {
                progressBar.setVisibility(View.GONE);
                Info_response info_response = response.body();
                // The body is null for non-2xx replies, success must equal 1, and info may be
                // missing. In each of those cases the views are left unchanged, with no message.
                if (info_response != null && info_response.getSuccess() == 1 && info_response.getInfo() != null) {
                    phone.setText(info_response.getInfo().getPhone());
                    email.setText(info_response.getInfo().getEmail());
                }
            }

            @Override
            public void onFailure(Call<Info_response> call, Throwable t) {
                // onFailure means no usable response arrived, for example a network or conversion
                // error. It shows a generic error instead of t's message.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
