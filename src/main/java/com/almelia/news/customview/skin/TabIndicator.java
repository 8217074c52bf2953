/*
 * A line page indicator whose color depends on the active skin. When gray mode is on and
 * isNeedGray is set, it uses the gray text color. Otherwise it uses one of two fixed colors per
 * viewType, depending on whether the default skin is active. The color is computed in the
 * constructor and again on every applySkin.
 */
package com.almelia.news.customview.skin;

import android.content.Context;

import com.almelia.news.util.SkinConfig;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class TabIndicator extends LinePagerIndicator implements SkinCompatSupportable {
    /**
     * Only 0 and 1 select a color. Any other value leaves skinColor at its previous value, which
     * is initially 0.
     */
    private int viewType = 0;
    private int skinColor = 0;
    public boolean isNeedGray = false;

    public TabIndicator(Context context) {
        super(context);
        init(context);
    }

    /**
     * 创建TabView
     *
     * @param viewType 0或1，决定指示器的颜色
     */
    public TabIndicator(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        init(context);
    }

    /**
     * This runs while isNeedGray is still false, so gray mode only takes effect on a later
     * changeSkin or applySkin.
     */
    private void init(Context content) {
        changeSkin();
    }

    public void changeSkin() {
        // Any failure while resolving the color is swallowed, and the indicator keeps its previous
        // colors.
        try {
            if (SkinConfig.isGray() && isNeedGray) {
                skinColor = SkinConfig.getGrayTextColor();
            } else {
                switch (viewType) {
                    case 0:
                        if (SkinCompatResources.getInstance().isDefaultSkin()) {
                            skinColor = 0xffea0021;
                        } else {
                            skinColor = 0xffb11910;
                        }
                        break;
                    case 1:
                        if (SkinCompatResources.getInstance().isDefaultSkin()) {
                            skinColor = 0xffcd001b;
                        } else {
                            skinColor = 0xffa40016;
                        }
                        break;

                }
            }
            setColors(skinColor);
        } catch (Exception ex) {

        }
    }

    @Override
    public void applySkin() {
        try {
            changeSkin();
            // The paint color is also set directly, and postInvalidate schedules a redraw so the
            // new color appears on the next frame.
            getPaint().setColor(skinColor);
            postInvalidate();
        } catch (Exception ex) {
        }
    }
}
