/*
 * Builds the settings screen from fragment_more. init retitles the host toolbar, chooses a font
 * from the stored language and binds the rows, labels and switches, and onCreateView then wires
 * them. The navigation rows replace the activity's container with another fragment and push a
 * back-stack entry; the driver flag read in onCreate switches profile, about and terms to the
 * driver versions and hides the address row. The language popup stores the choice, changes the
 * resource locale and restarts MainActivity in a fresh task, logout restarts at Login_Activity,
 * and four switches mirror and save preference fields of the stored user.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.activities.Login_Activity;
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.mandoober.fragments.Edit_Profile;

import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment {
    View view;
    Context context;
    AppCompatActivity activity1;
    Toolbar toolbar;
    Typeface typeface;
    TextView title;
    /**
     * lang_back is the arrow beside the language row; init rotates it according to the stored
     * language.
     */
    ImageView menu, back, lang_back;
    /**
     * Set in init from SharedPrefManager and used both for the font choice and for the arrow
     * rotation.
     */
    String lang;
    FragmentManager fragmentManager;
    ConnectionDetection connectionDetection;
    /**
     * Clickable rows bound in init; onCreateView attaches every listener to them.
     */
    RelativeLayout lang_rel, edit_profile, my_address, contact_rel, about_rel, terms_rel, logout_rel;
    /**
     * Holds the language popup; a new one is built on each click of lang_rel, and the English and
     * Arabic handlers dismiss it through this field.
     */
    PopupWindow popupWindow;
    TextView txt, txt1, txt2, txt3, txt4, txt5,  txt7, txt8
            , txt9, txt10, txt11, txt12, txt13, notification_txt, notification_note;
    /**
     * Their initial checked state comes from the stored user, and each toggle writes the matching
     * field back.
     */
    Switch promo_switch, notification_switch, chat_switch, track_switch;
    /**
     * Read in onCreateView to hide the address row and, in the profile, about and terms handlers,
     * to pick the driver fragment.
     */
    boolean driver;

    public SettingsFragment() {
        // Required empty public constructor
    }



    /**
     * The argument Bundle is empty, so onCreate finds arguments without a "flag" entry and driver
     * stays false.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DriverMore passes "flag" "1": the driver's profile, about and terms, and no addresses.
        driver = getArguments() != null && "1".equals(getArguments().getString("flag"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_more, container, false);
        // The driver check comes after init, because my_address is only assigned there.
        init();
        if (driver) my_address.setVisibility(View.GONE);

        my_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                My_address myAddress=new My_address();
                // Each navigation row pushes its entry under the same "xyz" tag, so back always
                // returns to this screen.
                fragmentManager.beginTransaction().replace(R.id.container,myAddress).addToBackStack("xyz").commit();
            }
        });
        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drivers get Edit_Profile from the mandoober package; everyone else gets the
                // local Profile.
                Fragment prof = driver ? new Edit_Profile() : new Profile();
                fragmentManager.beginTransaction().replace(R.id.container, prof).addToBackStack("xyz").commit();
            }
        });
        lang_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater1 = LayoutInflater.from(context);
                // The view is inflated with no parent because the PopupWindow hosts it;
                // MATCH_PARENT in both directions makes the popup cover the screen.
                final View customView = inflater1.inflate(R.layout.language_popup, null);
                popupWindow =

                        // Initialize a new instance of popup window
                        new PopupWindow(
                                customView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );

                Button english =  customView.findViewById(R.id.english);
                Button arabic =   customView.findViewById(R.id.arabic);


                english.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The choice is saved under "LANG" in the "pref1" file with apply, which
                        // returns without waiting for the disk write.
                        SharedPreferences prefs = context.getSharedPreferences("pref1", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LANG", "en");
                        editor.apply();


                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/amaranth.regular.ttf");
                        Locale locale = new Locale("en");
                        Resources res = getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        // The locale is changed on this fragment's Resources before MainActivity
                        // is launched, so the restarted screens load English strings.
                        res.updateConfiguration(conf, dm);

                        Intent nextPage = new Intent(context, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK finishes every existing activity in
                        // the task, including this fragment's host, so the whole interface is
                        // rebuilt in the new language; NO_ANIMATION hides the switch.
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(nextPage);

                        conf.setLayoutDirection(new Locale("en"));
                        // The popup belongs to the old activity, which the clear-task launch is
                        // already finishing.
                        popupWindow.dismiss();
                    }

                });

                arabic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences prefs = context.getSharedPreferences(
                                "pref1", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Same steps as the English handler, but with "ar" and the Arabic font.
                        editor.putString("LANG", "ar");
                        editor.apply();


                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

                        Locale locale = new Locale("ar");
                        Resources res = getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        res.updateConfiguration(conf, dm);



                        Intent nextPage = new Intent(context, MainActivity.class);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(nextPage);

                        conf.setLayoutDirection(new Locale("ar"));
                        popupWindow.dismiss();

                    }
                });
                // Finally, show the popup window on app

                popupWindow.setAnimationStyle(R.style.popup_window_animation_phone);
                // Focusable lets the popup take touches and the back key, so it can be dismissed;
                // it is shown centred over this fragment's root view.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        });

        logout_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After SharedPrefManager.logout(), the same clear-task flags empty the activity
                // stack, so back cannot return to settings.
                SharedPrefManager.getInstance(context).logout();
                Intent nextPage = new Intent(context, Login_Activity.class);
                nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                nextPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(nextPage);
            }
        });

        // A stored value of 1 means on and any other value means off. The checked state is set
        // before the listener is attached, so this initial setChecked does not trigger a save.
        if (SharedPrefManager.getInstance(context).getUser().getIs_allNotifications() == 1) {


            notification_switch.setChecked(true);
            notification_txt.setText(context.getResources().getString(R.string.turn_off_notifications));
            notification_note.setText(context.getResources().getString(R.string.off_notes));

        } else {

            notification_switch.setChecked(false);
            notification_txt.setText(context.getResources().getString(R.string.turn_on_notifications));
            notification_note.setText(context.getResources().getString(R.string.on_notes));



        }


        // Each toggle reloads the user, sets is_allNotifications to 1 or 0, saves it through
        // userLogin, and swaps the label and note so they describe what the next toggle would do;
        // for example, when the switch is on, the turn-off text is shown.
        notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if(isChecked){

                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_allNotifications(1);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);

                    notification_txt.setText(context.getResources().getString(R.string.turn_off_notifications));
                    notification_note.setText(context.getResources().getString(R.string.off_notes));

                }
                else{
                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_allNotifications(0);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);

                    notification_txt.setText(context.getResources().getString(R.string.turn_on_notifications));
                    notification_note.setText(context.getResources().getString(R.string.on_notes));
                }

            }
        });


        if (SharedPrefManager.getInstance(context).getUser().getIs_messages() == 1) {

            chat_switch.setChecked(true);

        } else {
            chat_switch.setChecked(false);
        }

        // Same reload, set and save pattern for is_messages, with no label change.
        chat_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if(isChecked){

                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_messages(1);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);



                }
                else{
                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_messages(0);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);


                }

            }
        });


        // As with the other switches, the state is set before the listener is attached so that no
        // save fires here.
        if (SharedPrefManager.getInstance(context).getUser().getIs_promotions() == 1) {

            promo_switch.setChecked(true);

        } else {
            promo_switch.setChecked(false);
        }

        // Same reload, set and save pattern for is_promotions.
        promo_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if(isChecked){

                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_promotions(1);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);



                }
                else{
                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_promotions(0);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);


                }

            }
        });


        if (SharedPrefManager.getInstance(context).getUser().getIs_orderTracking() == 1) {

            track_switch.setChecked(true);

        } else {
            track_switch.setChecked(false);
        }

        // Same reload, set and save pattern for is_orderTracking.
        track_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if(isChecked){

                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_orderTracking(1);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);

                }
                else{
                    User_response.User userResponse = SharedPrefManager.getInstance(context).getUser();
                    userResponse.setIs_orderTracking(0);

                    // save my profile
                    SharedPrefManager.getInstance(context).userLogin(userResponse);

                }

            }
        });

        contact_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contact_Us contact =new Contact_Us();
                fragmentManager.beginTransaction().replace(R.id.container,contact).addToBackStack("xyz").commit();
            }
        });
        about_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fully qualified name picks the driver About, which has the same simple name
                // as the local About.
                Fragment about = driver ? new com.velleren.user.mandobak.mandoober.fragments.About() : new About();
                fragmentManager.beginTransaction().replace(R.id.container,about).addToBackStack("xyz").commit();
            }
        });
        terms_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment terms = driver ? new com.velleren.user.mandobak.mandoober.fragments.Terms() : new Terms();
                fragmentManager.beginTransaction().replace(R.id.container,terms).addToBackStack("xyz").commit();
            }
        });


            return view;
    }

    /**
     * Must run after inflation, because it looks up rows in view. The typeface is chosen before
     * any label is styled, so each setTypeface call receives the same font.
     */
    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();

        // toolbar
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.more));
        back.setVisibility(View.VISIBLE);

        activity1.setSupportActionBar(toolbar);

        lang = SharedPrefManager.getInstance(activity1).getLang();
        if (lang.equals("en")) {

            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {

            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);

        lang_rel = view.findViewById(R.id.lang_rel);
        lang_back=view.findViewById(R.id.lang_back);
        // The arrow is turned 90 degrees for Arabic and -90 degrees for any other language, so it
        // points the opposite way when the text runs right to left.
        if(lang.equals("ar"))
        {
            lang_back.setRotation(90);
        }
        else{
            lang_back.setRotation(-90);

        }

        txt = view.findViewById(R.id.txt);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        txt3 = view.findViewById(R.id.txt3);
        txt4 = view.findViewById(R.id.txt4);
        contact_rel=view.findViewById(R.id.contact);
        about_rel=view.findViewById(R.id.about);
        terms_rel= view.findViewById(R.id.terms_rel);

        txt10 = view.findViewById(R.id.txt10);
        txt10.setTypeface(typeface);

        txt5 = view.findViewById(R.id.txt5);
        txt7 = view.findViewById(R.id.txt7);
        txt8 = view.findViewById(R.id.txt8);
        txt9 = view.findViewById(R.id.txt9);
        txt10 = view.findViewById(R.id.txt10);
        txt11 = view.findViewById(R.id.txt11);
        txt12 = view.findViewById(R.id.txt12);
        txt13 = view.findViewById(R.id.txt13);
        txt10.setTypeface(typeface);
        txt11.setTypeface(typeface);
        txt12.setTypeface(typeface);
        txt13.setTypeface(typeface);

        notification_txt = view.findViewById(R.id.notification_status);
        notification_note = view.findViewById(R.id.notification_note);

        // Only bound here; onCreateView sets their checked state and listeners after init returns.
        chat_switch = view.findViewById(R.id.chat_switch);
        notification_switch = view.findViewById(R.id.notification_switch);
        track_switch = view.findViewById(R.id.track_switch);
        promo_switch = view.findViewById(R.id.promo_switch);

        txt.setTypeface(typeface);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        txt4.setTypeface(typeface);
        txt5.setTypeface(typeface);

        txt7.setTypeface(typeface);
        txt8.setTypeface(typeface);
        txt9.setTypeface(typeface);
        // The notification label and note get the same font, and onCreateView replaces their text
        // according to the switch state.
        notification_txt.setTypeface(typeface);
        notification_note.setTypeface(typeface);
        // These rows are bound last; their listeners, and the hiding of my_address for drivers,
        // happen in onCreateView.
        logout_rel = view.findViewById(R.id.logout_rel);
        edit_profile=view.findViewById(R.id.edit_profile);
        my_address=view.findViewById(R.id.my_address_rel);


    }
}
