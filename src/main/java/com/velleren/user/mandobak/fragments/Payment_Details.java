/*
 * Presents three payment options (cash, credit and benefit) as radio buttons that exclude one
 * another, and records the choice. The order arrives as a Parcelable argument read in onCreate.
 * onCreateView runs init to bind the toolbar, font and views, then wires the listeners. Clicking a
 * row, or checking its radio button, unchecks the other two and stores a keyword in
 * payment_sataus. The continue button copies that keyword into the order only when it is "cash".
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Order_pref;

public class Payment_Details extends Fragment {
    View view;
    TextView txt,txt1,txt2,txt3;
    ImageView back,menu;
    RadioButton ch1,ch2,ch3;
    LinearLayout cash,credit,benefit;
    AppCompatActivity activity1;
    Context context;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    String lang;
    Typeface typeface;
    TextView title;
    Toolbar toolbar;
    Order_pref order;

    Button continu;
    /**
     * Null until the user picks an option; afterwards it holds "cash", "credit" or "benefit".
     */
    String payment_sataus;
    ProgressBar progressBar;
    String order_id;

    public Payment_Details() {
        // Required empty public constructor
    }
    /**
     * The order is stored as a Parcelable here, while PaymentFragment passes the same type as a
     * Serializable under the same key. A reader must use the getter that matches how the order was
     * put in.
     */
    public static Payment_Details newInstance(Order_pref order) {
        Payment_Details fragment = new Payment_Details();
        Bundle args = new Bundle();
        args.putParcelable("order",order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments order stays null.
        if (getArguments() != null) {
           order=getArguments().getParcelable("order");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_payment__details, container, false);
         init();
         cash.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // setChecked(true) also fires ch1's change listener when the state changes. That
                 // listener repeats the unchecking and sets the same keyword, so tapping the row
                 // and tapping the button end in the same state.
                 ch1.setChecked(true);
                 ch2.setChecked(false);
                 ch3.setChecked(false);
                 payment_sataus = "cash";

             }
         });
         // Acts only when ch1 becomes checked. The setChecked(false) calls it makes reach the
         // other listeners with false, which they ignore, so the listeners do not loop.
         ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if(isChecked){
                     ch2.setChecked(false);
                     ch3.setChecked(false);
                     payment_sataus="cash";

                 }
             }
         });
        credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch2.setChecked(true);
                ch1.setChecked(false);
                ch3.setChecked(false);
                payment_sataus = "credit";

            }
        });
        ch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ch1.setChecked(false);
                    ch3.setChecked(false);
                    payment_sataus="credit";

                }

            }
        });
        benefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch3.setChecked(true);
                ch2.setChecked(false);
                ch1.setChecked(false);
                payment_sataus = "benefit";

            }
        });
        ch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ch2.setChecked(false);
                    ch1.setChecked(false);
                    payment_sataus="benefit";
                }
            }
        });
         continu.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The constant is written first so the check also works while payment_sataus is
                 // still null. For "credit", "benefit" or no choice, the click changes nothing.
                 if("cash".equals(payment_sataus)){
                    order.setPayment_method(payment_sataus);
                 }
             }
         });
        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar and its children come from the activity's layout. Like PaymentFragment, this
        // makes it the support action bar again and shows the back button.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);

        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();

        // Only "en" and "ar" pick a font; otherwise typeface stays null and the views below keep
        // the default font.
        if (lang.equals("en")) {

            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        }
        ch1=view.findViewById(R.id.ch1);
        ch2=view.findViewById(R.id.ch2);
        ch3=view.findViewById(R.id.ch3);
        txt=view.findViewById(R.id.txt);
        txt1=view.findViewById(R.id.txt1);
        txt2=view.findViewById(R.id.txt2);
        txt3=view.findViewById(R.id.txt3);
        credit=view.findViewById(R.id.credit);
        cash=view.findViewById(R.id.cash);
        benefit=view.findViewById(R.id.benefit);
        continu=view.findViewById(R.id.continu);

        txt.setTypeface(typeface);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        continu.setTypeface(typeface);
        progressBar=view.findViewById(R.id.progressBar);
        // Tints the spinner with the primary colour using MULTIPLY, the same as on the orders
        // screen.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }
}
