// Stand-in for the com.mingle skin library (not served): the helper of a view that keeps its looks in every style.
package com.mingle.skin.hepler;

import android.util.AttributeSet;
import android.view.View;

import com.mingle.skin.SkinStyle;

public class DefaultViewSkinHelper extends SkinHelper {
    @Override
    public void setCurrentTheme() {
    }

    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
    }

    @Override
    public void init(View view, AttributeSet attrs) {
    }
}
