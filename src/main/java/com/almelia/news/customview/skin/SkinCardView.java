/*
 * CardView subclass that takes part in skin switching by routing its background through a
 * SkinCompatBackgroundHelper. The two shorter constructors chain to the three-argument one, which
 * loads the background attributes. setBackgroundResource reports each new resource to the helper,
 * and applySkin asks the helper to reapply it.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinCardView extends CardView implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundTintHelper;

    public SkinCardView(Context context) {
        this(context, null);
    }

    public SkinCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The helper is assigned only after super returns, so calls that arrive before then find
        // it null and are skipped.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
    }
}
