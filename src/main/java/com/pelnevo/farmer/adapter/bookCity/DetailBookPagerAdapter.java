/*
 * Pages through a book's detail sections, using fragments set through setList and fixed titles for
 * details, resources and reviews.
 */
package com.pelnevo.farmer.adapter.bookCity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class DetailBookPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private String[] titles = {"图书详情", "配套资源", "评价"};

    public DetailBookPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<Fragment> list) {
        this.list = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array has three entries, so titles match a fragment list of at most three
        // pages.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }
}
