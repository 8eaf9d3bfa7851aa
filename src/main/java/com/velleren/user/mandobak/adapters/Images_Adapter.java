/*
 * Shows a list of image strings in a RecyclerView and tells the Complete_Order fragment which item
 * was tapped. onBindViewHolder loads each non-empty string with Glide and shows the add_imge
 * drawable for an empty one. The click listener, set once per holder in MyViewHolder, reads the
 * list at the holder's current layout position and calls fragment.getposition with that index or
 * -1. The constructor stores the caller's list reference, so the caller's later changes show once
 * the adapter is notified.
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
import com.velleren.user.mandobak.fragments.Complete_Order;

import java.util.ArrayList;

public class Images_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    PopupWindow popupWindow;

    private final Context mContext;

    private ArrayList<String> images;
    AppCompatActivity activity;
    ConnectionDetection connectionDetection;
    Complete_Order fragment;

    public Images_Adapter(Context context, ArrayList<String> images,Complete_Order fragment) {
        this.images = images;
        this.mContext = context;
        this.fragment=fragment;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_item, parent, false);
        return new Images_Adapter.MyViewHolder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        connectionDetection = new ConnectionDetection(mContext);


        // Entries must be non-null, because equals is called on each one; any string other than
        // the empty one is handed to Glide as the load source.
        if (!images.get(position).equals("")) {
            Glide.with(mContext).load(images.get(position)).into(((MyViewHolder) holder).image);
        }
        else
        {
            ((MyViewHolder) holder).image.setImageResource(R.drawable.add_imge);

        }
        connectionDetection = new ConnectionDetection(mContext);

    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private final ImageView image;

        public MyViewHolder(View v) {
            super(v);
            view = v;

            image = view.findViewById(R.id.image);
            // activity belongs to the adapter, so each new holder overwrites it with the same
            // cast, which throws ClassCastException unless the context is an AppCompatActivity.
            activity = (AppCompatActivity) mContext;




            // an empty entry is the "add image" slot, reported as -1
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at creation, so it
                    // matches whatever item the recycled holder currently shows.
                    if (images.get(getLayoutPosition()).equals(""))
                    {
                        fragment.getposition(-1);
                    }
                    else
                    {
                        fragment.getposition(getLayoutPosition());
                    }

                }
            });


        }
    }

}
