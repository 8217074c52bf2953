/*
 * Binds and unbinds the floating music view to an activity or container layout; each call returns
 * the manager for chaining.
 */
package com.almelia.news.customview.floatingview;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * MusicFloatView绑定&解绑定接口
 * */

public interface IFloatingView {
    FloatingViewManager attach(Activity activity);
    FloatingViewManager attach(FrameLayout container);
    FloatingViewManager detach(Activity activity);
    FloatingViewManager detach(FrameLayout container);

}
