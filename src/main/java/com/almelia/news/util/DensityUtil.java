package com.almelia.news.util;

public class DensityUtil {

    /**
     * dp to px with the application's density.
     */
    public static int dip2px(float dpValue) {
        return ViewUtils.dip2px(dpValue);
    }
}
