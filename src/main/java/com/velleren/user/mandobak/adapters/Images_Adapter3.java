/*
 * Shows image strings for the Suggestions fragment in images_item2 rows, each with a close icon,
 * and reports whose close icon was tapped. onBindViewHolder loads the entry with Glide and sets a
 * listener on close. The listener calls fragment.getposition with the bound position, or -1 when
 * the entry is an empty string. There is no placeholder drawable for an empty entry, unlike
 * Images_Adapter; it goes to Glide like any other value.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.fragments.Suggestions;

import java.util.ArrayList;

public class Images_Adapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    PopupWindow popupWindow;

    private final Context mContext;

    private ArrayList<String> images;
    AppCompatActivity activity;
    ConnectionDetection connectionDetection;
    Suggestions fragment;

    public Images_Adapter3(Context context, ArrayList<String> images, Suggestions fragment) {
        this.images = images;
        this.mContext = context;
        this.fragment=fragment;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_item2, parent, false);
        return new Images_Adapter3.MyViewHolder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        connectionDetection = new ConnectionDetection(mContext);
        Glide.with(mContext).load(images.get(position)).into(((MyViewHolder)holder).image);
        ((MyViewHolder)holder).close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entries must be non-null because equals is called on them; for example, a tap on
                // row 2 holding an empty string sends -1, not 2.
                if (images.get(position).equals(""))
                {
                    fragment.getposition(-1);
                }
                else
                {
                    fragment.getposition(position);
                }
            }
        });
        connectionDetection = new ConnectionDetection(mContext);

    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private final ImageView image,close;

        public MyViewHolder(View v) {
            super(v);
            view = v;
            image = view.findViewById(R.id.image);
            close = view.findViewById(R.id.close);
            // Each holder assigns the shared activity field; the cast requires an
            // AppCompatActivity context.
            activity = (AppCompatActivity) mContext;
        }
    }

}
