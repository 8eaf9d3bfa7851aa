/*
 * Builds an orders screen with two tabs, one holding a Current_Orders fragment and the other a
 * Past_Orders fragment, inside a ViewPager tied to a custom tab layout. init takes the activity's
 * toolbar, sets its title, shows its back button and picks the font from the stored language.
 * onCreateView then fills the pager through setupViewPager, attaches the tabs and selects a
 * starting tab whose index depends on the language. setTabBG paints the two tab views with left
 * and right drawables that mark the selected side, both at start and from the selection listener.
 * The language string therefore decides the order the child fragments are added in, the first
 * selected tab and the font.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.velleren.user.mandobak.mandoober.adapters.Meat_Chick_Tab_Adapter;
import com.google.android.material.tabs.TabLayout;

public class My_Orders extends Fragment {
    View view;
    ConnectionDetection connectionDetection;
    AppCompatActivity activity1;
    Typeface typeface;
    Context context;
    String lang;
    FragmentManager fragmentManager, activityFragmentManager;
    Meat_Chick_Tab_Adapter meat_chick_tab_adapter;
    TextView title;
    ImageView menu, back;
    Toolbar toolbar;
    ProgressBar progressBar;
    String flag;
    Custom_TabLayout tabLayout;

    public static My_Orders newInstance(String param1, String param2) {
        My_Orders fragment = new My_Orders();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    public My_Orders() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my__orders, container, false);

        init();

        // This replaces the activity fragment manager that init stored. setupViewPager runs
        // afterwards and hands this child manager to the adapter, so the pages are nested in this
        // fragment.
        fragmentManager = getChildFragmentManager();
        activityFragmentManager = activity1.getSupportFragmentManager();
        // Every page receives this null value under the key "flag" in its arguments.
        flag = null;
        ViewPager pager = view.findViewById(R.id.pager);
        setupViewPager(pager);
        tabLayout = view.findViewById(R.id.tabDots);
        // The tabs are built from the pager's adapter, so getTabAt(0) and getTabAt(1) below depend
        // on setupViewPager having supplied two pages.
        tabLayout.setupWithViewPager(pager);

        // Both branches force left-to-right layout, so the left and right tab drawables always
        // land on the same physical sides. Only the starting tab differs: 0 for "en" and 1 for
        // anything else.
        if (lang.equals("en")) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tabLayout.getTabAt(0).select();
            // The listener is only added further down, so the first background has to be set by
            // hand here.
            setTabBG(R.drawable.tab_left_select, R.drawable.tab_right_unselect);
        } else {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tabLayout.getTabAt(1).select();
            setTabBG(R.drawable.tab_left_unselect, R.drawable.tab_right_selected);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.select();
                // Position 0 puts the selected drawable on the left tab, and any other position
                // puts it on the right. With two tabs, that covers both cases.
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

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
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

    private void setupViewPager(ViewPager viewPager) {
        meat_chick_tab_adapter = new Meat_Chick_Tab_Adapter(fragmentManager, context);
        // The loop counts 2, 1, 0, and i == 2 matches neither branch, so addFrag is called twice:
        // first for i == 1, then for i == 0. For "en" the calls add Past_Orders then
        // Current_Orders; for any other language they add Current_Orders then Past_Orders.
        for (int i = 2; i > -1; i--) {
            if (i == 0) {
                if (lang.equals("en")) {
                    Current_Orders current_orders = new Current_Orders();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    current_orders.setArguments(bundle);
                    meat_chick_tab_adapter.addFrag(current_orders, context.getResources().getString(R.string.current_orders));
                } else {
                    Past_Orders past_orders = new Past_Orders();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    past_orders.setArguments(bundle);
                    meat_chick_tab_adapter.addFrag(past_orders, context.getResources().getString(R.string.past_orders));
                }
            }
            if (i == 1) {
                if (lang.equals("en")) {
                    Past_Orders past_orders = new Past_Orders();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    past_orders.setArguments(bundle);
                    meat_chick_tab_adapter.addFrag(past_orders, context.getResources().getString(R.string.past_orders));
                } else {
                    Current_Orders current_orders = new Current_Orders();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    current_orders.setArguments(bundle);
                    meat_chick_tab_adapter.addFrag(current_orders, context.getResources().getString(R.string.current_orders));
                }
            }
        }
        viewPager.setAdapter(meat_chick_tab_adapter);
    }


    private void setTabBG(int left_drawable, int right_drawable) {
        // getPaddingStart and getPaddingEnd need API 17, so on older versions the tab backgrounds
        // are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The tab layout's first child is taken as the strip holding the tab views, and that
            // strip's first two children as the left and right tabs. A tab that is missing is
            // skipped by the null checks.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            View tabView_1 = vg.getChildAt(0);
            View tabView_2 = vg.getChildAt(1);
            if (tabView_1 != null) {
                // Padding is read before the background changes and written back after, because
                // setting a background drawable can replace the view's padding with the drawable's
                // own.
                int paddingStart = tabView_1.getPaddingStart();
                int paddingTop = tabView_1.getPaddingTop();
                int paddingEnd = tabView_1.getPaddingEnd();
                int paddingBottom = tabView_1.getPaddingBottom();
                ViewCompat.setBackground(tabView_1,
                        AppCompatResources.getDrawable(tabView_1.getContext(), left_drawable));
                ViewCompat.setPaddingRelative(tabView_1, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
            if (tabView_2 != null) {
                int paddingStart = tabView_2.getPaddingStart();
                int paddingTop = tabView_2.getPaddingTop();
                int paddingEnd = tabView_2.getPaddingEnd();
                int paddingBottom = tabView_2.getPaddingBottom();
                ViewCompat.setBackground(tabView_2,
                        AppCompatResources.getDrawable(tabView_2.getContext(), right_drawable));
                ViewCompat.setPaddingRelative(tabView_2, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }
    }
}
