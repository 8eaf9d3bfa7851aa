/*
 * Fetches the signed-in user's notifications from the server and lists them, or shows an
 * empty-state message and image when there are none. onCreateView inflates the layout and lets
 * init set up the activity toolbar, the font and the progress bar. It starts the request only when
 * ConnectionDetection reports a connection; otherwise it shows a network error toast.
 * get_Notifications sends the user id and stored language through the Retrofit Api_Service, and
 * its callback switches between the list, the empty state and an error toast. The protected
 * members let subclasses reuse the views and run the request again.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.adapters.Notifications_Adapter;
import com.velleren.user.mandobak.mandoober.pojos.Notifications_Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notifications extends Fragment {
    View view;
    protected ImageView menu, back, image;
    AppCompatActivity activity1;
    protected Context context;
    protected String lang;
    protected TextView message, title;
    Toolbar toolbar;
    ConnectionDetection connectionDetection;
    Typeface typeface;
    protected ProgressBar progressBar;
    FragmentManager fragmentManager;
    protected RecyclerView recyclerView;

    public static Notifications newInstance(String param1, String param2) {
        Notifications fragment = new Notifications();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }
    
    public Notifications() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notifications, container, false);
        
        init();

        // With no connection no request is made, so the progress bar keeps its layout visibility
        // and the list stays empty.
        if (connectionDetection.isConnected()) {
            get_Notifications();
        } else {
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        // The toolbar belongs to the activity, so this title and the visible back button stay in
        // place until another screen changes them.
        title.setText(context.getResources().getString(R.string.notifications));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        recyclerView = view.findViewById(R.id.recycler);
        message = view.findViewById(R.id.message);
        image = view.findViewById(R.id.image);
        message.setTypeface(typeface);
        progressBar = view.findViewById(R.id.progressBar);
        // The indeterminate spinner is tinted by multiplying its pixels with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);
    }

    protected void get_Notifications() {
        // Both callbacks hide the bar again, whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        // The user id comes from the user stored in SharedPrefManager, so the request needs a
        // signed-in user to have been saved there.
        Call<Notifications_Response> call = api_service.get_Notifcations(SharedPrefManager.getInstance(context)
                .getUser().getId(), lang);
        call.enqueue(new Callback<Notifications_Response>() {
            @Override
            public void onResponse(Call<Notifications_Response> call, Response<Notifications_Response> response) {
                // Retrofit gives a null body for non-2xx responses. A null body or success other
                // than 1 shows the retry toast.
                Notifications_Response notifications_response = response.body();
                progressBar.setVisibility(View.GONE);
                if (notifications_response != null) {
                    if (notifications_response.getSuccess() == 1) {
                        // A success response with a null or empty list counts as having no
                        // notifications: the empty state appears and no toast is shown.
                        if (notifications_response.getNotifications() != null
                                && notifications_response.getNotifications().size() > 0) {
                            message.setVisibility(View.GONE);
                            image.setVisibility(View.GONE);
                            Notifications_Adapter notifications_adapter =
                                    new Notifications_Adapter(context, notifications_response.getNotifications());
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(notifications_adapter);
                        } else {
                            message.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // This check is separate from the branches above so that a null body and any
                // success value other than 1 both lead to the same toast. In that case the list
                // and the empty state keep whatever visibility they had before.
                if (notifications_response == null || notifications_response.getSuccess() != 1) {
                    Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Notifications_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Network or conversion failures show this fixed text instead of a string
                // resource, so it does not follow the chosen language.
                Toast.makeText(context, "خطأ حاول مجددا", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
