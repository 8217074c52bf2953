/*
 * Shows a one-time, full-screen guide overlay whose content is chosen by the "KEY_Type" intent
 * extra. getData picks one of four setup methods, and each one reveals its own layout block, sizes
 * a status-bar spacer and wires its buttons. Every guide ends in dismiss, which records the type
 * as seen in the multi-process MMKV store "gui" and then closes with a fade. Back presses are
 * swallowed, so a guide's own button is the only way out.
 */
package com.almelia.news

import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.mmkv.MMKV
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ViewUtils

class GuiActivity : BaseActivity() {

    /**
     * Holds the extra read in getData; dismiss later uses it as the key it saves, so it must be
     * set before any button is clicked.
     */
    var type: String? = null

    override fun setActivityContentView() {
        setContentView(R.layout.activity_gui)
    }

    /**
     * Ignores both colour arguments: it makes the status bar translucent so the overlay reaches
     * the top edge, then sets the status bar text colour through ViewUtils.
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window?.run {
            ViewUtils.setStatusBarTextColor(this@GuiActivity, this, true)
        }
    }

    /**
     * Left empty on purpose so the base back behaviour never runs.
     */
    override fun onBackPressed() {
        //拦截返回事件
    }

    override fun getData() {
        try {
            type = intent?.getStringExtra("KEY_Type")
            // An unmatched or missing type shows no guide block, and the activity stays open with
            // only the click blocker below.
            if (type == "Gui_article_3.0.0") {
                setArticle()
            } else if (type == "Gui_main_3.0.0") {
                setMainMag()
            } else if (type == "Gui_mine_3.0.0") {
                setGuiMine()
            } else if (type == "Gui_webvideo_3.0.0") {
                setWebVideo()
            }
            // 仅拦截点击
            RxUtils.rxClick(findViewById<RelativeLayout>(R.id.framelayout)) {

            }
        } catch (e: Exception) {

        }
    }

    private fun setWebVideo() {
        findViewById<View>(R.id.view_statusbar)?.let {
            val lp = it.layoutParams
            // The spacer is the status bar height minus dp_5; for example, a 72 px status bar and
            // a dp_5 of 15 px give 57 px.
            lp?.height = PhoneManager.getStatusBarHeight(this) - resources.getDimension(R.dimen.dp_5).toInt()
            it.layoutParams = lp

        }
        findViewById<ConstraintLayout>(R.id.webvideo_cl).visibility = View.VISIBLE
        // First tap switches from step one (image, favourite label, next button) to step two
        // (image, download label, enter button).
        RxUtils.rxClick(findViewById<TextView>(R.id.webvideo_next)) {
            findViewById<TextView>(R.id.webvideo_next)?.visibility = View.GONE
            findViewById<SkinImageView>(R.id.webvideo_01)?.visibility = View.GONE
            findViewById<SkinTextView>(R.id.tv_favorite)?.visibility = View.GONE
            findViewById<TextView>(R.id.webvideo_enter)?.visibility = View.VISIBLE
            findViewById<SkinTextView>(R.id.tv_download)?.visibility = View.VISIBLE
            findViewById<SkinImageView>(R.id.webvideo_02)?.visibility = View.VISIBLE
        }
        RxUtils.rxClick(findViewById<TextView>(R.id.webvideo_enter)) {
            dismiss()
        }
    }


    private fun setMainMag() {
        findViewById<ConstraintLayout>(R.id.main_cl)?.visibility = View.VISIBLE
        findViewById<View>(R.id.view_statusbar)?.let {
            val lp = it.layoutParams
            lp?.height = PhoneManager.getStatusBarHeight(this)
            it.layoutParams = lp
        }
        // Swaps the VIP hint for the bookshelf hint; the main_click button revealed here is the
        // one that dismisses.
        RxUtils.rxClick(findViewById<TextView>(R.id.main_next)) {
            findViewById<RelativeLayout?>(R.id.main_vip_icon)?.visibility = View.GONE
            findViewById<SkinImageView?>(R.id.main_vip_img)?.visibility = View.GONE
            findViewById<TextView?>(R.id.main_next)?.visibility = View.GONE
            findViewById<RelativeLayout?>(R.id.main_bookShelf_icon)?.visibility = View.VISIBLE
            findViewById<SkinImageView?>(R.id.main_bookShelf_img)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.main_click)?.visibility = View.VISIBLE
        }
        RxUtils.rxClick(findViewById<TextView>(R.id.main_click)) {
            dismiss()
        }
    }

    private fun setArticle() {
        findViewById<View>(R.id.view_statusbar)?.let {
            val lp = it.layoutParams
            lp?.height = PhoneManager.getStatusBarHeight(this) - 0
            it.layoutParams = lp
        }
        findViewById<ConstraintLayout?>(R.id.gui_img_cl)?.visibility = View.VISIBLE
        RxUtils.rxClick(findViewById<TextView?>(R.id.gui_img_click)) {
            dismiss()
        }
    }

    //我的页
    private fun setGuiMine() {
        findViewById<ConstraintLayout?>(R.id.gui_mine)?.visibility = View.VISIBLE
        findViewById<View>(R.id.view_statusbar_mine)?.let {
            val lp = it.layoutParams
            lp?.height = PhoneManager.getStatusBarHeight(this)
            it.layoutParams = lp
        }
        findViewById<TextView?>(R.id.tv_sub)?.text = intent?.getStringExtra("sub")
        findViewById<TextView?>(R.id.tv_subtime)?.text = intent?.getStringExtra("subtime")

        // INVISIBLE, not GONE, keeps this label's space in the layout; its text is also replaced
        // with spaces.
        if (intent?.getBooleanExtra("waitPayOrder", false) == true) {
            findViewById<TextView?>(R.id.tv_waitPayOrder)?.visibility = View.INVISIBLE
            findViewById<TextView?>(R.id.tv_waitPayOrder)?.text = "   "
        }
        RxUtils.rxClick(findViewById<TextView>(R.id.gui_mine_enter)) {
            dismiss()
        }
    }

    private fun dismiss() {
        // Stores true under the current type so other code can skip this guide next time; the
        // write happens before finish.
        MMKV.mmkvWithID("gui", MMKV.MULTI_PROCESS_MODE).putBoolean(type, true)
        finish()
    }

    override fun fitSystemWindow() {
    }

    override fun finish() {
        // Runs on every finish, including dismiss, so the screen always closes with the fade pair.
        super.finish()
        overridePendingTransition(R.anim.alpha_0to1, R.anim.alpha_1to0)
    }

    override fun reloadData() {

    }
}
