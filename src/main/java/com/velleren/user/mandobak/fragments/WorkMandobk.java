package com.velleren.user.mandobak.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleren.user.mandobak.R;

/**
 * How to join as a driver: Contact_Us with the joining steps above the app's phone and email.
 */
public class WorkMandobk extends Contact_Us {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        title.setText(context.getResources().getString(R.string.work_with_us));
        TextView work_txt = view.findViewById(R.id.work_txt);
        work_txt.setTypeface(typeface);
        work_txt.setVisibility(View.VISIBLE);
        return view;
    }
}
