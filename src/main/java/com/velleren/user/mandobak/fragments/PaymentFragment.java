/*
 * Lets the user pick a payment method for an order, then hands the choice to ConfirmOrderFragment.
 * onCreateView runs init for the toolbar, back button and language font, then reads the serialized
 * "order" argument and binds four option rows. It draws step dots with the fourth of five active
 * and asks the server for payment methods. The reply decides which rows are visible and what they
 * say, mapping list positions 0 to 3 to wallet, credit, debit and cash. A click on a row replaces
 * the container with ConfirmOrderFragment, passing the same order and a fixed payment_id string,
 * and adds the transaction to the back stack.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Order_pref;
import com.velleren.user.mandobak.beans.PaymentMethod;
import com.velleren.user.mandobak.beans.PaymentMethodsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentFragment extends Fragment {
    View view;
    TextView txt1,txt2,txt3,txt4;
    LinearLayout cash,credit,wallet,debit;
    String lang;
    Toolbar toolbar;
    ImageView back,menu;
    TextView title;
    Typeface typeface;
    AppCompatActivity activity1;
    Context context;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    LinearLayout linearLayout;
    ImageView[] dots;
    /**
     * Taken from the "order" argument; it stays null when no arguments were given, and that null
     * is then forwarded to ConfirmOrderFragment.
     */
    Order_pref order;


    public PaymentFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_payment, container, false);
        // init looks the toolbar up on the host activity, not in this fragment's layout, so the
        // activity's layout must contain R.id.toolbar with the title, menu and back views.
        init();
        if (getArguments() != null) {

            order = (Order_pref) getArguments().getSerializable("order");

        }
        cash=view.findViewById(R.id.cash);
        debit=view.findViewById(R.id.debit);
        credit=view.findViewById(R.id.credit);
        wallet=view.findViewById(R.id.wallet);
        txt1=view.findViewById(R.id.txt1);
        txt2=view.findViewById(R.id.txt2);
        txt3=view.findViewById(R.id.txt3);
        txt4=view.findViewById(R.id.txt4);

        linearLayout=view.findViewById(R.id.dotslayout);
        // Index 3 is zero-based, so the fourth of the five dots is drawn active.
        createDots(3);
        // Until the reply arrives, all four rows show with their layout's own visibility and
        // labels. After a failure they stay that way.
        getPaymentMethods();

        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payment_id is fixed per row: cash "1", debit "2", credit "3", wallet "4". This
                // is independent of the server list positions used for the labels in
                // getPaymentMethods.
                Fragment fragment = new ConfirmOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putString("payment_id", "1");
                fragment.setArguments(bundle);
                // replace plus addToBackStack lets Back return to this screen; all four rows use
                // the same back-stack name. commit is applied asynchronously.
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });
        debit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ConfirmOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putString("payment_id", "2");
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });
        credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ConfirmOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putString("payment_id", "3");
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });
        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ConfirmOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putString("payment_id", "4");
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
            }
        });
        return view;

    }
    private void init(){

        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // setSupportActionBar runs each time this fragment's view is created, making the shared
        // activity toolbar the action bar again.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        // The title is always reset to the app name here, whatever an earlier screen put there.
        title.setText(context.getResources().getString(R.string.app_name));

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


    }
    /**
     * current_index is the zero-based index of the active dot. Values outside 0–4 leave all five dots
     * inactive. Clearing the layout first stops repeated calls from stacking dots. setMargins
     * takes pixels, so the 8 is not density-scaled.
     */
    private void createDots(int current_index) {
        // If the layout has no dotslayout view, no dots are drawn and dots keeps its previous
        // value.
        if (linearLayout != null) {
            linearLayout.removeAllViews();

            dots = new ImageView[5];
            for (int i = 0; i < 5; i++) {
                dots[i] = new ImageView(activity1);
                if (i == current_index) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(activity1, R.drawable.dot_shape));

                } else {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(activity1, R.drawable.inactive_dots));
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);

                linearLayout.addView(dots[i], params);

            }
        }

    }
    void  getPaymentMethods(){
        Api_Service service = Config.getClient().create(Api_Service.class);
        // lang comes from init, so init must have run first. The user id is read from the stored
        // user at request time.
        Call<PaymentMethodsResponse> call=service.getPaymentMethods(SharedPrefManager.getInstance(activity1).getUser().getId(),lang,"1");
        call.enqueue(new Callback<PaymentMethodsResponse>() {
            @Override
            public void onResponse(Call<PaymentMethodsResponse> call, Response<PaymentMethodsResponse> response) {
                PaymentMethodsResponse bean=response.body();
                // A null body, a success value other than 1, or a null or empty product list
                // returns without touching any row, so each keeps its layout visibility and label.
                if(bean!=null){
                    if(bean.getSuccess()==1){
                        if(bean.getProduct()!=null){
                            if(bean.getProduct().size()>0) {
                                // Position 0 controls the wallet row. A row is shown only when its
                                // entry is non-null and its display value is exactly "1"; for
                                // example, "0" hides it with GONE, which also removes its space.
                                if(bean.getProduct().get(0)!=null && bean.getProduct().get(0).getDisplay().equals("1")) {
                                    // Labels are paired in reverse: txt4 is the wallet label, txt3
                                    // credit, txt2 debit and txt1 cash.
                                    txt4.setText(bean.getProduct().get(0).getName());
                                    wallet.setVisibility(View.VISIBLE);


                                }else {
                                    wallet.setVisibility(View.GONE);

                                }
                                // The size guards keep short lists from going out of range. With
                                // two entries, positions 0 and 1 decide wallet and credit, and the
                                // checks for positions 2 and 3 fail, so debit and cash are set to
                                // GONE.
                                if(bean.getProduct().size()>1 && bean.getProduct().get(1)!=null && bean.getProduct().get(1).getDisplay().equals("1") ){
                                    txt3.setText(bean.getProduct().get(1).getName());
                                    credit.setVisibility(View.VISIBLE);

                                }else {
                                    credit.setVisibility(View.GONE);

                                }
                                if(bean.getProduct().size()>2 && bean.getProduct().get(2)!=null && bean.getProduct().get(2).getDisplay().equals("1")){
                                    txt2.setText(bean.getProduct().get(2).getName());
                                    debit.setVisibility(View.VISIBLE);

                                }else {
                                    debit.setVisibility(View.GONE);

                                }
                                if(bean.getProduct().size()>3 && bean.getProduct().get(3)!=null && bean.getProduct().get(3).getDisplay().equals("1")){
                                    txt1.setText(bean.getProduct().get(3).getName());
                                    cash.setVisibility(View.VISIBLE);

                                }else {
                                    cash.setVisibility(View.GONE);

                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentMethodsResponse> call, Throwable t) {
                // A failed call only shows the exception message, and the rows are left unchanged.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
