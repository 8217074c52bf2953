/*
 * Blends two packed 32-bit ARGB colours by a fraction, one 8-bit channel at a time.
 */
package com.almelia.news.customview.welcomview.indicator;

public class ArgbEvaluatorHolder {
    public static int eval(float fraction, int startValue, int endValue) {
        int startA = startValue >> 24 & 0xFF;
        int startR = startValue >> 16 & 0xFF;
        int startG = startValue >> 8 & 0xFF;
        int startB = startValue & 0xFF;
        // Each channel is start plus fraction times the difference, truncated, then shifted back
        // and OR-ed in; for example, fraction 0.5 from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F.
        return startA + (int) (fraction * ((endValue >> 24 & 0xFF) - startA)) << 24 | startB + (int) (fraction * ((endValue & 0xFF) - startB)) | startR + (int) (fraction * ((endValue >> 16 & 0xFF) - startR)) << 16 | startG + (int) (fraction * ((endValue >> 8 & 0xFF) - startG)) << 8;
    }
}
