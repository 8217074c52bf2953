/*
 * Pull-to-refresh frame layout from the cube ptr library that takes part in skin switching and can
 * show its header's rotating image in grayscale. Each constructor calls initSkin, which loads the
 * background attributes, reads the gray flag from XML and applies the header filter. applySkin
 * later reapplies both the background and the filter. The grayscale filter is used only when
 * isNeedGray is set and SkinConfig.isGray() returns true; otherwise the filter is cleared.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.almelia.news.R;
import com.almelia.news.util.SkinConfig;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class PtrClassicFrameLayout extends in.srain.cube.views.ptr.PtrClassicFrameLayout implements SkinCompatSupportable {

    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    /**
     * This is public so callers can set it after inflation; it takes effect at the next applySkin.
     */
    public boolean isNeedGray = false;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initSkin(context, null, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSkin(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSkin(context, attrs, defStyle);
    }

    private void initSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout);
            if (typedArray != null) {
                // The flag comes from index 0 of the PtrFrameLayout styleable, and a missing
                // attribute means false.
                isNeedGray = typedArray.getBoolean(0, false);
                typedArray.recycle();
            }
        }
        applyCoverSkin();
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
        applyCoverSkin();
    }

    /**
     * Any failure, such as a header without the rotate view, is swallowed and leaves the filter
     * unchanged.
     */
    private void applyCoverSkin() {
        try {
            if (isNeedGray && SkinConfig.isGray()) {
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 maps every color to its gray level.
                cm.setSaturation(0);
                ColorFilter ft = new ColorMatrixColorFilter(cm);
                ((ImageView) getHeader().findViewById(in.srain.cube.views.ptr.R.id.ptr_classic_header_rotate_view)).setColorFilter(ft);
            } else {
                ((ImageView) getHeader().findViewById(in.srain.cube.views.ptr.R.id.ptr_classic_header_rotate_view)).clearColorFilter();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Passing the id to the helper lets later applySkin calls work from this background.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resid);
        }
    }
}
