/*
 * Feeds a ViewPager with fragments and tab titles that are supplied through setters after
 * construction. The page count follows the fragment list alone, and when no title array has been
 * set every page gets an empty title.
 */
package com.pelnevo.farmer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WxPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private String[] titles;

    public WxPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<Fragment> list) {
        this.list = list;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Once titles are set, the array needs at least as many entries as the fragment list has
        // pages, because it is indexed by the same position.
        return titles == null ? "" : titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
