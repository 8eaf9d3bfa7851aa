/*
 * Builds a driver account screen that shows the stored user's name and phone, and fills order,
 * collection, commission and balance figures from a settings request. Tiles open other fragments
 * in R.id.container through the host activity's fragment manager, each with a back stack entry.
 * The add-amount tile opens a wallet popup whose debit and credit options are shown or hidden by a
 * payment-methods request, and these start Payment or Payment2 with the typed amount. Statistics
 * tiles fetch statistics before opening their screen, and logout asks for confirmation before a
 * server call. init must run first because it sets activity1, context, lang and fragmentManager,
 * which every later step reads, and total_txt is filled by the settings reply and read by the
 * statistics screens.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.activities.Login_Activity;
import com.velleren.user.mandobak.activities.Payment;
import com.velleren.user.mandobak.activities.Payment2;
import com.velleren.user.mandobak.beans.Check_Model;
import com.velleren.user.mandobak.beans.PaymentMethodsResponse;
import com.velleren.user.mandobak.beans.SettingsResponse;
import com.velleren.user.mandobak.fragments.ClientSupport;
import com.velleren.user.mandobak.fragments.SettingsFragment;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Statics_Response;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs a host activity whose layout has a toolbar with the ids read in init and a view with id
 * container that receives the replaced fragments.
 */
public class DriverMore extends Fragment {
    ImageView  menu, back  ,back1 ,back2 ,back3,back4 ,back5,logout,notify;
    TextView title  , order_no , collecton , commesion , balance,name,email,amount;
    LinearLayout add_amount ;
    AppCompatActivity activity1;
    Toolbar toolbar;
    View view;
    String lang;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    Context context;
    /**
     * txt2, txt3, debit and credit are bound again each time the wallet popup opens, so the
     * payment-methods reply updates the popup opened most recently.
     */
    TextView txt2,txt3;
    LinearLayout debit, credit;
    RelativeLayout support_rel,settings_rel;
    /**
     * Stays null until a settings reply with success 1 arrives, so a statistics tile tapped before
     * that passes null to the rate, hours and acceptance screens.
     */
    String total_txt;

