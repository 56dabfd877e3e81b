/*
 * Shows the help pages as swipeable fragments: onCreate inflates the layout, finds the pager and
 * gives it an adapter built on the support fragment manager, which owns the page fragments.
 */
package com.elbemex.lite.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.elbemex.lite.R;
import com.elbemex.lite.activity.help.HelpPagerAdapter;

/**
 * Help screen of the older version: the help pages in a pager.
 */
public class Help extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		ViewPager pager = (ViewPager) findViewById(R.id.help_pager);
		pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
	}
}
