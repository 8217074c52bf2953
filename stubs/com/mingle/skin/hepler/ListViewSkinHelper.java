// Stand-in for the com.mingle skin library (not served): in the Dark style dims a list's background and dividers.
package com.mingle.skin.hepler;

import android.widget.ListView;

import com.mingle.skin.SkinStyle;

public class ListViewSkinHelper extends ViewSkinHelper {
    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
        super.setSkinStyle(skinStyle);
        ListView view = (ListView) getView();
        if (view != null) {
            dim(view.getDivider(), skinStyle);
        }
    }
}
