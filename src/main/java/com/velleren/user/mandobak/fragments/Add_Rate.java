/*
 * Shows a rating screen for one order: it loads the order's details to fill in the mandoob's name,
 * phone and photo, loads up to three question labels for the checkboxes, and posts a star rating,
 * comment and three yes/no flags. newInstance puts the order id into the arguments, onCreate reads
 * it back, and onCreateView runs init before starting both requests, because the requests and
 * listeners use views and the language that init sets. The order field is shared state between the
 * two callbacks: only a successful details response sets it, and add_rate refuses to post until it
 * is non-null. A successful post pops the back stack, returning to the previous screen.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Check_Model;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.velleren.user.mandobak.beans.Questions_Response;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All view and context fields are assigned in init, so they are null until onCreateView has run.
 */
public class Add_Rate extends Fragment {
    View view;
    AppCompatActivity activity1;
    String lang;
    Typeface typeface;
    Context context;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    TextView title,txt,txt1,name,question1,question2,question3,phone;
    CheckBox ch1,ch2,ch3;
    ImageView menu,back,user_image;

    RatingBar ratingBar;
    int rate;
    Button addrate;
    ProgressBar progressBar;
    EditText comment;
    String comm;
    /**
     * Set only in get_Mandoob_Data's success branch; its ids, not order_id, are what add_rate
     * sends.
     */
    Orders_Response.Order_Model order;
    String order_id;

