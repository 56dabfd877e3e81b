/*
 * Inflates the shared help layout and fills its text from getTextId, the one hook that subclasses
 * override. Every help page therefore uses the same layout and differs only in its string
 * resource.
 */
package com.elbemex.lite.activity.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbemex.lite.R;

/**
 * Help page 1. The other pages extend it and name their own text.
 */
public class FragmentHelp01 extends Fragment {
	protected int getTextId() {
		return R.string.help_page01;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_help, container, false);
		((TextView) root.findViewById(R.id.help_text)).setText(getTextId());
		return root;
	}
}
