/*
 * Shows the user's orders as two swipeable tabs, current and past, in a ViewPager backed by a tab
 * adapter. onCreateView runs init() for the shared toolbar and language, then builds the pages in
 * an order that depends on the language. It then links the tab strip to the pager and paints
 * custom left and right tab backgrounds. setTabBG() repaints both tabs whenever the selection
 * changes, so the selected tab always carries the "select" drawable.
 */
package com.velleren.user.mandobak.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.Custom_TabLayout;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.Meat_Chick_Tab_Adapter;
import com.google.android.material.tabs.TabLayout;

public class My_Orders extends Fragment {
    public static My_Orders newInstance(String param1, String param2) {
        My_Orders fragment = new My_Orders();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    View view;
    ConnectionDetection connectionDetection;
    Custom_TabLayout tabLayout;
    Context context;
    Typeface typeface;
    String lang;
    TextView title;
    Toolbar toolbar;
    ImageView back, menu;
    AppCompatActivity activity1;
    /**
     * fragmentManager first holds the activity's manager from init() and is then replaced by this
     * fragment's child manager, which the pager adapter uses. fragmentManager1 keeps the
     * activity's manager.
     */
    FragmentManager fragmentManager, fragmentManager1;
    Meat_Chick_Tab_Adapter meat_chick_tab_adapter;
    ProgressBar progressBar;
    String flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my__orders, container, false);
        init();
        // This must follow init(), which writes the activity's manager into the same field; the
        // pages then belong to this fragment's child manager.
        fragmentManager = getChildFragmentManager();
        fragmentManager1 = activity1.getSupportFragmentManager();
        // flag is set to null before setupViewPager(), so every page receives a "flag" argument of
        // null.
        flag = null;
        ViewPager viewPager = view.findViewById(R.id.pager);
        setupViewPager(viewPager);
        tabLayout = view.findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(viewPager);
        // The strip stays left-to-right in both languages, and setupViewPager() mirrors the page
        // order instead. Either way the Past_Orders page is selected first: it is tab 0 in English
        // and tab 1 otherwise, and that side gets the selected background.
        if (lang.equals("en")) {
            tabLayout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
            tabLayout.getTabAt(0).select();
            setTabBG(R.drawable.tab_left_select, R.drawable.tab_right_unselect);

        } else {

            tabLayout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
            tabLayout.getTabAt(1).select();
            setTabBG(R.drawable.tab_left_unselect, R.drawable.tab_right_selected);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.select();
                // Position 0 is the left tab, so selecting it highlights the left drawable and
                // unhighlights the right; any other position does the reverse.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    setTabBG(R.drawable.tab_left_select, R.drawable.tab_right_unselect);
                } else {
                    setTabBG(R.drawable.tab_left_unselect, R.drawable.tab_right_selected);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    /**
     * Sets up the host activity's toolbar title, back button and title font. The progress bar
     * lookup reads view, so init() must run after inflation.
     */
    private void init() {
        activity1 = ((AppCompatActivity) getActivity());

        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();

        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);

        title.setText(context.getResources().getString(R.string.myOrders));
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
        progressBar = view.findViewById(R.id.progressBar);

    }

    /**
     * Builds the two pages and attaches the adapter only after both are added.
     */
    private void setupViewPager(ViewPager viewPager) {
        meat_chick_tab_adapter = new Meat_Chick_Tab_Adapter(fragmentManager, context);

        final LayoutInflater inflater = (LayoutInflater) activity1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loop counts 2, 1, 0, and i = 2 matches no branch, so the page from i = 1 is added
        // before the page from i = 0. In English that gives Past_Orders then Current_Orders. In
        // any other language it gives Current_Orders then Past_Orders, which puts past orders on
        // the right of the left-to-right strip.
        for (int i = 2; i > -1; i--) {

            if (i == 0) {
                if (lang.equals("en")) {
                    Current_Orders current_orders = new Current_Orders();
                    Bundle current_args = new Bundle();
                    current_args.putString("flag", flag);
                    current_orders.setArguments(current_args);
                    meat_chick_tab_adapter.addFrag(current_orders, context.getResources().getString(R.string.current_orders));
                } else {
                    Past_Orders past_orders = new Past_Orders();
                    Bundle past_args = new Bundle();
                    past_args.putString("flag", flag);
                    past_orders.setArguments(past_args);
                    meat_chick_tab_adapter.addFrag(past_orders, context.getResources().getString(R.string.past_orders));
                }

            }

            if (i == 1) {
                if (lang.equals("en")) {
                    Past_Orders past_orders = new Past_Orders();
                    Bundle past_args = new Bundle();
                    past_args.putString("flag", flag);
                    past_orders.setArguments(past_args);
                    meat_chick_tab_adapter.addFrag(past_orders, context.getResources().getString(R.string.past_orders));
                } else {
                    Current_Orders current_orders = new Current_Orders();
                    Bundle current_args = new Bundle();
                    current_args.putString("flag", flag);
                    current_orders.setArguments(current_args);
                    meat_chick_tab_adapter.addFrag(current_orders, context.getResources().getString(R.string.current_orders));
                }

            }

        }
        viewPager.setAdapter(meat_chick_tab_adapter);

    }


    /**
     * Gives the first two tab views the left and right drawables. The tab strip is taken as the
     * TabLayout's first child, and the tabs as that strip's first two children.
     */
    private void setTabBG(int left, int right) {
        // getPaddingStart and getPaddingEnd need API 17, so older devices keep the default tab
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            View tabView1 = vg.getChildAt(0);
            View tabView2 = vg.getChildAt(1);
            if (tabView1 != null) {
                // Setting a background drawable can replace a view's padding with the drawable's
                // own, so the padding is read first and restored afterwards.
                int paddingStart = tabView1.getPaddingStart();
                int paddingTop = tabView1.getPaddingTop();
                int paddingEnd = tabView1.getPaddingEnd();
                int paddingBottom = tabView1.getPaddingBottom();
                ViewCompat.setBackground(tabView1, AppCompatResources.getDrawable(tabView1.getContext(), left));
                ViewCompat.setPaddingRelative(tabView1, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
            // Same for the right tab; a missing second tab is skipped.
            if (tabView2 != null) {
                int paddingStart = tabView2.getPaddingStart();
                int paddingTop = tabView2.getPaddingTop();
                int paddingEnd = tabView2.getPaddingEnd();
                int paddingBottom = tabView2.getPaddingBottom();
                ViewCompat.setBackground(tabView2, AppCompatResources.getDrawable(tabView2.getContext(), right));
                ViewCompat.setPaddingRelative(tabView2, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }
    }



}
