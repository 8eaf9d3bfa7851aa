/*
 * Shows an order's images, given as Orders_Response.Image_Model entries, and opens a tapped one
 * full screen in a zoomable popup. onBindViewHolder passes each entry's getImage() value to Glide
 * for the thumbnail. It also attaches a click listener that inflates zoom_layout into a
 * PopupWindow, loads the same getImage() value into its PhotoView at original size and centers it
 * over the window. There is no empty-entry placeholder here, unlike the String-based adapters;
 * whatever getImage returns goes straight to Glide. The popup sits in the popupWindow field so its
 * close listener can reach it.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class Images_Adapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    PopupWindow popupWindow;

    private final Context mContext;

    private ArrayList<Orders_Response.Image_Model> images;
    AppCompatActivity activity;
    ConnectionDetection connectionDetection;

    public Images_Adapter2(Context context, ArrayList<Orders_Response.Image_Model> images) {
        this.images = images;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_item, parent, false);
        return new MyViewHolder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        connectionDetection = new ConnectionDetection(mContext);

        // Entries must be non-null, since getImage is called on each item.
        Glide.with(mContext).load(images.get(position).getImage()).into(((MyViewHolder) holder).image);


        // tapping an image opens it full screen in a zoomable popup
        ((MyViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is assigned when the holder is created, so it is non-null here.
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.zoom_layout, null);
                // Filling both dimensions with the focusable flag set makes the viewer cover the
                // window, take the touches, and close on back.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                PhotoView zoom;
                zoom = popupView.findViewById(R.id.zoom);
                RelativeLayout out;
                out = popupView.findViewById(R.id.out);
                // The out view is the only dismiss control set up here; it dismisses the popup
                // currently in the field.
                out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                 // The whole image at its own size, so zooming in shows its detail; the zoom view
                 // fits it to the screen.
                 Glide.with(mContext)
                        .load(images.get(position).getImage())
                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                        .into(zoom);

                // v only provides the window token; CENTER with zero offsets puts the full-size
                // popup in the middle.
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

            }
        });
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
            // The click listener's inflater comes from this activity, so the context passed in
            // must be an AppCompatActivity or this cast throws.
            activity = (AppCompatActivity) mContext;


        }
    }

}
