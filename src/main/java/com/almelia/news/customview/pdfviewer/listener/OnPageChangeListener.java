package com.almelia.news.customview.pdfviewer.listener;

/**
 * Told the page now in the middle of the view, and the number of pages, each time it changes.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
