// Stand-in for the com.mingle skin library (not served): dims a view's background in the Dark style.
package com.mingle.skin.hepler;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mingle.skin.SkinConfig;
import com.mingle.skin.SkinStyle;

import java.lang.ref.WeakReference;

public class ViewSkinHelper extends SkinHelper {
    protected static final ColorFilter DARK_FILTER = new PorterDuffColorFilter(0xFF505050, PorterDuff.Mode.MULTIPLY);
    private WeakReference<View> mView = new WeakReference<>(null);

    @Override
    public void init(View view, AttributeSet attrs) {
        mView = new WeakReference<>(view);
    }

    protected View getView() {
        return mView.get();
    }

    @Override
    public void setCurrentTheme() {
        View view = getView();
        if (view != null) {
            setSkinStyle(SkinConfig.getSkinStyle(view.getContext()));
        }
    }

    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
        View view = getView();
        if (view != null) {
            dim(view.getBackground(), skinStyle);
        }
    }

    protected static void dim(Drawable drawable, SkinStyle skinStyle) {
        if (drawable == null) {
            return;
        }
        if (skinStyle == SkinStyle.Dark) {
            drawable.setColorFilter(DARK_FILTER);
        } else {
            drawable.clearColorFilter();
        }
    }
}
