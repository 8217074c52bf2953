package com.mingle.widget;

import com.mingle.skin.SkinStyle;

/**
 * apply the specified skin style.
 */
public interface SLayoutParamsI {
    /**
     * One call applies a whole SkinStyle to these layout params.
     */
    public void setSkinStyle(SkinStyle skinStyle);
}
