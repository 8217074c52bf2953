package com.almelia.news.customview.pdfviewer.listener;

/**
 * Told at every move of the document: the current page and how far through the document the view
 * is, from 0 (start) to 1 (end).
 */
public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
