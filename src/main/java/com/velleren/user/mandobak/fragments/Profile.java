/*
 * Shows the stored user's name, phone, email and picture, with no network request. init sets up
 * the activity's toolbar, picks a font from the stored language and finds the views. onCreateView
 * then fills them from SharedPrefManager's user. Glide loads the picture in the background and
 * shows app_icon if the load fails.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.User_response;

/**
 * The logged-in client's name, phone, email and picture. There is no client update call, so it
 * only shows them.
 */
public class Profile extends Fragment {
    View view;
    Context context;
    AppCompatActivity activity1;
    Toolbar toolbar;
    Typeface typeface;
    String lang;
    TextView title, name, phone, email;
    ImageView menu, back, image;

    public Profile() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        init();
        // A signed-in user is required, because a null getUser would throw on the next line.
        User_response.User user = SharedPrefManager.getInstance(context).getUser();
        name.setText(user.getName());
        phone.setText(user.getPhone());
        email.setText(user.getEmail());
        // Glide's request is tied to context. The error drawable replaces the picture whenever
        // loading fails.
        Glide.with(context).load(user.getImage())
                .apply(new RequestOptions().error(R.drawable.app_icon))
                .into(image);
        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        // The toolbar is looked up in the host activity's layout, not in this fragment's view.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.account));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" set a typeface; any other code leaves it null, which means the
        // default font.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        image = view.findViewById(R.id.image);
        name = view.findViewById(R.id.name);
        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        name.setTypeface(typeface);
        phone.setTypeface(typeface);
        email.setTypeface(typeface);
    }
}
