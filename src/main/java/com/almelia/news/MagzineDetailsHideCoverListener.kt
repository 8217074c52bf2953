/*
 * Animator listener that, when the cover-hiding animation ends, hides the cover layout and calls
 * activity.startGui(). Start, repeat and cancel callbacks do nothing.
 */
package com.almelia.news

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 隐藏封面效果
 */
class MagzineDetailsHideCoverListener(
        private val activity: MagzineDetailsActivity
): Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator?) {
        val c = activity.findViewById<ConstraintLayout>(R.id.constraintLayout_cover)
        // If the lookup returns null, only startGui() runs.
        c?.visibility = View.GONE
        activity.startGui()
    }

    /**
     * Nothing happens here; under the Animator contract a cancel is followed by onAnimationEnd,
     * which does the hiding.
     */
    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
