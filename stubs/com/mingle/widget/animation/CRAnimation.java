// Stand-in for the com.mingle widget library (not served): a running circular reveal, wrapping the platform animator that draws it.
package com.mingle.widget.animation;

import android.animation.Animator;

public class CRAnimation {
    private final Animator mAnimator;

    public CRAnimation(Animator animator) {
        mAnimator = animator;
    }

    public void start() {
        mAnimator.start();
    }
}
