/*
 * Skin-aware EditText that also switches its hint color with the skin. It uses one color from XML
 * for the default skin and another for any other skin.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almelia.news.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatEditText;

public class SkinEditText extends SkinCompatEditText {

    private int hintTextColor;
    private int hintNightTextColor;

    public SkinEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SkinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SkinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Index 4 of the Skin styleable fills hintTextColor and index 5 fills hintNightTextColor;
        // each falls back to 0xFFC4C4C4 when absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Skin);
        if (array != null) {
            hintTextColor = array.getColor(4, 0xFFC4C4C4);
            hintNightTextColor = array.getColor(5, 0xFFC4C4C4);
            array.recycle();
        }
        applySkin();
    }

    @Override
    public void applySkin() {
        // The base class reapplies its own skin attributes first, and the hint color is then set
        // from the two stored values.
        super.applySkin();
        try {
            if (SkinCompatResources.getInstance().isDefaultSkin()) {
                this.setHintTextColor(hintTextColor);
            } else {
                this.setHintTextColor(hintNightTextColor);
            }
        } catch (Exception e) {
        }
    }


}
