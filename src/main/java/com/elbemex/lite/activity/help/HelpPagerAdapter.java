/*
 * Supplies a ViewPager with five help pages that are built once in the constructor and kept in a
 * list whose order is the page order. getItem returns the stored instance for an index and
 * getCount returns the list size.
 */
package com.elbemex.lite.activity.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HelpPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> arrTabList = new ArrayList<Fragment>();

	public HelpPagerAdapter(FragmentManager fm) {
		super(fm);
		arrTabList.add(new FragmentHelp01());
		arrTabList.add(new FragmentHelp02());
		arrTabList.add(new FragmentHelp03());
		arrTabList.add(new FragmentHelp04());
		arrTabList.add(new FragmentHelp05());
	}

	@Override
	public Fragment getItem(int index) {
		return arrTabList.get(index);
	}

	@Override
	public int getCount() {
		return arrTabList.size();
	}

	/**
	 * The body is empty and super is not called, so FragmentPagerAdapter's own detach step never
	 * runs and pages stay attached after they scroll out of range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
