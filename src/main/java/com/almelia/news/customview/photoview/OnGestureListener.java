/*
 * Callback contract that receives drag deltas, a fling start point with its velocities, and a
 * scale factor around a focus point.
 */
package com.almelia.news.customview.photoview;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
