/*
 * Tab title whose size follows the pager selection and whose two colours come from the active
 * skin. The constructor sets the colours and starts at the shrunk scale. The selection callbacks
 * snap it to full or shrunk size, and the leave and enter callbacks interpolate between the two
 * during a drag. applySkin reruns the colour setup when the skin changes.
 */
package com.almelia.news.customview.skin;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * Pager tab title drawn at full size when selected and shrunk to mMinScale otherwise; while the
 * pager is dragged it scales, and blends its colour, in step with the drag. Colours follow the
 * skin, as in TabTitleView.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView implements SkinCompatSupportable {
    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setColor();
        setColorState();
        setScale(mMinScale);
    }

    @Override
    public void applySkin() {
        try {
            setColor();
            setColorState();
        } catch (Exception ex) {
        }
    }

    private void setColor() {
        // The default skin gets one fixed pair of normal and selected colours, and any other skin
        // gets a second fixed pair.
        if (SkinCompatResources.getInstance().isDefaultSkin()) {
            setNormalColor(0xff909090);
            setSelectedColor(0xff323232);
        } else {
            setNormalColor(0xff666666);
            setSelectedColor(0xffdddddd);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScale(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScale(mMinScale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Scale falls linearly from 1.0 to mMinScale as the title is left: a leavePercent of 0.5
        // gives 1 - 0.25 * 0.5 = 0.875.
        setScale(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // The mirror of onLeave: an enterPercent of 0.5 gives 0.75 + 0.25 * 0.5 = 0.875, and 1
        // gives full size.
        setScale(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
