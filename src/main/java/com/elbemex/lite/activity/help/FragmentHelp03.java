/*
 * Same layout as page 1; only the string resource returned by getTextId differs.
 */
package com.elbemex.lite.activity.help;

import com.elbemex.lite.R;

/**
 * Help page 3.
 */
public class FragmentHelp03 extends FragmentHelp01 {
	@Override
	protected int getTextId() {
		return R.string.help_page03;
	}
}
