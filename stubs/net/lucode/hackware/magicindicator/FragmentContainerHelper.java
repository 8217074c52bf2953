// Stand-in for MagicIndicator (not served): drives attached MagicIndicators when pages are switched without a ViewPager.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private static final int SCROLL_DURATION = 150;
    private final List<MagicIndicator> mMagicIndicators = new ArrayList<>();
    private ValueAnimator mScrollAnimator;
    private int mLastSelectedIndex;

    public FragmentContainerHelper() {
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mMagicIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /**
     * Selects the page at once; with smooth set the indicators also slide there from the
     * previously selected page.
     */
    public void handlePageSelected(final int selectedIndex, boolean smooth) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int lastIndex = mLastSelectedIndex;
        mLastSelectedIndex = selectedIndex;
        for (MagicIndicator indicator : mMagicIndicators) {
            indicator.onPageSelected(selectedIndex);
        }
        // Choosing the page that is already selected still notifies every indicator in this stub,
        // unlike MagicIndicator, whose helper returns at once.
        if (!smooth || lastIndex == selectedIndex) {
            dispatchScrolled(selectedIndex);
            return;
        }
        for (MagicIndicator indicator : mMagicIndicators) {
            indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        }
        // A slide that was cut short restarts from its target page here, while MagicIndicator
        // starts the new slide from where the old one had reached.
        mScrollAnimator = ValueAnimator.ofFloat(lastIndex, selectedIndex);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchScrolled((Float) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchScrolled(selectedIndex);
                for (MagicIndicator indicator : mMagicIndicators) {
                    indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                }
            }
        });
        mScrollAnimator.start();
    }

    public int getmLastSelectedIndex() {
        return mLastSelectedIndex;
    }

    private void dispatchScrolled(float position) {
        int index = (int) Math.floor(position);
        for (MagicIndicator indicator : mMagicIndicators) {
            indicator.onPageScrolled(index, position - index, 0);
        }
    }
}
