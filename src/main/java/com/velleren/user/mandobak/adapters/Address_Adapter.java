/*
 * Shows the client's saved addresses as a list of rows, each row a single line of text with edit
 * and delete buttons. onBindViewHolder joins the non-empty parts of an address into that line.
 * Each view holder sends the row's address to the My_address fragment passed to the constructor: a
 * tap on the row calls pick, the edit button calls edit and the delete button calls delete. The
 * font is chosen once in the constructor from the stored language and is then applied to every
 * view holder as it is built.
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

import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.fragments.My_address;

import java.util.ArrayList;

/**
 * Rows of saved addresses. A tap on a row, its edit or its delete goes to My_address.
 */
public class Address_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context must be an AppCompatActivity, because the constructor casts it to one.
     */
    private final Context mContext;
    AppCompatActivity activity;
    /**
     * The same list object the fragment passed in; the rows and the item count read it directly.
     */
    private ArrayList<Address_Response.Address_Model> places;
    My_address fragment;
    String lang;
    /**
     * Left null when the stored language is neither "en" nor "ar".
     */
    Typeface typeface;

    public Address_Adapter(Context context, ArrayList<Address_Response.Address_Model> places, My_address fragment) {
        this.places = places;
        mContext = context;
        this.fragment = fragment;
        // Throws ClassCastException if the context is not an AppCompatActivity. The activity is
        // needed for its assets when loading the font.
        activity = (AppCompatActivity) context;
        lang = SharedPrefManager.getInstance(mContext).getLang();
        // The font is picked here, before any view holder exists, so every holder sees the final
        // value.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        Address_Response.Address_Model place = places.get(p);
        // labels and values are parallel arrays: the label at index i names the value at index i.
        // Their order (region, block, road, building, flat) is the order shown in the row.
        String[] labels = {mContext.getString(R.string.region), mContext.getString(R.string.block), mContext.getString(R.string.road),
                mContext.getString(R.string.building), mContext.getString(R.string.flat)};
        String[] values = {place.getRegion_name(), place.getBlock(), place.getRoad(), place.getBuilding(), place.getFlat_number()};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Null and empty parts are skipped, so a missing part leaves no stray label. Example:
            // region "A", block "", road "12" gives "<region label> A, <road label> 12".
            if (values[i] != null && !values[i].equals("")) {
                // A ", " separator is added only once the text already holds a part, so the first
                // part has no leading comma.
                text.append(text.length() > 0 ? ", " : "").append(labels[i]).append(" ").append(values[i]);
            }
        }
        ((MyViewHolder) holder).text.setText(text.toString());
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * An inner (non-static) class, so its listeners read the adapter's places and fragment.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        TextView text, edit, delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            text = view.findViewById(R.id.text);
            edit = view.findViewById(R.id.edit);
            delete = view.findViewById(R.id.delete);
            // Uses the adapter's typeface as it stands when the holder is built.
            text.setTypeface(typeface);
            edit.setTypeface(typeface);
            delete.setTypeface(typeface);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the address passed is the one at
                    // the row's current position in places, not the position it had when bound.
                    fragment.pick(places.get(getLayoutPosition()));
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.edit(places.get(getLayoutPosition()));
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.delete(places.get(getLayoutPosition()));
                }
            });
        }
    }
}
