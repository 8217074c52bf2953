/*
 * Shows one magazine category in a MagzineBFragment, chosen by the "KEY_Type" intent extra
 * (default 1), and sets the top-bar title to match that category.
 */
package com.almelia.news

import android.view.View
import android.widget.TextView

import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.fragment.MagzineBFragment
import com.almelia.news.util.RxUtils

class VIPAllMagActivity : BaseActivity() {
    override fun setActivityContentView() {
        setContentView(R.layout.activity_vipallmag)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Always passes true, whatever argument comes in.
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        super.getViews()
        val mag = intent.getIntExtra("KEY_Type", 1)
        val fragment = MagzineBFragment().setMag(mag).setShow(2)
        // The fragment replaces whatever is in contentTwo.
        supportFragmentManager.beginTransaction().replace(R.id.contentTwo, fragment).commit()
        var title: String? = "看天下"
        // Values 1 to 4 choose a title; any other value keeps the starting title, which is the
        // same as for 1.
        when (mag) {
            1 -> {
                title = "看天下"
            }
            2 -> {
                title = "V课专区"
            }
            3 -> {
                title = "Vbook专区"
            }
            4 -> {
                title = "专栏"
            }
        }
        (findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<View>(R.id.title) as TextView?)?.setText(title)
        findViewById<View>(R.id.view_bottom)?.visibility = View.GONE
        // The back button closes the activity.
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back)) {
            finish()
        }
    }
}
