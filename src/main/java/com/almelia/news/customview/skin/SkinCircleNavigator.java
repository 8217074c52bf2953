/*
 * Circle page indicator whose circle color follows the skin. It is gray in gray mode when
 * isNeedGray is set, the color last passed to setCircleColor under the default skin, and
 * 0xFFDDDDDD under any other skin.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.graphics.Color;

import com.almelia.news.util.SkinConfig;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCircleNavigator extends CircleNavigator implements SkinCompatSupportable {
    private int mCircleColor;
    public boolean isNeedGray = false;

    public SkinCircleNavigator(Context context) {
        super(context);
        // mCircleColor is still 0 here, so under the default skin the circle color stays 0 until
        // setCircleColor is called.
        applySkin();
    }

    @Override
    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        super.setCircleColor(circleColor);
    }

    @Override
    public void applySkin() {
        if (isNeedGray && SkinConfig.isGray()) {
            // super.setCircleColor is called directly so the skin color never overwrites
            // mCircleColor.
            super.setCircleColor(Color.GRAY);
        } else if (SkinCompatResources.getInstance().isDefaultSkin()) {
            super.setCircleColor(mCircleColor);
        } else {
            super.setCircleColor(0xFFDDDDDD);
        }
    }
}
