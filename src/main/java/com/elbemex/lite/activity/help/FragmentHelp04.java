/*
 * Reuses page 1's inflation and swaps in its own text resource through getTextId.
 */
package com.elbemex.lite.activity.help;

import com.elbemex.lite.R;

/**
 * Help page 4.
 */
public class FragmentHelp04 extends FragmentHelp01 {
	@Override
	protected int getTextId() {
		return R.string.help_page04;
	}
}
