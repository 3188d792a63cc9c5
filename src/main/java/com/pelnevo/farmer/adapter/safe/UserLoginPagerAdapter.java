/*
 * Feeds a pager with the fragments given through `setList`, with titles taken from the fixed
 * two-entry `titles` array; `getCount` is 0 until `setList` is called.
 */
package com.pelnevo.farmer.adapter.safe;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class UserLoginPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private final Context context;

    private String[] titles = new String[]{"个人用户", "机构用户"};
    private String[] titlesEnglish = new String[]{"Personal", "Organization"};
    private String language;

    public UserLoginPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Only stores the reference. If the pager is already attached, the caller must notify it of
     * the change.
     */
    public void setList(List<Fragment> list) {
        this.list = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // `titles` has two entries, so any position past 1 throws if the list holds more
        // fragments.
        return titles[position];
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

}
