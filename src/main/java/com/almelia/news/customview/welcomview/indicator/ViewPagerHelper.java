package com.almelia.news.customview.welcomview.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Connects a MagicIndicator to a ViewPager.
 */
public class ViewPagerHelper {

    /**
     * For pagers whose adapter repeats realCount pages over and over: every pager position is
     * reported to the indicator as position % realCount. A realCount of 0 or less reports nothing.
     */
    public static void bindCycle(final MagicIndicator magicIndicator, ViewPager viewPager, final int realCount) {
        if (magicIndicator == null || viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (realCount > 0) {
                    magicIndicator.onPageScrolled(position % realCount, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (realCount > 0) {
                    magicIndicator.onPageSelected(position % realCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        if (realCount > 0) {
            magicIndicator.onPageSelected(viewPager.getCurrentItem() % realCount);
        }
    }
}
