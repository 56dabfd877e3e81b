/*
 * Page 1's layout with its own text; getTextId is the only override.
 */
package com.elbemex.lite.activity.help;

import com.elbemex.lite.R;

/**
 * Help page 5.
 */
public class FragmentHelp05 extends FragmentHelp01 {
	@Override
	protected int getTextId() {
		return R.string.help_page05;
	}
}
