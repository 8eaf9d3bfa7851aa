/*
 * Hosts the driver's main screen: a container whose fragment is swapped by four bottom icons or by
 * a notification's "type" extra. onCreate applies the saved language before inflating the layout.
 * It then picks the first fragment and starts two background jobs: one refreshes the push token
 * and posts it to the server, the other marks the driver with status "1" in Firebase Realtime
 * Database. Every transaction is added to the back stack, so onBackPressed treats a single entry
 * as the first screen and asks before closing.
 */
package com.velleren.user.mandobak.mandoober.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.FirebaseIDService;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.fragments.Chat;
import com.velleren.user.mandobak.mandoober.fragments.DriverMore;
import com.velleren.user.mandobak.mandoober.fragments.Home;
import com.velleren.user.mandobak.mandoober.fragments.My_Orders;
import com.velleren.user.mandobak.mandoober.fragments.Notifications;
import com.velleren.user.mandobak.mandoober.pojos.Login_response;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragments field holds the back stack size read once in onCreate; nothing in this class
 * updates it later.
 */
public class DriverMainActivity extends AppCompatActivity {
    ImageView menu, notification, messages, home, back;
    PopupWindow popupWindow;
    String lang;
    Typeface typeface;
    Toolbar mToolbar;
    TextView title;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    RelativeLayout icon1, icon2, icon3, icon4;
    int fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, content is laid out behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Any saved value other than "ar" falls through to the English branch.
        lang = SharedPrefManager.getInstance(DriverMainActivity.this).getLang();
        if (lang.equals("ar")) {
            Locale locale = new Locale("ar");
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;

            // This must run before setContentView so the layout and strings inflate with the
            // chosen locale.
            resources.updateConfiguration(configuration, displayMetrics);
            configuration.setLayoutDirection(new Locale("ar"));

        } else {
            Locale locale = new Locale("en");
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;

            resources.updateConfiguration(configuration, displayMetrics);
            configuration.setLayoutDirection(new Locale("en"));
        }
        setContentView(R.layout.activity_main_driver);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        title = mToolbar.getRootView().findViewById(R.id.toolbar_title1);
        // init must run first, because it assigns typeface, back and fragmentManager, which the
        // following lines use.
        init();
        title.setTypeface(typeface);
        fragments = getSupportFragmentManager().getBackStackEntryCount();
        // Back arrow visibility is decided only here, before any fragment is committed below, and
        // is not refreshed as the stack changes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.INVISIBLE);

        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This compares the stored snapshot, not the live count. Otherwise a stack above
                // one entry is popped, and anything else goes through onBackPressed and its exit
                // dialog.
                if (fragments == 1) {
                    finish();
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    onBackPressed();
                }

            }
        });


        // The token work runs only when connected. onTokenRefresh finishes before send_token reads
        // the stored token. send_token itself only enqueues the request.
        if (connectionDetection.isConnected()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    new FirebaseIDService().onTokenRefresh();
                    send_token();
                }
            };
            new Thread(runnable).start();
        }

        // The "type" extra selects the first screen. "New Order" and "order" open My_Orders, while
        // "message", unknown values or a missing extra open Home.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("New Order")) {
                My_Orders my_orders = new My_Orders();
                title.setText(getString(R.string.my_orders));

                // Even the first fragment goes on the back stack, giving a count of 1;
                // onBackPressed relies on that count to show the exit dialog.
                fragmentManager.beginTransaction().replace(R.id.container, my_orders).addToBackStack("xyz").commit();

            } else if (getIntent().getStringExtra("type").equals("chat")) {
                My_Orders my_orders = new My_Orders();
                title.setText(getString(R.string.my_orders));

                fragmentManager.beginTransaction().replace(R.id.container, my_orders).addToBackStack("xyz").commit();
                Chat chat = Chat.newInstance(getIntent().getStringExtra("client_id"), getIntent().getStringExtra("order_id"));
                title.setText(getString(R.string.order_details));

                fragmentManager.beginTransaction().replace(R.id.container, chat).addToBackStack("xyz").commit();
            } else if (getIntent().getStringExtra("type").equals("order")) {
                My_Orders my_orders = new My_Orders();
                title.setText(getString(R.string.my_orders));

                fragmentManager.beginTransaction().replace(R.id.container, my_orders).addToBackStack("xyz").commit();
            } else if (getIntent().getStringExtra("type").equals("message")) {
                Home home_fragment = new Home();
                title.setText(getString(R.string.app_name));

                fragmentManager.beginTransaction().replace(R.id.container, home_fragment).addToBackStack("xyz").commit();
            } else {
                Home home_fragment = new Home();
                title.setText(getString(R.string.app_name));

                fragmentManager.beginTransaction().replace(R.id.container, home_fragment).addToBackStack("xyz").commit();
            }
        } else {
            Home home_fragment = new Home();
            title.setText(getString(R.string.app_name));

            fragmentManager.beginTransaction().replace(R.id.container, home_fragment).addToBackStack("xyz").commit();
        }
        menu.setVisibility(View.GONE);

        // Each bottom icon pushes a new instance without clearing the stack, so three taps add
        // three entries. The icons leave the title text unchanged.
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Home home_fragment = new Home();
                fragmentManager.beginTransaction().replace(R.id.container, home_fragment).addToBackStack("xyz").commit();

            }
        });

        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Notifications notifications = new Notifications();
                fragmentManager.beginTransaction().replace(R.id.container, notifications).addToBackStack("xyz").commit();

            }
        });

        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                My_Orders my_orders = new My_Orders();
                fragmentManager.beginTransaction().replace(R.id.container, my_orders).addToBackStack("xyz").commit();

            }
        });

        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DriverMore driver_more = new DriverMore();
                fragmentManager.beginTransaction().replace(R.id.container, driver_more).addToBackStack("xyz").commit();

            }
        });

        // Runs on every creation, so each time the screen opens the driver's status is written
        // again.
        updateStatus();


    }

    private void init() {
        home = findViewById(R.id.home_icon);

        notification = findViewById(R.id.notification_icon);
        messages = findViewById(R.id.message_icon);
        menu = mToolbar.getRootView().findViewById(R.id.menu);
        back = mToolbar.getRootView().findViewById(R.id.back);

        // For English the back arrow is turned 180 degrees. For a lang that is neither "en" nor
        // "ar", typeface stays null.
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

        // Exactly one support back stack entry means the first screen is showing. Confirming exits
        // with finish, while Cancel has an empty handler and just dismisses the dialog.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

            AlertDialog.Builder alertDialog;
            // The custom dialog style is applied only on Lollipop and later; older versions get
            // the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog = new AlertDialog.Builder(DriverMainActivity.this, R.style.MyAlertDialogLanguages);

            } else {
                alertDialog = new AlertDialog.Builder(DriverMainActivity.this);

            }
            alertDialog.setMessage(getResources().getString(R.string.exit));
            alertDialog.setPositiveButton(getResources().getString(R.string.exit_),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });

            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }


            }).show();


        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();

        } else {
            super.onBackPressed();

        }
    }


    private void send_token() {

        // A new service instance is created from the shared client on each call.
        Api_Service driverService = Config.getClient().create(Api_Service.class);


        String refreshedToken = SharedPrefManager.getInstance(getApplicationContext()).get_token();


        JsonObject object = new JsonObject();
        // The driver id from the stored user and the token saved in SharedPrefManager make up the
        // body for update-token-mandoob.php.
        object.addProperty("mandoob_id", SharedPrefManager.getInstance(getApplicationContext()).getUser().getId());
        object.addProperty("type", "android");
        object.addProperty("lang", lang);
        object.addProperty("device_token", refreshedToken);


        driverService.send_Token(object).enqueue(new Callback<Login_response>() {
            @Override
            public void onResponse(Call<Login_response> call, Response<Login_response> response) {

                // Retrofit gives a null body for non-success HTTP codes, so the null check guards
                // against server errors. The success value is read but not used.
                Login_response login_response = response.body();
                if (login_response != null) {
                    login_response.getSuccess();
                }
            }

            @Override
            public void onFailure(Call<Login_response> call, Throwable t) {
                // Retrofit delivers this callback on the main thread on Android, so showing a
                // Toast here works. The message is the raw Throwable text.
                Toast.makeText(DriverMainActivity.this.getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Writes only the status child under the driver's node. For example, an id of "42" sets
     * driver_locations/42/status to the string "1".
     */
    void updateStatus() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                String key = SharedPrefManager.getInstance(getApplicationContext()).getUser().getId();

                Map<String, Object> mapValues = new HashMap<>();
                mapValues.put("driver_locations/" + key + "/status", "1");

                // A path-keyed updateChildren changes only the listed location and leaves sibling
                // fields under driver_locations/<id> untouched.
                mDatabase.updateChildren(mapValues);
            }
        };
        new Thread(runnable).start();
    }
}
