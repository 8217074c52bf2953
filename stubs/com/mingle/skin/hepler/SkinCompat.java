// Stand-in for the com.mingle skin library (not served): applies the stored or a newly chosen skin style to a view tree.
package com.mingle.skin.hepler;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.skin.SkinConfig;
import com.mingle.skin.SkinStyle;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinCompat {
    public interface SkinStyleChangeListener {
        void onSkinStyleChanged(SkinStyle skinStyle);
    }

    /** Each view's helper remembers the view's own (light) looks, so Light can restore them. */
    private static final Map<View, SkinHelper> sHelpers = new WeakHashMap<>();

    public static void setCurrentTheme(View view, SkinStyleChangeListener listener) {
        SkinStyle skinStyle = SkinConfig.getSkinStyle(view.getContext());
        apply(view, skinStyle);
        if (listener != null) {
            listener.onSkinStyleChanged(skinStyle);
        }
    }

    /** Stores the style and, when given an activity, applies it to the activity's views. */
    public static void setSkinStyle(Context context, SkinStyle skinStyle, SkinStyleChangeListener listener) {
        SkinConfig.setSkinStyle(context, skinStyle);
        if (context instanceof Activity) {
            apply(((Activity) context).getWindow().getDecorView(), skinStyle);
        }
        if (listener != null) {
            listener.onSkinStyleChanged(skinStyle);
        }
    }

    private static void apply(View view, SkinStyle skinStyle) {
        SkinHelper helper = sHelpers.get(view);
        if (helper == null) {
            helper = SkinHelper.create(view);
            helper.init(view, null);
            sHelpers.put(view, helper);
        }
        helper.setSkinStyle(skinStyle);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), skinStyle);
            }
        }
    }
}
