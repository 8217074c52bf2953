/*
 * MagicIndicator that passes skin switches on to its navigator's child views. For a
 * CommonNavigator it calls applySkin on every title child and every indicator child that
 * implements SkinCompatSupportable. For a SkinCircleNavigator it calls that navigator's own
 * applySkin. Other navigator types are left untouched, and any exception stops the pass without
 * being rethrown.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import skin.support.widget.SkinCompatSupportable;

public class SkinMagicIndicator extends MagicIndicator implements SkinCompatSupportable {
    public SkinMagicIndicator(Context context) {
        super(context);
    }

    public SkinMagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applySkin() {
        try {
            // A null navigator skips the whole pass.
            if (getNavigator() != null) {
                if (getNavigator() instanceof CommonNavigator) {
                    CommonNavigator commonNavigator = (CommonNavigator) getNavigator();
                    int size1 = commonNavigator.getTitleContainer().getChildCount();
                    for (int i = 0; i < size1; i++) {
                        View titleView = commonNavigator.getTitleContainer().getChildAt(i);
                        // The instanceof test is already false for null, so null children are
                        // skipped as well.
                        if (titleView == null || !(titleView instanceof SkinCompatSupportable)) {
                            continue;
                        }
                        ((SkinCompatSupportable) titleView).applySkin();
                    }

                    // Title views are handled before indicator views, so an exception in the first
                    // loop also skips the second.
                    int size = commonNavigator.getmIndicatorContainer().getChildCount();
                    for (int i = 0; i < size; i++) {
                        View indicatorView = commonNavigator.getmIndicatorContainer().getChildAt(i);
                        if (indicatorView == null || !(indicatorView instanceof SkinCompatSupportable)) {
                            continue;
                        }
                        ((SkinCompatSupportable) indicatorView).applySkin();
                    }
                } else if (getNavigator() instanceof SkinCircleNavigator) {
                    ((SkinCircleNavigator) getNavigator()).applySkin();
                }
            }
        } catch (Exception e) {
        }
    }
}