    Typeface typeface;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_driver_more, container, false);
        this.init();

        balance=view.findViewById(R.id.balance);
        commesion=view.findViewById(R.id.commesion);
        collecton=view.findViewById(R.id.collection);
        add_amount=view.findViewById(R.id.add_amount);

        name=view.findViewById(R.id.name);
        email=view.findViewById(R.id.email);
        back1=view.findViewById(R.id.back1);
        back2=view.findViewById(R.id.back2);
        back3=view.findViewById(R.id.back3);
        back4=view.findViewById(R.id.back4);
        back5=view.findViewById(R.id.back5);
        order_no=view.findViewById(R.id.order_no);
        amount=view.findViewById(R.id.amount);
        notify=view.findViewById(R.id.notify);
        logout=view.findViewById(R.id.logout);
        support_rel=view.findViewById(R.id.support_rel);
        settings_rel=view.findViewById(R.id.settings_rel);

        // The stored user's phone number, not an email, is shown in the view named email; each
        // value is written only when it is not null, so a null leaves the layout's text.
        if (SharedPrefManager.getInstance(activity1).getUser().getName()!=null){
            name.setText(SharedPrefManager.getInstance(activity1).getUser().getName());
        }
        if (SharedPrefManager.getInstance(activity1).getUser().getPhone()!=null){
            email.setText(SharedPrefManager.getInstance(activity1).getUser().getPhone());
        }
        // Arrow icons point one way for Arabic and the other for any other language: "ar" gives 90
        // degrees, while "en" or anything else gives -90.
        if (lang.equals("ar")){

            back1.setRotation(90);
            back2.setRotation(90);
            back3.setRotation(90);
            back4.setRotation(90);
            back5.setRotation(90);

        }else {

            back1.setRotation(-90);
            back2.setRotation(-90);
            back3.setRotation(-90);
            back4.setRotation(-90);
            back5.setRotation(-90);
        }





        add_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not cancelable, so back presses and outside touches leave it open; only the
                // cancel button dismisses it, and starting a payment screen does not.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.wallet_popup);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                final Window window = dialog.getWindow();
                // The window is stretched to the full screen over a transparent background, so
                // only wallet_popup's own layout is visible.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();

                txt3 = dialog.findViewById(R.id.txt3);
                txt2 = dialog.findViewById(R.id.txt2);

                debit = dialog.findViewById(R.id.debit);
                credit = dialog.findViewById(R.id.credit);

                // Called after debit, credit, txt2 and txt3 are bound, because its reply writes to
                // them; each opening of the popup sends a new request.
                getPaymentMethods();


                // This local amount is the popup's input and hides the amount field of the
                // fragment inside these listeners.
                final EditText amount = dialog.findViewById(R.id.amount);
                Button cancel = dialog.findViewById(R.id.cancel);

                debit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blank or whitespace-only entry only shows a toast; otherwise the
                        // trimmed text is passed as the total string, so " 12.5 " is sent as
                        // "12.5".
                        if (amount.getText().toString().trim().length()>0){
                            Intent in = new Intent(context, Payment.class);
                            in.putExtra("total",amount.getText().toString().trim());
                            in.putExtra("type","2");
                            startActivity(in);

                        }else {
                            Toast.makeText(activity1, activity1.getResources().getString(R.string.add_wallet_amount), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                credit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same check as the debit option, but the amount goes to Payment2 with the
                        // same type value.
                        if (amount.getText().toString().trim().length()>0){
                            Intent in = new Intent(context, Payment2.class);
                            in.putExtra("total",amount.getText().toString().trim());
                            in.putExtra("type","2");
                            startActivity(in);

                        }else {
                            Toast.makeText(activity1, activity1.getResources().getString(R.string.add_wallet_amount), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });


            }
        });

        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notifications fragment = new Notifications();
                // The back stack entry lets the back button return to this screen, which is then
                // built again through onCreateView.
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("").commit();

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                // The themed builder is used only on API 21 and later; older devices get the
                // default dialog style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity1, R.style.MyAlertDialogLanguages);
                } else {
                    builder = new AlertDialog.Builder(activity1);
                }
                builder.setMessage(getResources().getString(R.string.logoutt)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the positive button leads to the server logout; the negative button
                        // does nothing beyond closing the dialog.
                        logout();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();

            }
        });

        support_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientSupport fragment = new ClientSupport();
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("").commit();

            }
        });


        settings_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SettingsFragment fragment = new SettingsFragment();

                Bundle bundle=new Bundle();
                // SettingsFragment receives flag "1" in its arguments, read by that fragment.
                bundle.putString("flag","1");

                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("").commit();
            }
        });

        // The four statistics tiles share one handler; the tapped view's id is passed on and
        // decides in get_statics which screen opens, and each tap sends its own request.
        for (int id : new int[]{R.id.acceptance_stat, R.id.rate_stat, R.id.hours_stat, R.id.earnings_stat}) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    get_statics(v.getId());
                }
            });
        }

        return view;}

    private void init() {
        // The cast requires the host to be an AppCompatActivity; getActivity and getContext are
        // non-null here because onCreateView runs only while the fragment is attached.
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();

        // The toolbar belongs to the host activity, so this screen resets its title to the app
        // name, makes the back icon visible and sets it as the action bar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.app_name));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);

        lang = SharedPrefManager.getInstance(activity1).getLang();

        // Only "en" and "ar" pick a font; for any other language typeface keeps whatever value it
        // already had, null on the first run.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        }
        // The request is only queued here; the figures appear later, when its reply arrives.
        getSettings();

        title.setTypeface(typeface);
    }


    private void getSettings() {

        Api_Service apiService =
                Config.getClient().create(Api_Service.class);
        final Call<SettingsResponse> call = apiService.getSettings(
                SharedPrefManager.getInstance(DriverMore.this.activity1).getUser().getId(),
                lang);
        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                // Retrofit gives a null body for non-success HTTP codes, so such replies and any
                // success other than 1 change nothing on screen and show no message.
                SettingsResponse settingsResponse  = response.body();
                if (settingsResponse != null && settingsResponse.getSuccess() == 1) {
                    if (settingsResponse.getNumber_orders()!=null){
                        // The order count is followed by a space and the localized word, e.g. 7
                        // gives "7 " plus the order string.
                        order_no.setText(settingsResponse.getNumber_orders()+" "+activity1.getResources().getString(R.string.order));

                    }
                    if (settingsResponse.getCollection()!=null){
                        // append keeps the label already in the view and adds the value on a new
                        // line, e.g. a collection of 12 turns the label into label, newline, "12
                        // BHD".
                        collecton.append("\n"+settingsResponse.getCollection()+" BHD");
                    }
                    if (settingsResponse.getCommission()!=null){
                        commesion.append("\n"+settingsResponse.getCommission()+" BHD");

                    }
                    // Appended whenever success is 1, with no null check on the balance value.
                    balance.append("\n"+settingsResponse.getBalance()+" BHD");
                    // The statistics screens show the wallet balance as their total.
                    total_txt = settingsResponse.getBalance();

                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                // A network or parsing failure only shows the retry toast; the figures keep their
                // layout text.
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Loads the statistics, then opens the screen of the tapped tile with them.
    void get_statics(final int id) {
        // With no connection a toast is shown and no request is sent.
        if (!connectionDetection.isConnected()) {
            Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        // The request body is a JSON object with the user id under mandoob_id and the current
        // language.
        jsonObject.addProperty("mandoob_id", SharedPrefManager.getInstance(activity1).getUser().getId());
        jsonObject.addProperty("lang", lang);
        Api_Service apiService = Config.getClient().create(Api_Service.class);
        apiService.get_statics(jsonObject).enqueue(new Callback<Statics_Response>() {
            @Override
            public void onResponse(Call<Statics_Response> call, Response<Statics_Response> response) {
                Statics_Response statics = response.body();
                if (statics != null && statics.getSuccess() == 1) {
                    Fragment fragment;
                    // Any id other than earnings, rate or hours falls to Acceptance, which covers
                    // acceptance_stat; Earnings gets only the weekly figures, while the other
                    // three also get orders, collected cash and the wallet balance.
                    if (id == R.id.earnings_stat) {
                        fragment = Earnings.newInstance(statics.getWeeklyEraning());
                    } else if (id == R.id.rate_stat) {
                        fragment = Mandoober_Rate.newInstance(statics.getRate(), statics.getOrders(), statics.getCollectedCash(), total_txt);
                    } else if (id == R.id.hours_stat) {
                        fragment = Working_Hours.newInstance(statics.getWorkingHours(), statics.getOrders(), statics.getCollectedCash(), total_txt);
                    } else {
                        fragment = Acceptance.newInstance(statics.getAcceptanceRate(), statics.getOrders(), statics.getCollectedCash(), total_txt);
                    }
                    // A reply that lands while the app is in the background still opens the screen; after
                    // the activity is destroyed, the commit is dropped.
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("").commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Call<Statics_Response> call, Throwable t) {
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }

    void logout() {
        Api_Service apiService =
                Config.getClient().create(Api_Service.class);
        // The server call carries the stored user's id and the current language.
        final Call<Check_Model> call = apiService.logout(SharedPrefManager.getInstance(activity1).getUser().getId(),lang);


        call.enqueue(new Callback<Check_Model>() {
            @Override
            public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {
                Check_Model checkResponse = response.body();
                // The local session is cleared only after the server reports success 1. Any other
                // reply leaves the user logged in, with no message; a failure shows the retry toast.
                if (checkResponse != null && checkResponse.getSuccess()==1) {
                    // Clears the stored session before the login screen starts, so Login_Activity
                    // already sees a logged-out user.
                    SharedPrefManager.getInstance(context).logout();
                    Intent intent = new Intent(activity1, Login_Activity.class);
                    // NEW_TASK with CLEAR_TASK ends the current task, so pressing back on the
                    // login screen cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }

            }

            @Override
            public void onFailure(Call<Check_Model> call, Throwable t) {
                // A failed logout request leaves the session in place and only shows the retry
                // toast.
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        });
    }


    void getPaymentMethods() {
        // This request goes through the Api_Service in com.velleren.user.mandobak, not the mandoober
        // one imported above, and passes "2" as its third argument.
        com.velleren.user.mandobak.Api_Service apiService =
                Config.getClient().create(com.velleren.user.mandobak.Api_Service.class);

        final Call<PaymentMethodsResponse> call = apiService.getPaymentMethods(
                SharedPrefManager.getInstance(activity1).getUser().getId(),
                lang,"2");

        call.enqueue(new Callback<PaymentMethodsResponse>() {
            @Override
            public void onResponse(Call<PaymentMethodsResponse> call, Response<PaymentMethodsResponse> response) {
                PaymentMethodsResponse paymentMethodsResponse = response.body();
                if (paymentMethodsResponse != null && paymentMethodsResponse.getSuccess() == 1) {
                    // A null or empty product list leaves both options with the visibility set in
                    // the wallet_popup layout.
                    if (paymentMethodsResponse.getProduct() != null && paymentMethodsResponse.getProduct().size() > 0) {

                        // Second method drives the credit option, first one the debit option
                        if (paymentMethodsResponse.getProduct().size() > 1 && paymentMethodsResponse.getProduct().get(1) != null && paymentMethodsResponse.getProduct().get(1).getDisplay().equals("1")) {
                            txt3.setText(paymentMethodsResponse.getProduct().get(1).getName());
                            credit.setVisibility(View.VISIBLE);
                        } else
                            credit.setVisibility(View.GONE);
                        // With one product whose display is "1", credit was hidden above and debit
                        // shows that product's name; with two products whose display values are
                        // "0" and "1", debit is hidden and credit shows the second name.
                        if (paymentMethodsResponse.getProduct().get(0) != null && paymentMethodsResponse.getProduct().get(0).getDisplay().equals("1")) {
                            txt2.setText(paymentMethodsResponse.getProduct().get(0).getName());
                            debit.setVisibility(View.VISIBLE);
                        } else
                            debit.setVisibility(View.GONE);

                    }
                }

            }

            @Override
            public void onFailure(Call<PaymentMethodsResponse> call, Throwable t) {
                // Unlike the other failure handlers, this toast shows the Throwable's own message
                // rather than the fixed retry text.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
