/*
 * Lists notifications as rows that show each one's title and the date it was added, in a font
 * chosen by the app language. The constructor reads the language from SharedPrefManager and loads
 * a typeface from the assets for "en" or "ar". Each view holder applies that typeface to its two
 * text views when it is created, and binding only sets the text. The context must be an
 * AppCompatActivity, because it is cast to one to reach the assets.
 */
package com.velleren.user.mandobak.mandoober.adapters;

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
import com.velleren.user.mandobak.mandoober.pojos.Notifications_Response;

import java.util.ArrayList;

public class Notifications_Adapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Notifications_Response.Notification_Model> notifications;
    private final Context mContext;
    Typeface typeface;
    String lang;
    AppCompatActivity activity;
    ConnectionDetection connectionDetection;


    public Notifications_Adapter(Context context, ArrayList<Notifications_Response.Notification_Model> notifications) {
        this.notifications = notifications;
        mContext = context;
        activity = (AppCompatActivity) mContext;
        lang = SharedPrefManager.getInstance(context).getLang();
        // For any language other than "en" or "ar" neither branch runs, and typeface stays null.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/amaranth.regular.ttf");
        }

        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        connectionDetection = new ConnectionDetection(mContext);

        // Only the title and date are bound here; the font was already set when the holder was
        // created.
        Notifications_Response.Notification_Model model = notifications.get(position);

     ((MyViewHolder) holder).text.setText(model.getTitle());
     ((MyViewHolder) holder).date.setText(model.getDate_added());

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final TextView date;
        public View view;
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            text = view.findViewById(R.id.text);
            date = this.view.findViewById(R.id.date);

            // Setting the typeface in the holder applies it once per holder, and recycled holders
            // keep it for later rows.
            text.setTypeface(typeface);
            date.setTypeface(typeface);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
