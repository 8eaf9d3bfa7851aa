/*
 * Lists regions as region_item rows showing each region's name. A tapped region is handed back to
 * the Add_Address fragment given to the constructor, through its pick_region method. Each row's
 * click handler is set once per view holder and looks up the region by the holder's position when
 * tapped. The saved language is read on every bind, not once in the constructor.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Region_Model;
import com.velleren.user.mandobak.fragments.Add_Address;

import java.util.ArrayList;

public class Region_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    AppCompatActivity activity;
    private ArrayList<Region_Model.Region_class> regions;
    ConnectionDetection connectionDetection;
    Add_Address fragment;
    String lang;
    Typeface typeface;
public Region_Adapter(Context context, ArrayList<Region_Model.Region_class> list, Add_Address fragment) {
        this.regions = list;
        mContext = context;
        this.fragment = fragment;
        // Throws ClassCastException unless the context is an AppCompatActivity; its assets and
        // preferences are used when binding.
        activity = (AppCompatActivity) context;
        }

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
        from(viewGroup.getContext()).
        inflate(R.layout.region_item, viewGroup, false);
        return new MyViewHolder(itemView);
        }

@Override
public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        // Runs for each bound row, so a null language from SharedPrefManager would throw at the
        // equals call below.
        lang = SharedPrefManager.getInstance(activity).getLang();

        if (lang.equals("en")) {
        typeface = Typeface
        .createFromAsset(activity.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
        typeface = Typeface
        .createFromAsset(activity.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        connectionDetection = new ConnectionDetection(mContext);
        Region_Model.Region_class region = regions.get(p);
        // A null name shows an empty row, not the recycled row's previous name.
        if (region.getName() !=null)
        {
        ((MyViewHolder)holder).text.setText(region.getName());
        }
        else ((MyViewHolder)holder).text.setText("");


        }


@Override
public int getItemCount() {
        return regions.size();
        }


/**
 * Inner class, so the click handler can reach the adapter's regions list and fragment.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public View view;

    TextView text;

    public MyViewHolder(View itemView) {
        super(itemView);
        view = itemView;

        text = view.findViewById(R.id.text);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLayoutPosition is read at click time, so a recycled holder passes the region
                // it shows now, not the one it was created for.
                fragment.pick_region(regions.get(getLayoutPosition()));
            }
        });
    }

}



}