    /**
     * The id travels through the arguments Bundle rather than a constructor, so it survives the
     * fragment being recreated with the empty constructor.
     */
    public static Add_Rate newInstance(String order) {
        Add_Rate fragment = new Add_Rate();
        Bundle args = new Bundle();
        args.putString("order",order);
        fragment.setArguments(args);
        return fragment;
    }
    public Add_Rate() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, order_id stays null and get_Mandoob_Data sends null as
            // the id.
            order_id = getArguments().getString("order");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_add__rate, container, false);
        init();
        Log.d("llll",order_id);
        // Only the details request checks connectivity; get_questions below is started either way.
        if (connectionDetection.isConnected()){
            get_Mandoob_Data();
        }else {
            Toast.makeText(context,context.getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT).show();

        }
        // Keep the parent from stealing scroll gestures while touching the note field
        comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallowing interception on touch-down and releasing it on ACTION_UP lets the
                // field scroll its own text inside a scrolling parent. ACTION_MASK strips the
                // pointer-index bits before the comparison.
                if (v.getId() == R.id.note_txt) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles taps
                // and cursor placement.
                return false;
            }
        });
        addrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comm=comment.getText().toString();
                // The cast truncates the rating, so 3.5 stars is sent as 3, and 0.5 stars becomes
                // 0 and triggers the prompt below instead of a post.
                rate= (int) ratingBar.getRating();
                if (rate==0){
                    ratingBar.requestFocus();
                    Toast.makeText(context,context.getResources().getString(R.string.add_rate),Toast.LENGTH_SHORT).show();

                }else {
                    add_rate();
                }
            }
        });

        get_questions();

        return view;
    }

    private void init() {
        activity1= (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager=activity1.getSupportFragmentManager();
        toolbar=getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu=toolbar.findViewById(R.id.menu);
        back=toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.rating));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang=SharedPrefManager.getInstance(activity1).getLang();
        // The font is picked by language. For any value other than "en" or "ar", typeface stays
        // null and every setTypeface call below passes null.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        }
        title.setTypeface(typeface);
        user_image=view.findViewById(R.id.user_image);
        addrate=view.findViewById(R.id.confirm);

        txt=view.findViewById(R.id.txt);
        txt1=view.findViewById(R.id.txt1);
        name=view.findViewById(R.id.name);
        phone=view.findViewById(R.id.phone);

        question1=view.findViewById(R.id.q1);
        question2=view.findViewById(R.id.q2);
        question3=view.findViewById(R.id.q3);
        question1.setTypeface(typeface);
        question2.setTypeface(typeface);
        question3.setTypeface(typeface);
        ch1=view.findViewById(R.id.ch1);
        ch2=view.findViewById(R.id.ch2);
        ch3=view.findViewById(R.id.ch3);
        txt.setTypeface(typeface);
        addrate.setTypeface(typeface);
        txt1.setTypeface(typeface);
        name.setTypeface(typeface);
        phone.setTypeface(typeface);
        ratingBar=view.findViewById(R.id.add_rate);
        // The cast assumes the bar's progress drawable is a LayerDrawable. The filter tints every
        // star layer with one colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.setColorFilter(Color.parseColor("#ffc501"), PorterDuff.Mode.SRC_ATOP);
        comment=view.findViewById(R.id.add_comment);
        comment.setTypeface(typeface);
        // Arabic text is aligned to the right, and every other language to the left.
        if (lang.equals("ar")) {
            comment.setGravity(Gravity.RIGHT);

        } else {
            comment.setGravity(Gravity.LEFT);

        }
        progressBar=view.findViewById(R.id.progressBar);
        // MULTIPLY tints the indeterminate spinner with the app's primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }

    private void add_rate() {
        // The rating names the mandoob of the loaded order, so until it has loaded the network error shows.
        if (connectionDetection.isConnected() && order != null) {
            // The keyboard is hidden using the decor view's window token, so it closes whichever
            // field had focus.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity1.getWindow().getDecorView().getWindowToken(), 0);

            progressBar.setVisibility(View.VISIBLE);
            Api_Service apiService = Config.getClient().create(Api_Service.class);
            JsonObject jsonObject = new JsonObject();
            // order is assigned only in get_Mandoob_Data's success branch, so these ids come from
            // the details loaded for order_id.
            jsonObject.addProperty("order_id", order.getId());
            jsonObject.addProperty("client_id", order.getClient_id());
            jsonObject.addProperty("mandoob_id", order.getMandoob_id());

            jsonObject.addProperty("lang", lang);
            // The rating and the three checkbox flags are sent as the strings "1" and "0", not as
            // numbers or booleans.
            jsonObject.addProperty("rate", String.valueOf(rate));
            jsonObject.addProperty("reason", "");
            // The comment is read from the field again at send time.
            jsonObject.addProperty("comment", comment.getText().toString());
            jsonObject.addProperty("type", "2");

            if (ch1.isChecked()){
                jsonObject.addProperty("is_good_condition", "1");

            }else {
                jsonObject.addProperty("is_good_condition", "0");
            }
            if (ch2.isChecked()){
                jsonObject.addProperty("is_wearing_vest", "1");

            }else {
                jsonObject.addProperty("is_wearing_vest", "0");
            }
            if (ch3.isChecked()){
                jsonObject.addProperty("is_on_time", "1");

            }else {
                jsonObject.addProperty("is_on_time", "0");
            }
            apiService.add_rate(jsonObject).enqueue(new Callback<Check_Model>() {
                @Override
                public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {
                    // Retrofit returns a null body for non-2xx responses. In that case, or when
                    // success is not 1, only the spinner is hidden and the screen stays with no
                    // message.
                    Check_Model check_model = response.body();
                    progressBar.setVisibility(View.GONE);

                    if (check_model != null) {
                        if (check_model.getSuccess() == 1) {
                            fragmentManager.popBackStack();


                        }
                    }
                }

                @Override
                public void onFailure(Call<Check_Model> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // isAdded avoids showing a toast with a null context after the fragment has
                    // been detached.
                    if (isAdded()) Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetches order_id's details in the current language. It is the only place that fills the
     * mandoob header and the order field.
     */
    private void get_Mandoob_Data() {
        progressBar.setVisibility(View.VISIBLE);
        Api_Service apiService = Config.getClient().create(Api_Service.class);
        Call<Orders_Response> call = apiService.get_Order_Details(order_id,lang);
        call.enqueue(new Callback<Orders_Response>() {
            @Override
            public void onResponse(Call<Orders_Response> call, Response<Orders_Response> response) {
                Orders_Response orders_response = response.body();
                progressBar.setVisibility(View.GONE);

                if (orders_response != null) {
                    if (orders_response.getSuccess() == 1) {
                        Log.d("llll","sucees");
                        // The stored order in preferences is cleared on any success response,
                        // before the order list is checked.
                        SharedPrefManager.getInstance(context).set_order(null);
                        if (orders_response.getOrder() != null && orders_response.getOrder().size() > 0) {
                            // Only the first order in the response is used.
                            order=orders_response.getOrder().get(0);
                            name.setText(order.getMandoob_info().getName());
                            phone.setText(order.getMandoob_info().getPhone());
                            // Glide is called only for a non-empty image URL. A failed load shows
                            // app_icon, and with no URL the layout's default image stays.
                            if (order.getMandoob_info().getImage() != null && !order.getMandoob_info().getImage().equals("")) {
                                Glide.with(context).load(order.getMandoob_info().getImage()).apply(new RequestOptions().error(R.drawable.app_icon)).into(user_image);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Orders_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                if (isAdded()) Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the questions in order as labels for q1 to q3. Each index is guarded, so with two
     * questions q3 keeps its layout text.
     */
    private void get_questions() {
        progressBar.setVisibility(View.VISIBLE);
        Api_Service apiService = Config.getClient().create(Api_Service.class);
        Call<Questions_Response> call = apiService.get_Questions(lang);
        call.enqueue(new Callback<Questions_Response>() {
            @Override
            public void onResponse(Call<Questions_Response> call, Response<Questions_Response> response) {
                Questions_Response questions_response = response.body();
                progressBar.setVisibility(View.GONE);

                if (questions_response != null) {
                    if (questions_response.getSuccess() == 1) {
                        if (questions_response.getQuestions() != null && questions_response.getQuestions().size() > 0) {
                            question1.setText(questions_response.getQuestions().get(0).getName());
                            if (questions_response.getQuestions().size() > 1) question2.setText(questions_response.getQuestions().get(1).getName());
                            if (questions_response.getQuestions().size() > 2) question3.setText(questions_response.getQuestions().get(2).getName());

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Questions_Response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                if (isAdded()) Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
