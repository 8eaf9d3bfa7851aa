/*
 * Pager adapter that keeps fragments and their tab titles in two parallel lists filled by addFrag,
 * and reverses the tab order for any language other than "en". The language is read once in the
 * constructor from the "pref1" preferences under "LANG", defaulting to "en". A later change to the
 * language therefore needs a new adapter.
 */
package com.velleren.user.mandobak.mandoober.adapters;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Meat_Chick_Tab_Adapter  extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    Context mcontext;
    SharedPreferences preferences;
    String lang;

    public Meat_Chick_Tab_Adapter(FragmentManager fm, Context context) {
        super(fm);
        mcontext = context;
        preferences = mcontext.getSharedPreferences("pref1", Context.MODE_PRIVATE);
        lang = preferences.getString("LANG", "en");
    }

    @Override
    public Fragment getItem(int position) {
        // Any language other than "en" reverses the tab order. For
        // example, with 3 tabs, position 0 maps to index 2.
        if(lang.equals("en")) {
            return mFragmentList.get(position);
        }
        else{
            int newpos = mFragmentList.size()-1 - position;
            return mFragmentList.get(newpos);
        }
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title) {
        // Fragment and title are appended together, so the same index matches in both lists.
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if(lang.equals("en")) {
            return mFragmentTitleList.get(position);
        }
        else{
            // Using the fragment list's size is valid because addFrag grows both lists equally;
            // with 4 tabs, position 1 shows title 2.
            int newpos = mFragmentList.size()-1 - position;
            return mFragmentTitleList.get(newpos);
        }
    }
}
