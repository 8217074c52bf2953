/*
 * Picks and defines a skin helper for each view. create tests TextView, then ListView, then this
 * library's LinearLayout, and falls back to a generic helper, so a TextView subclass gets the
 * TextView helper. Subclasses read attributes in init and then apply a given style or the current
 * theme.
 */
package com.mingle.skin.hepler;

import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mingle.skin.SkinStyle;
import com.mingle.widget.LinearLayout;

public abstract class SkinHelper {

    public static SkinHelper create(View view) {
        if (view instanceof TextView) {
            return new TextViewSkinHelper();
        } else if (view instanceof ListView) {
            return new ListViewSkinHelper();
        } else if (view instanceof LinearLayout) {
            return new LinearLayoutSkinHelper();
        }
        return new ViewSkinHelper();
    }
    public static DefaultViewSkinHelper createDeFault(){
        return new DefaultViewSkinHelper();
    }

    public abstract void setCurrentTheme();

    public abstract void setSkinStyle(SkinStyle skinStyle);

    public abstract void init(final View view, AttributeSet attrs);
}
