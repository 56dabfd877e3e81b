/*
 * Supplies the tab fragments to a pager in fixed order: TabFragment1 at position 0, TabFragment3
 * at position 1 and TabFragment2 at position 2. The three instances are created once in the
 * constructor, and getItem returns the same object for a position every time.
 */
package com.elbemex.lite.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> arrTabList = new ArrayList<Fragment>();
    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
        arrTabList.add(TabFragment1.newInstance());
        arrTabList.add(TabFragment3.newInstance());
        arrTabList.add(TabFragment2.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        return arrTabList.get(position);
    }

    @Override
    public int getCount() {
        return arrTabList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void refreshList(int index) {
    }
}
