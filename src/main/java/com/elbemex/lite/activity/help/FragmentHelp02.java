/*
 * Help page that reuses page 1's layout and overrides only its text resource.
 */
package com.elbemex.lite.activity.help;

import com.elbemex.lite.R;

/**
 * Help page 2.
 */
public class FragmentHelp02 extends FragmentHelp01 {
	@Override
	protected int getTextId() {
		return R.string.help_page02;
	}
}
