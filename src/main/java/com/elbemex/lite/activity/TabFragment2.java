/*
 * Shows help as swipeable pages in a ViewPager fed by HelpPagerAdapter, with five indicator images
 * beneath it. onCreateView inflates the layout, finds the five indicators and the pager, and
 * attaches the adapter. It then installs a page-change listener that marks the selected page's
 * indicator pager_off and the other four pager_on. The indicators change only when a page is
 * selected, so until the first swipe they show whatever the layout gives them.
 */
package com.elbemex.lite.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbemex.lite.R;
import com.elbemex.lite.activity.help.HelpPagerAdapter;

public class TabFragment2 extends Fragment {

    /**
     * Takes no arguments, so the fragment reads nothing from a Bundle.
     */
    public static Fragment newInstance() {
        return new TabFragment2();
    }

    private MainTab rootActivity;

    private ImageView mPage01;
    private ImageView mPage02;
    private ImageView mPage03;
    private ImageView mPage04;
    private ImageView mPage05;
    private HelpPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not a MainTab.
        rootActivity = (MainTab) getActivity();
        // Inflated without a parent, so the view comes back unattached and the fragment manager
        // adds it to the container after onCreateView returns.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tabfragment2,null);
        // The five indicators stand for pager positions 0 to 4 in this order; onPageSelected
        // depends on that mapping.
        mPage01 = (ImageView)root.findViewById(R.id.help_page01);
        mPage02 = (ImageView)root.findViewById(R.id.help_page02);
        mPage03 = (ImageView)root.findViewById(R.id.help_page03);
        mPage04 = (ImageView)root.findViewById(R.id.help_page04);
        mPage05 = (ImageView)root.findViewById(R.id.help_page05);
        mViewPager = (ViewPager)root.findViewById(R.id.help_pager);
        // Pages live in this fragment's child manager, so they go and come back with its view.
        mPagerAdapter = new HelpPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // This setter holds a single listener, so setting another one later would replace this
        // one.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each case turns off exactly one indicator, the one at the selected position, and
            // turns the other four on; for example, selecting position 2 sets mPage03 to
            // pager_off. A position of 5 or more matches no case and leaves the images as they
            // were, so adding a page to the adapter also needs a new indicator and a new case
            // here.
            public void onPageSelected(int position) {

                switch(position) {
                    case 0: {
                        mPage01.setImageResource(R.drawable.pager_off);
                        mPage02.setImageResource(R.drawable.pager_on);
                        mPage03.setImageResource(R.drawable.pager_on);
                        mPage04.setImageResource(R.drawable.pager_on);
                        mPage05.setImageResource(R.drawable.pager_on);
                        break;
                    }
                    case 1: {
                        mPage01.setImageResource(R.drawable.pager_on);
                        mPage02.setImageResource(R.drawable.pager_off);
                        mPage03.setImageResource(R.drawable.pager_on);
                        mPage04.setImageResource(R.drawable.pager_on);
                        mPage05.setImageResource(R.drawable.pager_on);
                        break;
                    }
                    case 2: {
                        mPage01.setImageResource(R.drawable.pager_on);
                        mPage02.setImageResource(R.drawable.pager_on);
                        mPage03.setImageResource(R.drawable.pager_off);
                        mPage04.setImageResource(R.drawable.pager_on);
                        mPage05.setImageResource(R.drawable.pager_on);
                        break;
                    }
                    case 3: {
                        mPage01.setImageResource(R.drawable.pager_on);
                        mPage02.setImageResource(R.drawable.pager_on);
                        mPage03.setImageResource(R.drawable.pager_on);
                        mPage04.setImageResource(R.drawable.pager_off);
                        mPage05.setImageResource(R.drawable.pager_on);
                        break;
                    }
                    case 4: {
                        mPage01.setImageResource(R.drawable.pager_on);
                        mPage02.setImageResource(R.drawable.pager_on);
                        mPage03.setImageResource(R.drawable.pager_on);
                        mPage04.setImageResource(R.drawable.pager_on);
                        mPage05.setImageResource(R.drawable.pager_off);
                        break;
                    }
                }
            }
        });

        return root;
    }
}
