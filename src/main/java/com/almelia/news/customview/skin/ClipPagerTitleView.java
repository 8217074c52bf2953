/*
 * Skin-aware MagicIndicator clip title whose text and clip colors follow the active skin: white
 * under the default skin and 0xFFDDDDDD under any other skin. The constructor applies the colors
 * once, and applySkin repeats this whenever the skin support library switches skins.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.graphics.Color;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class ClipPagerTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView implements SkinCompatSupportable {

    /**
     * changeSkin recolors only while this is 0.
     */
    private int viewType = 0;

    public ClipPagerTitleView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        changeSkin();
    }

    public void changeSkin() {
        // Any exception leaves the previous colors in place.
        try {
            if (viewType == 0) {
                if (SkinCompatResources.getInstance().isDefaultSkin()) {
                    setTextColor(Color.WHITE);
                    setClipColor(0xFFFFFFFF);
                } else {
                    setTextColor(0xFFDDDDDD);
                    setClipColor(0xFFDDDDDD);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void applySkin() {
        try {
            changeSkin();
        } catch (Exception e) {
        }
    }
}
