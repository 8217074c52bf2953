/*
 * Shows one image, loaded from the "ImgURL" intent extra, under a top bar titled for how growth
 * value is earned; the back button closes the screen.
 */
package com.almelia.news

import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.util.RxUtils

import kotlinx.android.synthetic.main.activity_photo1.*

class PhotoActivity1 : BaseActivity() {
    override fun setActivityContentView() {
        setContentView(R.layout.activity_photo1)
    }

    // Always requests the changed status bar text color, whatever value is passed in.
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        super.getViews()
        top_bar?.findViewById<TextView>(R.id.title)?.text = "成长值获取方式"
        RxUtils.rxClick(back) {
            finish()
        }
        var url: String = intent.getStringExtra("ImgURL")
        ImageLoader.getInstance().displayImage(url, imgview)
    }
}
