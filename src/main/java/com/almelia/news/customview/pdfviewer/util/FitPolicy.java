package com.almelia.news.customview.pdfviewer.util;

/**
 * How PDFView sizes a page to the view: to its width, to its height, whole page visible (BOTH),
 * or two pages side by side, whole spread visible (DOUBLEPAGE, where a "page" of the view is a
 * spread of pages 2k and 2k+1).
 */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH, DOUBLEPAGE
}
