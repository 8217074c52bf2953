/*
 * Contract for a touch gesture detector that takes MotionEvents, reports scaling and notifies an
 * OnGestureListener.
 */
package com.almelia.news.customview.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
