/*
 * Feeds a ViewPager with fragments and titles added through addFrag, reversing their order when
 * the stored language is not English. The language is read once in the constructor, so a later
 * change does not affect an existing adapter. Both lists stay paired by index.
 */
package com.velleren.user.mandobak.adapters;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Meat_Chick_Tab_Adapter extends FragmentPagerAdapter {
    Context mcontext;
    SharedPreferences preferences;
    String lang;


    public Meat_Chick_Tab_Adapter(FragmentManager fm, Context context) {
        super(fm);
        mcontext = context;

        preferences = mcontext.getSharedPreferences("pref1", Context.MODE_PRIVATE);
        // The language that the settings screen stores; none chosen means English.
        lang = preferences.getString("LANG", "en");

    }

    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private final List<String> mFragmentTitleList = new ArrayList<String>();


    // for any language other than English the tab order is reversed
    @Override
    public Fragment getItem(int position) {
        if (lang.equals("en")) {
            return mFragmentList.get(position);

        } else {
            // With A, B, C added in that order, position 0 returns C, 1 returns B and 2 returns A.
            return mFragmentList.get(mFragmentList.size() - 1 - position);

        }

    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (lang.equals("en")) {
            return mFragmentTitleList.get(position);
        } else {
            // mFragmentList.size() equals the title count because addFrag appends to both lists.
            return mFragmentTitleList.get(mFragmentList.size() - 1 - position);

        }
    }


}
