// Stand-in for MagicIndicator (not served): keeps a MagicIndicator in step with a ViewPager's scrolls and selection.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    public static void bind(MagicIndicator magicIndicator, ViewPager viewPager) {
        bindCycle(magicIndicator, viewPager, 0);
    }

    /**
     * For an endless pager whose positions repeat every count pages: the indicator gets
     * position % count. A count of 0 or less passes positions through unchanged.
     */
    public static void bindCycle(final MagicIndicator magicIndicator, ViewPager viewPager, final int count) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(toIndex(position, count), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(toIndex(position, count));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Starts the indicator on the pager's current page.
        int current = toIndex(viewPager.getCurrentItem(), count);
        magicIndicator.onPageSelected(current);
        magicIndicator.onPageScrolled(current, 0f, 0);
    }

    private static int toIndex(int position, int count) {
        return count > 0 ? position % count : position;
    }
}
