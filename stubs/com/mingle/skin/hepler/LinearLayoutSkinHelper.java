// Stand-in for the com.mingle skin library (not served): in the Dark style dims a com.mingle LinearLayout's background and dividers.
package com.mingle.skin.hepler;

import android.widget.LinearLayout;

import com.mingle.skin.SkinStyle;

public class LinearLayoutSkinHelper extends ViewSkinHelper {
    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
        super.setSkinStyle(skinStyle);
        LinearLayout view = (LinearLayout) getView();
        if (view != null) {
            dim(view.getDividerDrawable(), skinStyle);
        }
    }
}
