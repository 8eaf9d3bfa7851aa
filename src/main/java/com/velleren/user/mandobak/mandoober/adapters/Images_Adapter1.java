/*
 * Shows order images as a list of thumbnails and opens a full-screen zoomable popup of an image
 * when its thumbnail is tapped. Each bind loads the image from the shared list with Glide and
 * attaches a click listener. That listener inflates the zoom layout, loads the same image into a
 * PhotoView and shows the popup centred on the tapped view. The activity used for the inflater is
 * assigned when a view holder is built, so it is in place before any row can be clicked. The popup
 * field is replaced on each click and holds the most recently opened popup.
 */
package com.velleren.user.mandobak.mandoober.adapters;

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
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class Images_Adapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Orders_Response.Image_Model> images;
    private final Context mContext;
    ConnectionDetection connectionDetection;
    PopupWindow popupWindow;
    AppCompatActivity activity;

    public Images_Adapter1(Context context, ArrayList<Orders_Response.Image_Model> images) {
        this.images = images;
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        connectionDetection = new ConnectionDetection(mContext);

        Glide.with(mContext).load(images.get(position).getImage())
                 .into(((MyViewHolder) holder).image);


        ((MyViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // activity is not null here because every MyViewHolder constructor assigns it, and
                // a holder always exists before its row is bound and clicked.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflate the custom layout/view
                View customView = inflater.inflate(R.layout.zoom_layout, null);
                // MATCH_PARENT in both sizes makes the popup fill the window, and the last
                // argument makes it focusable, so it takes input while shown.
                popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                PhotoView zoom = customView.findViewById(R.id.zoom);
                RelativeLayout out = customView.findViewById(R.id.out);
                out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the outer layout closes the popup held in the field, which is
                        // the one this listener's layout was inflated for.
                        popupWindow.dismiss();
                    }
                });
                // The zoom view gets its own load of the image, center-cropped and resized to 500
                // by 500 pixels, whatever size the thumbnail was.
                Glide.with(mContext)
                        .load(images.get(position).getImage())
                        .apply(new RequestOptions().centerCrop().override(500, 500)).into(zoom);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

            }
        });

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        public View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            image = view.findViewById(R.id.image);
            // The context given to the adapter must be an AppCompatActivity, or this cast throws
            // ClassCastException when the first holder is created.
            activity = (AppCompatActivity) mContext;

        }
    }
}
