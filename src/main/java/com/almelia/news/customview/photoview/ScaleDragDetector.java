/*
 * Turns raw touch events into drag, fling and pinch callbacks on one listener. Every event goes
 * first to a platform ScaleGestureDetector, whose pinches become onScale. The same event then
 * updates tracking of a single active pointer, which reports onDrag deltas once the finger passes
 * the touch slop and, on lift, onFling if the tracked speed is high enough. The pointer id, last
 * position and velocity tracker are shared state that ACTION_DOWN starts and ACTION_UP or
 * ACTION_CANCEL clear.
 */
package com.almelia.news.customview.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector that reports one-finger drags (after the touch slop), flings at the end of a
 * drag, and two-finger pinches, to its OnGestureListener.
 */
public class ScaleDragDetector implements GestureDetector {
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The slop in pixels and the minimum fling speed in pixels per second, both scaled for the
     * screen's density by ViewConfiguration.
     */
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * -1 means no finger is tracked; findPointerIndex then fails and the getters fall back to the
     * first pointer.
     */
    private int mActivePointerId = -1;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false for a NaN or infinite factor keeps it out of the matrix, and the
                // detector keeps measuring from the same earlier span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    private float getActiveX(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        return index >= 0 ? ev.getX(index) : ev.getX();
    }

    private float getActiveY(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        return index >= 0 ? ev.getY(index) : ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fed first, so isScaling is current when the listener asks during onDrag.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // A drag begins once the finger is a slop away from the down point; the last
                    // position only moves while dragging, so the first onDrag carries the whole
                    // distance, e.g. 20 px with a slop of 16.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        // Apart from the down event, only moves made while dragging count towards
                        // the velocity.
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the finger being followed lifts, another one takes over from where it is.
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // The other finger takes over, index 1 if the lifting finger was at index 0,
                    // else index 0, and its position becomes the last one, so the next move makes
                    // no jump.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getActiveX(ev);
                    mLastTouchY = getActiveY(ev);
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives velocities in pixels per second, the unit of mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    float vY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                        // Velocities are negated because the listener flings in scroll direction,
                        // which is opposite to the finger's.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
        }
        // Always claims the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    private void releaseVelocityTracker() {
        // Cleared on every lift or cancel, so moves before the next ACTION_DOWN fall back to the
        // first pointer.
        mActivePointerId = -1;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
