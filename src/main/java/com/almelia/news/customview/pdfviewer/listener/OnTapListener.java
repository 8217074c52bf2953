package com.almelia.news.customview.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Told of a single tap on the view; returns true when it handled the tap.
 */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
