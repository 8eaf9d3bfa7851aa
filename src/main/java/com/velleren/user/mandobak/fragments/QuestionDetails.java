/*
 * Shows one question and its answer, taken from the "title" and "content" arguments, with no
 * network request. onCreate reads the arguments before onCreateView runs init and sets the two
 * text views. Without arguments both strings stay null, and the views show empty text.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

/**
 * One common question: the "title" and "content" arguments.
 */
public class QuestionDetails extends Fragment {
    View view;
    Context context;
    AppCompatActivity activity1;
    Toolbar toolbar;
    Typeface typeface;
    String lang, question_title, question_content;
    TextView title, question, content;
    ImageView menu, back;

    public QuestionDetails() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; if they are missing, both fields stay null.
        if (getArguments() != null) {
            question_title = getArguments().getString("title");
            question_content = getArguments().getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_question_details, container, false);
        init();
        question.setText(question_title);
        content.setText(question_content);
        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        // The toolbar shows the general section title, while the question itself goes into the
        // body.
        title.setText(context.getResources().getString(R.string.common_questions));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" set a typeface; any other code leaves it null, which means the
        // default font.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        question = view.findViewById(R.id.question);
        content = view.findViewById(R.id.content);
        question.setTypeface(typeface);
        content.setTypeface(typeface);
    }
}
