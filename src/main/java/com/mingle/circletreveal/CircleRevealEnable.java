/*
 * Lets a view draw itself normally and start a circular reveal animation.
 */
package com.mingle.circletreveal;

import android.graphics.Canvas;

import com.mingle.widget.animation.CRAnimation;

public interface CircleRevealEnable{

    void superDraw(Canvas canvas);
    CRAnimation circularReveal(int x, int y, float startRadius, float endRadius);

}
