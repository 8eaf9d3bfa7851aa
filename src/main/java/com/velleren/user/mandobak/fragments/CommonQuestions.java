/*
 * Shows the common-questions list. It fetches the questions for the logged-in user in the current
 * language and displays them in a RecyclerView through QuestionsAdapter. onCreateView runs init
 * first, because get_Questions needs the progress bar, recycler and language that init assigns.
 * There is no connectivity check before the request, so an offline device goes straight to the
 * failure toast.
 */
package com.velleren.user.mandobak.fragments;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.QuestionsAdapter;
import com.velleren.user.mandobak.beans.QuestionsResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonQuestions extends Fragment {

    View view;
    AppCompatActivity activity1;
    String lang;
    Typeface typeface;
    Context context;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    RecyclerView recyclerView;

    TextView title;
    ImageView menu,back;
    ProgressBar progressBar;

    public CommonQuestions() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_questions, container, false);
        init();

        get_Questions();
        return view;
    }

    /**
     * Besides the toolbar set-up, this finds the recycler and progress bar that the request
     * callback uses.
     */
    private void init() {
        activity1= (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager=activity1.getSupportFragmentManager();
        toolbar=getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu=toolbar.findViewById(R.id.menu);
        back=toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.common_questions));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang=SharedPrefManager.getInstance(activity1).getLang();
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");

        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

        }
        title.setTypeface(typeface);
        recyclerView=view.findViewById(R.id.recycler);
        progressBar=view.findViewById(R.id.progressBar);
        // MULTIPLY tints the indeterminate spinner with the app's primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }

    private void get_Questions() {
        progressBar.setVisibility(View.VISIBLE);
        Api_Service apiService = Config.getClient().create(Api_Service.class);
        // The user id comes from the stored user in SharedPrefManager, so this screen expects a
        // logged-in user.
        Call<QuestionsResponse> call = apiService.getQuestions(SharedPrefManager.getInstance(context).getUser().getId(),lang);
        call.enqueue(new Callback<QuestionsResponse>() {
            @Override
            public void onResponse(Call<QuestionsResponse> call, Response<QuestionsResponse> response) {
                // Retrofit returns a null body for non-2xx responses. That case, a success value
                // other than 1, and an empty list all only hide the spinner and leave the list
                // blank.
                QuestionsResponse questions_response = response.body();
                progressBar.setVisibility(View.GONE);

                if (questions_response != null) {
                    if (questions_response.getSuccess() == 1) {
                        if (questions_response.getQuestions() != null && questions_response.getQuestions().size() > 0) {
                            // The adapter, layout manager, divider and animator are all attached
                            // only after data arrives, so the recycler has no adapter until the
                            // first successful response.
                            QuestionsAdapter questionsAdapter=new QuestionsAdapter(context,(ArrayList) questions_response.getQuestions());
                            LinearLayoutManager mLayoutManager=new LinearLayoutManager(context);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(questionsAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<QuestionsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Failure shows a fixed Arabic message whatever the chosen language, rather than
                // the exception text.
                if (isAdded()) Toast.makeText(getContext(),"خطأ حاول مجددا", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
