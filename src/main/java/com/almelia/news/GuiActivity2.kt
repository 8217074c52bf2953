/*
 * Shows a numbered guide overlay whose starting step comes from the "gui" intent extra, defaulting
 * to 1. setActivityContentView reveals the group for that step, sets the hole in the
 * MaskHollowView mask, and installs one click handler on that view. Each tap reads gui_step: step
 * 1 moves to 2 and step 3 moves to 4, while steps 2, 4 and 5 close the screen. Back presses are
 * swallowed.
 */
package com.almelia.news

import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.constraintlayout.widget.Group

import com.almelia.news.customview.MaskHollowView
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ViewUtils

class GuiActivity2 : BaseActivity() {

    /**
     * Current guide step; the click handler both reads and changes it, so it carries the state
     * between taps.
     */
    var gui_step: Int = 0

    override fun setActivityContentView() {
        setContentView(R.layout.activity_gui2)
        // Read after setContentView so that the views looked up below exist in the inflated
        // layout.
        gui_step = intent.getIntExtra("gui", 1)
        RxUtils.rxClick(findViewById<MaskHollowView>(R.id.gui_bg)) {
            // A step value outside 1 to 5 matches no branch, so taps do nothing and the screen
            // stays open.
            when (gui_step) {
                //第一步
                1 -> {
                    // Both step-one groups are hidden, because only one of them was shown,
                    // depending on the isPad result.
                    findViewById<Group>(R.id.pdf_gui_group1).visibility = View.GONE
                    findViewById<Group>(R.id.pdf_gui_group11).visibility = View.GONE
                    findViewById<Group>(R.id.pdf_gui_group2).visibility = View.VISIBLE
                    gui_step = 2
                }
                //第二步
                2 -> {
                    finish()
                }
                //第三步
                3 -> {
                    findViewById<Group>(R.id.pdf_gui_group3).visibility = View.GONE
                    findViewById<Group>(R.id.pdf_gui_group4).visibility = View.VISIBLE
                    gui_step = 4
                }
                //第四步
                4 -> {
                    finish()
                }
                //第五步
                5 -> {
                    finish()
                }
            }
        }

        if (gui_step == 1) {
            val isPad = isPad()
            if (isPad) {
                findViewById<Group>(R.id.pdf_gui_group11).visibility = View.VISIBLE
            } else {
                findViewById<Group>(R.id.pdf_gui_group1).visibility = View.VISIBLE
            }
            // Places the mask's hole at the top end corner; each size goes through getPx.
            findViewById<MaskHollowView>(R.id.gui_bg).update(
                tangentLeft = getPx(0.01f),
                tangentRight = getPx(0.01f),
                tangentTop = getPx(0.01f),
                radius = getPx(0.01f),
                holeAlign = Gravity.TOP or Gravity.END
            )
        }
        if (gui_step == 3) {
            findViewById<Group>(R.id.pdf_gui_group3).visibility = View.VISIBLE
            findViewById<MaskHollowView>(R.id.gui_bg).update(
                tangentLeft = getPx(0.01f),
                tangentRight = getPx(0.01f),
                tangentTop = getPx(0.01f),
                radius = getPx(0.01f),
                holeAlign = Gravity.TOP or Gravity.END
            )
        }

        if (gui_step == 5) {
            findViewById<Group>(R.id.pdf_gui_group5).visibility = View.VISIBLE
            findViewById<MaskHollowView>(R.id.gui_bg).update(
                tangentLeft = getPx(0.01f), // 目标小矩形左
                tangentRight = getPx(0.01f),
                tangentTop = getPx(0.01f),
                radius = getPx(0.01f),
                holeAlign = Gravity.TOP or Gravity.END
            )
        }
    }

    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.run {
            ViewUtils.setStatusBarTextColor(this@GuiActivity2, this, true)
        }
    }

    /**
     * Left empty so the base back behaviour never runs.
     */
    override fun onBackPressed() {
        //拦截返回事件
    }

    override fun fitSystemWindow() {
    }

    /**
     * Treats the argument as dp and returns pixels using the system display metrics; for example,
     * 0.01 at a density of 3 gives 0.03 px.
     */
    fun getPx(px: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            px,
            Resources.getSystem().displayMetrics
        )
    }
}
