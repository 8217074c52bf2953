// Stand-in for the com.mingle skin library (not served): in the Dark style dims a text view's background and lightens dark text.
package com.mingle.skin.hepler;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mingle.skin.SkinStyle;

public class TextViewSkinHelper extends ViewSkinHelper {
    private static final int DARK_TEXT_COLOR = 0xFFBBBBBB;
    private ColorStateList mLightTextColors;

    @Override
    public void init(View view, AttributeSet attrs) {
        super.init(view, attrs);
        mLightTextColors = ((TextView) view).getTextColors();
    }

    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
        super.setSkinStyle(skinStyle);
        TextView view = (TextView) getView();
        if (view == null) {
            return;
        }
        int color = mLightTextColors.getDefaultColor();
        boolean darkText = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
        if (skinStyle == SkinStyle.Dark && darkText) {
            view.setTextColor(DARK_TEXT_COLOR);
        } else {
            view.setTextColor(mLightTextColors);
        }
    }
}
