/*
 * A TabLayout that restyles the labels of its tabs after each layout pass. onLayout walks from the
 * tab strip to each tab's children and applies a font to the ones that are text views. The font
 * comes from the language stored in SharedPrefManager.
 */
package com.velleren.user.mandobak;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;

public class Custom_TabLayout extends TabLayout {

    String lang;
    Context context;
    AppCompatActivity activity;
    Typeface m_typeFace;


    public Custom_TabLayout(Context context) {
        super(context);

        this.context = context;
        // The context must be an AppCompatActivity; inflating this view with any other context,
        // such as a theme wrapper, throws ClassCastException.
        activity = (AppCompatActivity) context;
    }

    public Custom_TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (AppCompatActivity) context;
    }

    public Custom_TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        activity = (AppCompatActivity) context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first child is assumed to be the strip holding one ViewGroup per tab; each tab's
        // children are then scanned.
        ViewGroup mainViewGroup = (ViewGroup) getChildAt(0);
        int tabsCount = mainViewGroup.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup viewGroup = (ViewGroup) mainViewGroup.getChildAt(j);
            int tabChildsCount = viewGroup.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = viewGroup.getChildAt(i);

                if ((tabViewChild instanceof AppCompatTextView)) {

                    // The language is read again, and the typeface reloaded from assets, for every
                    // label on every layout, so a language change shows on the next layout.
                    lang = SharedPrefManager.getInstance(getContext()).getLang();

                    // "en" also turns off all caps; "ar" keeps the default caps setting; any other
                    // code leaves the label's font as it was.
                    if (lang.equals("en")) {
                        m_typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/amaranth.regular.ttf");
                        ((TextView) tabViewChild).setTypeface(m_typeFace);
                        ((TextView) tabViewChild).setAllCaps(false);
                    }
                    if (lang.equals("ar")) {
                        m_typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
                        ((TextView) tabViewChild).setTypeface(m_typeFace);
                    }

                }
            }
        }
    }
}
