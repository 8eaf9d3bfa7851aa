package com.velleren.user.mandobak.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.FirebaseIDService;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Login_response;
import com.velleren.user.mandobak.fragments.Add_Rate;
import com.velleren.user.mandobak.fragments.Chat;
import com.velleren.user.mandobak.fragments.HomeFragment;
import com.velleren.user.mandobak.fragments.MoreFragment;
import com.velleren.user.mandobak.fragments.My_Orders;
import com.velleren.user.mandobak.fragments.Notifications;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.google.gson.JsonObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Host screen for the client side, the twin of DriverMainActivity. It swaps fragments into
 * R.id.container and uploads the push token of a logged-in client.
 */
public class MainActivity extends AppCompatActivity {
    ImageView menu, back;
    String lang;
    Typeface typeface;
    Toolbar mToolbar;
    TextView title;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    RelativeLayout icon1, icon2, icon3, icon4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored driver starts on the driver side, with the extras of a push intent.
        if (SharedPrefManager.getInstance(MainActivity.this).isDriver()) {
            startActivity(new Intent(MainActivity.this, DriverMainActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        lang = SharedPrefManager.getInstance(MainActivity.this).getLang();
        Locale locale = new Locale(lang.equals("ar") ? "ar" : "en");
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        configuration.setLayoutDirection(locale);

        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        title = mToolbar.getRootView().findViewById(R.id.toolbar_title1);
        init();
        title.setTypeface(typeface);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A guest has no id to key a token with.
        if (connectionDetection.isConnected() && SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    new FirebaseIDService().onTokenRefresh();
                    send_token();
                }
            };
            new Thread(r).start();
        }

        String type = getIntent().getStringExtra("type");
        if ("New Order".equals(type) || "order".equals(type) || "chat".equals(type)) {
            fragmentManager.beginTransaction().replace(R.id.container, new My_Orders()).addToBackStack("xyz").commit();
            // As on the driver side, the chat is stacked on the order list.
            if (type.equals("chat")) {
                Chat chat = Chat.newInstance(getIntent().getStringExtra("client_id"), getIntent().getStringExtra("order_id"));
                fragmentManager.beginTransaction().replace(R.id.container, chat).addToBackStack("xyz").commit();
            }
        } else {
            fragmentManager.beginTransaction().replace(R.id.container, new HomeFragment()).addToBackStack("xyz").commit();
        }
        // A delivered order (stored by the push) is offered for rating on top of the first screen.
        String order_id = SharedPrefManager.getInstance(MainActivity.this).get_order();
        if (order_id != null) {
            fragmentManager.beginTransaction().replace(R.id.container, Add_Rate.newInstance(order_id)).addToBackStack("xyz").commit();
        }
        menu.setVisibility(View.GONE);

        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.beginTransaction().replace(R.id.container, new HomeFragment()).addToBackStack("xyz").commit();
            }
        });
        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.beginTransaction().replace(R.id.container, new My_Orders()).addToBackStack("xyz").commit();
            }
        });
        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.beginTransaction().replace(R.id.container, new Notifications()).addToBackStack("xyz").commit();
            }
        });
        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.beginTransaction().replace(R.id.container, new MoreFragment()).addToBackStack("xyz").commit();
            }
        });
    }

    private void init() {
        menu = mToolbar.getRootView().findViewById(R.id.menu);
        back = mToolbar.getRootView().findViewById(R.id.back);
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/amaranth.regular.ttf");
            back.setRotation(180);
        }
        if (lang.equals("ar"))
            typeface = Typeface.createFromAsset(getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        fragmentManager = getSupportFragmentManager();
        connectionDetection = new ConnectionDetection(getApplicationContext());

        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);
        icon4 = findViewById(R.id.icon4);
    }

    @Override
    public void onBackPressed() {
        // Only the first screen is left: confirm the exit rather than pop to an empty container.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogLanguages);
            alertDialog.setMessage(getResources().getString(R.string.exit));
            alertDialog.setPositiveButton(getResources().getString(R.string.exit_),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null).show();
        } else {
            super.onBackPressed();
        }
    }

    private void send_token() {
        Api_Service apiService = Config.getClient().create(Api_Service.class);
        JsonObject object = new JsonObject();
        object.addProperty("client_id", SharedPrefManager.getInstance(getApplicationContext()).getUser().getId());
        object.addProperty("type", "android");
        object.addProperty("lang", lang);
        object.addProperty("device_token", SharedPrefManager.getInstance(getApplicationContext()).get_token());

        apiService.send_Token(object).enqueue(new Callback<Login_response>() {
            @Override
            public void onResponse(Call<Login_response> call, Response<Login_response> response) {
            }

            @Override
            public void onFailure(Call<Login_response> call, Throwable t) {
                Toast.makeText(MainActivity.this.getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
