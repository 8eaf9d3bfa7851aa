/*
 * Shows image strings in a RecyclerView and opens a tapped image in a full-screen zoomable popup.
 * onBindViewHolder loads each non-empty entry with Glide, shows add_imge for an empty one, and
 * attaches a click listener that captures the bound position. On a tap the listener inflates
 * zoom_layout into a PopupWindow, loads the same entry into its PhotoView and shows the popup
 * centered. The popup is kept in the popupWindow field so the close listener can reach it. The
 * constructor takes no fragment, and taps report nothing outside the adapter.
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
import com.velleren.user.mandobak.fragments.Complete_Order;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class Images_Adapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    PopupWindow popupWindow;

    private final Context mContext;

    private ArrayList<String> images;
    AppCompatActivity activity;
    ConnectionDetection connectionDetection;
    Complete_Order fragment;

    public Images_Adapter1(Context context, ArrayList<String> images) {
        this.images = images;
        this.mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_item, parent, false);
        return new Images_Adapter1.MyViewHolder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        connectionDetection = new ConnectionDetection(mContext);

        // Entries must be non-null since equals is called on them; the empty string is the only
        // value drawn from a local drawable.
        if (!images.get(position).equals("")) {
            Glide.with(mContext).load(images.get(position)).into(((MyViewHolder) holder).image);
        }
        else
        {
            ((MyViewHolder) holder).image.setImageResource(R.drawable.add_imge);

        }
        connectionDetection = new ConnectionDetection(mContext);


        // tapping an image opens it full screen in a zoomable popup
        ((MyViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is set in the holder constructor, so it is non-null by the time any
                // click fires.
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.zoom_layout, null);
                // MATCH_PARENT on both sides makes the popup fill the window, and the focusable
                // flag lets it take touches and the back key, so back also dismisses it.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                PhotoView zoom;
                zoom = popupView.findViewById(R.id.zoom);
                RelativeLayout out;
                out = popupView.findViewById(R.id.out);
                // The out view is the only dismiss control created here; it closes the popup held
                // in the field.
                out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                 // The whole image at its own size, so zooming in shows its detail; the zoom view
                 // fits it to the screen.
                 Glide.with(mContext)
                        .load(images.get(position))
                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                        .into(zoom);

                // The tapped view only supplies the window token; CENTER with zero offsets places
                // the full-size popup in the middle of that window.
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
            // The click listener above uses this activity to get its inflater, so the adapter
            // needs a context that really is an AppCompatActivity.
            activity = (AppCompatActivity) mContext;


        }
    }

}
