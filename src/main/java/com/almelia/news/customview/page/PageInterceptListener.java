/*
 * Declares a single callback that receives a boolean intercept flag.
 */
package com.almelia.news.customview.page;

public interface PageInterceptListener {
    void isIntercept(boolean intercept);
}
