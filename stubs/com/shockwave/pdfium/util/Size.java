// Stand-in for Pdfium (native only, no desktop JVM build): a page size in pixels.
package com.shockwave.pdfium.util;

public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
