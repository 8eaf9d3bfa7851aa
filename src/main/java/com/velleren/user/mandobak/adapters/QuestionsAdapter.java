/*
 * Shows questions as question_layout rows, with the title in a font chosen by language and an
 * arrow turned by language. Tapping a row builds a QuestionDetails fragment whose arguments carry
 * the question's title and content. It then replaces the activity's R.id.container with that
 * fragment on the back stack. The click handler is attached once per view holder and finds the
 * question from the holder's position at click time.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Question;
import com.velleren.user.mandobak.fragments.QuestionDetails;

import java.util.ArrayList;

public class QuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    AppCompatActivity activity;
    private ArrayList<Question> questions;
    ConnectionDetection connectionDetection;

    String lang;
    Typeface typeface;
    FragmentManager fragmentManager;

    public QuestionsAdapter(Context context, ArrayList<Question>  questions) {
        this.questions = questions;
        mContext = context;
        // The context must be an AppCompatActivity, for both the fragment manager and the font
        // assets.
        activity = (AppCompatActivity) context;
        fragmentManager = activity.getSupportFragmentManager();
        lang = SharedPrefManager.getInstance(mContext).getLang();
        // Only "en" and "ar" choose a font; any other language leaves typeface null when view
        // holders apply it.
        if (lang.equals("en")) {
            typeface = Typeface
                    .createFromAsset(activity.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface
                    .createFromAsset(activity.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.question_layout, viewGroup, false);
        return new QuestionsAdapter.MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        connectionDetection = new ConnectionDetection(mContext);
        Question question = questions.get(p);
        QuestionsAdapter.MyViewHolder myholder = (QuestionsAdapter.MyViewHolder) holder;
        myholder.text.setText(question.getTitle());

        // Rotation is set on every bind because holders are recycled: 90 degrees for "ar", and -90
        // for every other language, including "en".
        if (lang.equals("ar"))
        {
            myholder.back.setRotation(90);
        } else {
            myholder.back.setRotation(-90);

        }
      }

    @Override
    public int getItemCount() {
        return questions.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private final TextView text;
        ImageView back;
        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            text = view.findViewById(R.id.txt);
            text.setTypeface(typeface);

            back = view.findViewById(R.id.back);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new QuestionDetails();
                    Bundle args = new Bundle();
                    // getLayoutPosition is read when tapped, so the title and content match the
                    // row shown at that moment; they go under the keys "title" and "content".
                    args.putString("title",questions.get(getLayoutPosition()).getTitle());
                    args.putString("content",questions.get(getLayoutPosition()).getContent());
                    fragment.setArguments(args);

                    // Adding the transaction to the back stack lets Back return to the previous
                    // fragment.
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("xyz").commit();
                }
            });
        }

    }



}
