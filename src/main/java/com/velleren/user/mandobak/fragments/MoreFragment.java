/*
 * Shows the account screen: the signed-in user's name and phone, plus an order count and wallet
 * balance fetched from the server. It also has rows that swap other fragments into the activity's
 * container. init() runs first in onCreateView and sets up the shared toolbar, the language and
 * the fragment manager that every click handler and network call below reads. Tapping the wallet
 * row opens a dialog whose debit and credit buttons getPaymentMethods() shows or hides; each
 * button then launches a payment activity with the entered amount. Logout asks for confirmation
 * and calls the server, and only on success clears local data and restarts at the login screen.
 */
package com.velleren.user.mandobak.fragments;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Api_Service;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreFragment extends Fragment {
    View view;
    ConnectionDetection connectionDetection;
    Context context;
    Typeface typeface;
    String lang;
    TextView title;
    Toolbar toolbar;
    ImageView back, menu, logout, back1, back2, back3, back4, back5, notify;
    AppCompatActivity activity1;
    FragmentManager fragmentManager;
    RelativeLayout support_rel, settings_rel, address_rel, work_rel;
    TextView name, email, order_no, amount;
    LinearLayout add_amount;
    /**
     * Views of the open wallet dialog, kept as fields because getPaymentMethods() fills them from
     * its asynchronous callback; each opening of the dialog reassigns them.
     */
    TextView txt2, txt3;

    /**
     * Payment buttons of the wallet dialog; getPaymentMethods() shows or hides each one from the
     * server's list, debit from entry 0 and credit from entry 1.
     */
    LinearLayout debit, credit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_more2, container, false);
        // init() must come first because it sets activity1, lang and fragmentManager, which the
        // lookups and listeners below use. It also starts getSettings(), whose callback writes to
        // order_no and amount. Those two are assigned a few lines later, which is early enough
        // because Retrofit on Android delivers the callback on the main thread after this method
        // returns.
        init();
        add_amount = view.findViewById(R.id.add_amount);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        back1 = view.findViewById(R.id.back1);
        back2 = view.findViewById(R.id.back2);
        back3 = view.findViewById(R.id.back3);
        back4 = view.findViewById(R.id.back4);
        back5 = view.findViewById(R.id.back5);
        order_no = view.findViewById(R.id.order_no);
        amount = view.findViewById(R.id.amount);
        notify = view.findViewById(R.id.notify);
        logout = view.findViewById(R.id.logout);
        support_rel = view.findViewById(R.id.support_rel);
        settings_rel = view.findViewById(R.id.settings_rel);
        address_rel = view.findViewById(R.id.address_rel);
        work_rel = view.findViewById(R.id.work_rel);

        // The stored phone number goes into the email view. Each field is set only when non-null,
        // so a missing value leaves the layout's own text.
        if (SharedPrefManager.getInstance(activity1).getUser().getName() != null) {
            name.setText(SharedPrefManager.getInstance(activity1).getUser().getName());
        }
        if (SharedPrefManager.getInstance(activity1).getUser().getPhone() != null) {
            email.setText(SharedPrefManager.getInstance(activity1).getUser().getPhone());
        }


        // The five arrow icons point one way for Arabic (90 degrees) and the opposite way for
        // every other language (-90), so they follow the reading direction.
        if (lang.equals("ar")) {
            back1.setRotation(90f);
            back2.setRotation(90f);
            back3.setRotation(90f);
            back4.setRotation(90f);
            back5.setRotation(90f);
        } else {

            back1.setRotation(-90);
            back2.setRotation(-90);
            back3.setRotation(-90);
            back4.setRotation(-90);
            back5.setRotation(-90);
        }

        //add/store amount
        add_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog fills the screen over a transparent background and is not cancelable,
                // so the back key and outside taps do nothing; only the cancel button closes it.
                final Dialog custom_view = new Dialog(context);
                custom_view.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom_view.setContentView(R.layout.wallet_popup);
                custom_view.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                custom_view.setCancelable(false);
                custom_view.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                custom_view.show();
                // These fields must be set before getPaymentMethods() is called, because its
                // callback writes names and visibility into them.
                txt3 = custom_view.findViewById(R.id.txt3);
                txt2 = custom_view.findViewById(R.id.txt2);
                debit = custom_view.findViewById(R.id.debit);
                credit = custom_view.findViewById(R.id.credit);
                getPaymentMethods();
                // The dialog's own amount field; inside this listener it shadows the fragment's
                // amount TextView.
                final EditText amount = custom_view.findViewById(R.id.amount);
                Button cancel = custom_view.findViewById(R.id.cancel);
                debit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank or all-space entry only shows a toast. Otherwise the trimmed
                        // text is passed as "total" with type "2", the same type code
                        // getPaymentMethods() sends to the server; for example " 10 " becomes
                        // "10".
                        if (amount.getText().toString().trim().length() > 0) {
                            Intent intent = new Intent(context, Payment.class);
                            intent.putExtra("total", amount.getText().toString().trim());
                            intent.putExtra("type", "2");
                            startActivity(intent);
                        } else {
                            Toast.makeText(activity1, activity1.getResources().getString(R.string.add_wallet_amount), Toast.LENGTH_SHORT).show();
                        }


                    }
                });

                credit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same check as the debit button, but the amount goes to Payment2 instead
                        // of Payment.
                        if (amount.getText().toString().trim().length() > 0) {
                            Intent intent = new Intent(context, Payment2.class);
                            intent.putExtra("total", amount.getText().toString().trim());
                            intent.putExtra("type", "2");
                            startActivity(intent);
                        } else {
                            Toast.makeText(activity1, activity1.getResources().getString(R.string.add_wallet_amount), Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custom_view.dismiss();


                    }
                });

            }
        });

        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Notifications notifications = new Notifications();
                // Replacing the container and adding to the back stack lets the back key return to
                // this screen; the rows below use the same pattern.
                fragmentManager.beginTransaction().replace(R.id.container, notifications).addToBackStack("").commit();

            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                // The custom dialog style is applied only on Lollipop and later, and older devices
                // get the default theme. Choosing "no" just closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity1, R.style.MyAlertDialogLanguages);
                } else {
                    builder = new AlertDialog.Builder(activity1);
                }
                builder
                        .setMessage(getResources().getString(R.string.logoutt))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Local data is not cleared here; logout() does that only after
                                // the server confirms.
                                logout();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

            }


        });
        support_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClientSupport clientSupport = new ClientSupport();
                fragmentManager.beginTransaction().replace(R.id.container, clientSupport).addToBackStack("").commit();

            }
        });
        settings_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment settingsFragment = new SettingsFragment();
                fragmentManager.beginTransaction().replace(R.id.container, settingsFragment).addToBackStack("").commit();


            }
        });
        work_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkMandobk workMandobk = new WorkMandobk();
                // These two rows use the back-stack name "xyz" rather than an empty one, which
                // matters only when the stack is popped by name.
                fragmentManager.beginTransaction().replace(R.id.container, workMandobk).addToBackStack("xyz").commit();


            }
        });
        address_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment myAddress = new My_address();
                Bundle bundle = new Bundle();
                // My_address receives the argument "more" with value "more", which the other
                // destinations here are not given.
                bundle.putString("more", "more");
                myAddress.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, myAddress).addToBackStack("xyz").commit();


            }
        });
        return view;
    }

    private void init() {
        // activity1, context and fragmentManager are shared by every listener and callback in this
        // fragment. The toolbar belongs to the host activity, so it is looked up there rather than
        // in this fragment's view.
        activity1 = ((AppCompatActivity) getActivity());

        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();


        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);

        title.setText(context.getResources().getString(R.string.app_name));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        // The stored language picks the title font: one font for "en" and another for "ar". For
        // any other value, typeface keeps whatever it held before.
        lang = SharedPrefManager.getInstance(activity1).getLang();

        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }

        // Starts the settings request now so the order count and balance are filled in as soon as
        // the response arrives.
        getSettings();
        title.setTypeface(typeface);
    }

    private void getSettings() {
        Api_Service apiService =
                Config.getClient().create(Api_Service.class);
        // The request carries the stored user's id and the current language.
        retrofit2.Call<SettingsResponse> call = apiService.getSettings(SharedPrefManager.getInstance(activity1).getUser().getId(), lang);

        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, final Response<SettingsResponse> response) {
                SettingsResponse settingsResponse = response.body();

                // Nothing changes unless the body parsed and success equals 1, otherwise the views
                // keep their layout text. For example, orders_count 3 and a balance of 12.5 show
                // "3 " plus the localized order word, and "12.5 BHD".
                if (settingsResponse != null) {
                    if (settingsResponse.getSuccess() == 1) {
                        if (settingsResponse.getOrders_count() != null) {
                            order_no.setText(settingsResponse.getOrders_count() + " " + activity1.getResources().getString(R.string.order));
                        }
                        amount.setText(settingsResponse.getBalance() + " BHD");


                    }
                }


            }

            // Network errors are ignored, so the screen keeps its placeholder values.
            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Ends the session on the server first. The local session and the task stack are touched only
     * when the response reports success 1.
     */
    void logout() {
        Api_Service apiService =
                Config.getClient().create(Api_Service.class);
        retrofit2.Call<Check_Model> call = apiService.logout(SharedPrefManager.getInstance(activity1).getUser().getId(), lang);

        call.enqueue(new Callback<Check_Model>() {
            @Override
            public void onResponse(Call<Check_Model> call, final Response<Check_Model> response) {
                Check_Model logoutResponse = response.body();

                if (logoutResponse != null) {
                    if (logoutResponse.getSuccess() == 1) {
                        SharedPrefManager.getInstance(context).logout();
                        Intent intent = new Intent(activity1, Login_Activity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so
                        // pressing back on the login screen cannot reach this signed-in screen.
                        // NO_ANIMATION skips the transition.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);

                    }
                }


            }

            // If the request fails, the user stays logged in and sees no message.
            @Override
            public void onFailure(Call<Check_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the server for wallet payment methods with type "2", then maps entry 0 to the debit
     * button and entry 1 to the credit button, using the dialog views stored in the fields.
     */
    void getPaymentMethods() {
        Api_Service apiService =
                Config.getClient().create(Api_Service.class);
        Call<PaymentMethodsResponse> call = apiService.getPaymentMethods(SharedPrefManager.getInstance(activity1).getUser().getId(), lang, "2");

        call.enqueue(new Callback<PaymentMethodsResponse>() {
            @Override
            public void onResponse(Call<PaymentMethodsResponse> call, final Response<PaymentMethodsResponse> response) {
                PaymentMethodsResponse paymentMethodsResponse = response.body();

                if (paymentMethodsResponse != null) {
                    if (paymentMethodsResponse.getSuccess() == 1) {
                        if (paymentMethodsResponse.getProduct() != null && paymentMethodsResponse.getProduct().size() > 0) {
                            // The credit button needs a second entry whose display is "1",
                            // otherwise it is hidden. For example, a one-entry list with display
                            // "1" hides credit and shows debit labeled with entry 0's name.
                            if (paymentMethodsResponse.getProduct().size() > 1 && paymentMethodsResponse.getProduct().get(1) != null && paymentMethodsResponse.getProduct().get(1).getDisplay().equals("1")) {
                                txt3.setText(paymentMethodsResponse.getProduct().get(1).getName());

                                credit.setVisibility(View.VISIBLE);
                            } else {
                                credit.setVisibility(View.GONE);
                            }
                            // Entry 0 is checked separately; the enclosing size check guarantees
                            // it exists.
                            if (paymentMethodsResponse.getProduct().get(0) != null && paymentMethodsResponse.getProduct().get(0).getDisplay().equals("1")) {
                                txt2.setText(paymentMethodsResponse.getProduct().get(0).getName());

                                debit.setVisibility(View.VISIBLE);
                            } else {
                                debit.setVisibility(View.GONE);
                            }


                        }

                    }
                }


            }

            @Override
            public void onFailure(Call<PaymentMethodsResponse> call, Throwable t) {
                // Unlike the other calls, a failure here shows the error message as a toast, and
                // the buttons keep their layout visibility.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
