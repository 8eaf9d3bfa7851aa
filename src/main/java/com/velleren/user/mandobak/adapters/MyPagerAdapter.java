/*
 * Pages through a fixed array of layout resources, inflating one per position and giving its txt
 * view a font chosen by the app language. Language and typeface are fixed in the constructor from
 * SharedPrefManager: en picks one asset font, ar another, and any other value leaves typeface
 * null. Each page is added to the container on instantiate and removed on destroy, and the page
 * view itself is the key object.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;

public class MyPagerAdapter extends PagerAdapter {
    private int[] layouts;
    private LayoutInflater layoutInflater;
    private Context context;
    String lang;
    Typeface typeface;

    public MyPagerAdapter(int[] layouts, Context context) {
        SharedPrefManager session;
        this.layouts = layouts;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        session = SharedPrefManager.getInstance(context);
        lang = session.getLang();

        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }

    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so reference equality
        // identifies the page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view;
        view = layoutInflater.inflate(layouts[position], container, false);
        // pages are mirrored for Arabic
        if (lang.equals("ar")) {
            view.setRotationY(180f);

        }

        // Every layout in the array must contain a TextView with id txt, otherwise setTypeface is
        // called on null and throws.
        TextView txt = view.findViewById(R.id.txt);
        txt.setTypeface(typeface);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }
}
