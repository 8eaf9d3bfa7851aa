/*
 * Lets a delegate rate the client of a finished order. The order arrives as a Parcelable argument,
 * and its client name and phone are shown. Three survey questions are fetched from the server into
 * fixed labels, each paired with a checkbox. On confirm the star rating is read and, if non-zero,
 * sent with the comment and the three checkbox answers as one JSON request; a success code of 1
 * pops this screen off the back stack. The click handler and both network callbacks use the fields
 * filled by init, so init must run before either request.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Check_Model;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;
import com.velleren.user.mandobak.mandoober.pojos.Questions_Response;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Add_Rate extends Fragment {

    View view;
    AppCompatActivity activity1;
    FragmentManager fragmentManager;
    ImageView user_image, back;
    Button addrate;
    TextView title, txt , txt1 , name , phone;
    Toolbar toolbar;
    ImageView menu;
    Typeface typeface;
    EditText comment;
    String lang;
    ConnectionDetection connectionDetection;
    Context context;
    String comm;
    int rate;
    RatingBar ratingBar;
    ProgressBar progressBar;
    /**
     * This field is set only from the arguments in onCreate, and onCreateView and add_rate both
     * dereference it, so the fragment needs an order in its arguments.
     */
    Orders_Response.Order_Model order;
    private static final String ARG_orders = "order";
    TextView question1 , question2 , question3;
    CheckBox ch1 , ch2 , ch3;

    public static Add_Rate newInstance(Orders_Response.Order_Model order_model) {
        Add_Rate fragment = new Add_Rate();
        Bundle args = new Bundle();
        args.putParcelable(ARG_orders, order_model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getParcelable(ARG_orders);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_add__rate, container, false);

        // init must come first: it finds the name, phone, button and checkbox views that the
        // following lines and listeners use.
        init();

        name.setText(order.getClient_name());
        phone.setText(order.getClient_phone());

        comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Keep the parent from intercepting touches until the finger is lifted.
                if (view.getId() == R.id.add_comment) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles it
                // for scrolling, cursor placement and focus.
                return false;
            }
        });

        addrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comm = comment.getText().toString();

                // The cast truncates, so 3.5 stars is sent as 3, and half a star becomes 0, which
                // counts as no rating and blocks the submit.
                rate = (int) ratingBar.getRating();

                // A zero rating stops here with a focus request and a toast; no request is sent.
                if (rate == 0) {
                    ratingBar.requestFocus();
                    Toast.makeText(context, context.getResources().getString(R.string.add_rate), Toast.LENGTH_SHORT).show();

                } else {
                    add_rate();
                }

            }
        });

        // The questions are requested each time the view is created; get_questions itself does no
        // connection check.
        get_questions();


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
        title.setText(context.getResources().getString(R.string.rating));
        back.setVisibility(View.VISIBLE);

        activity1.setSupportActionBar(toolbar);

        lang = SharedPrefManager.getInstance(activity1).getLang();

        if (lang.equals("en"))
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        if (lang.equals("ar"))
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        title.setTypeface(typeface);

        user_image = view.findViewById(R.id.user_image);
        addrate = view.findViewById(R.id.confirm);
        txt = view.findViewById(R.id.txt);
        txt1 = view.findViewById(R.id.txt1);
        name = view.findViewById(R.id.name);
        phone = view.findViewById(R.id.phone);

        question1 = view.findViewById(R.id.q1);
        question2= view.findViewById(R.id.q2);
        question3= view.findViewById(R.id.q3);

        question1.setTypeface(typeface);
        question2.setTypeface(typeface);
        question3.setTypeface(typeface);

        ch1 = view.findViewById(R.id.ch1);
        ch2 = view.findViewById(R.id.ch2);
        ch3 = view.findViewById(R.id.ch3);

        txt.setTypeface(typeface);
        addrate.setTypeface(typeface);
        txt1.setTypeface(typeface);
        name.setTypeface(typeface);
        phone.setTypeface(typeface);

        ratingBar = view.findViewById(R.id.add_rate);
        // The progress drawable is cast to LayerDrawable and tinted as a whole, so every star
        // layer takes the one fixed color.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.setColorFilter(Color.parseColor("#ffc501"), PorterDuff.Mode.SRC_ATOP);
        comment = view.findViewById(R.id.add_comment);
        comment.setTypeface(typeface);

        // Arabic text is right-aligned in the comment box; every other language is left-aligned.
        if (lang.equals("ar"))
            comment.setGravity(Gravity.RIGHT);
        else
            comment.setGravity(Gravity.LEFT);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void add_rate() {
        // Without a connection only a toast appears and the progress bar stays hidden.
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);


            // The keyboard is hidden through the activity's decor view token, so it closes
            // whichever field had focus.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity1.getWindow().getDecorView().getWindowToken(), 0);

            Api_Service apiService =
                    Config.getClient().create(Api_Service.class);
            JsonObject object = new JsonObject();

            object.addProperty("order_id", order.getId());
            object.addProperty("client_id", order.getClient_id());
            // The delegate id comes from the user saved in SharedPrefManager, so a user must be
            // stored before rating.
            object.addProperty("mandoob_id", SharedPrefManager.getInstance(context).getUser().getId());
            object.addProperty("lang", lang);

            // The rating goes out as a string, with reason always empty and type fixed at "1".
            object.addProperty("rate", String.valueOf(rate));
            object.addProperty("reason", "");
            object.addProperty("comment", comment.getText().toString());
            object.addProperty("type", "1");

            // Each checkbox becomes "1" when checked and "0" otherwise; with only ch1 checked, the
            // three flags carry "1", "0", "0". The flag names are fixed per checkbox whatever text
            // get_questions loaded, so their meaning depends on the order of the server's question
            // list.
            if (ch1.isChecked())
                object.addProperty("isOrderDetailsIncorrect", "1");
            else
                object.addProperty("isOrderDetailsIncorrect", "0");

            if (ch2.isChecked())
                object.addProperty("isCustomerBehaveBad", "1");
            else
                object.addProperty("isCustomerBehaveBad", "0");

            if (ch3.isChecked())
                object.addProperty("didCustomerPay", "1");
            else
                object.addProperty("didCustomerPay", "0");



            apiService.add_rate(object).enqueue(new Callback<Check_Model>() {

                @Override
                public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {

                    Check_Model check_model = response.body();

                    // The spinner is hidden before the body is checked, so it clears even on a
                    // null body; a success value other than 1 leaves the screen open with no
                    // message.
                    progressBar.setVisibility(View.GONE);
                    if (check_model != null) {
                        if (check_model.getSuccess() == 1) {
                            // Popping the back stack returns to the screen that was shown before
                            // this fragment was added.
                            fragmentManager.popBackStack();
                        }
                    }

                }

                @Override
                public void onFailure(Call<Check_Model> call, Throwable t) {

                    progressBar.setVisibility(View.GONE);

                    // The toast shows the throwable's own message, not a localized string.
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    private void get_questions() {

        // This is the same spinner add_rate uses, and both callbacks hide it, so whichever reply
        // arrives first hides it.
        progressBar.setVisibility(View.VISIBLE);
        Api_Service apiService =
                Config.getClient().create(Api_Service.class);

        apiService.get_Questions(lang).enqueue(new Callback<Questions_Response>() {

            @Override
            public void onResponse(Call<Questions_Response> call, Response<Questions_Response> response) {

                Questions_Response questions_response = response.body();

                progressBar.setVisibility(View.GONE);
                if (questions_response != null) {
                    if (questions_response.getSuccess() == 1) {

                        // At least three questions are needed; extra entries are ignored, and a
                        // shorter list leaves the layout's own label text in place.
                        if (questions_response.getQuestions()!=null && questions_response.getQuestions().size()>2) {

                            question1.setText(questions_response.getQuestions().get(0).getName());
                            question2.setText(questions_response.getQuestions().get(1).getName());
                            question3.setText(questions_response.getQuestions().get(2).getName());

                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<Questions_Response> call, Throwable t) {

                // On failure the labels keep their layout text, while the checkboxes still work
                // and are still sent with a rating.
                progressBar.setVisibility(View.GONE);

                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }
}
