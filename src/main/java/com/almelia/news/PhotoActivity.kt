/*
 * Shows a set of images full screen in a swipeable pager and, for some unpaid articles, stops the
 * reader after the second image. getData reads the image URL list, the tapped URL and an optional
 * article from the intent. It trims a processing suffix from every URL so the tapped one can be
 * found in the list, builds the pager, installs the paging gate and jumps to the tapped image.
 * addOnPageChangeListener decides from data whether the gate applies; once a later page is
 * selected, the gate sends the reader back to index 1 and on to purchase or subscription. Tapping
 * any image closes the screen.
 */
package com.almelia.news

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.customview.photoview.PhotoViewAttacher
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.UserUtil

import kotlinx.android.synthetic.main.activity_photo.*
import kotlinx.android.synthetic.main.view_photo.view.*

class PhotoActivity : BaseActivity(), View.OnClickListener {

    // The page the gate sends the pager back to; it is set to 1 whenever the gate fires.
    private var postion: Int = 0

    override fun setActivityContentView() {
        setContentView(R.layout.activity_photo)
    }

    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        super.changeStatusBarColor(R.color.black, Color.BLACK)
    }

    override fun reloadData() {

    }

    override fun getData() {

        var url = intent.getStringExtra("url") ?: ""
        // Without a non-empty list there is nothing to show, so the screen closes at once.
        val urlList = intent.getStringArrayExtra("data")
        data = intent.getSerializableExtra(
            "article"
        ) as Mag_column_detail.ColumnListBean.ArticlesBean?

        if (urlList == null || urlList.size == 0) {
            finish()
        } else {
            try {
                if (!TextUtils.isEmpty(url)) {
                    // Cuts from the last "?x-oss-process" onward, so "a.jpg?x-oss-process=x"
                    // becomes "a.jpg". The list gets the same cut so both sides compare equal. Any
                    // exception here is swallowed and leaves the remaining URLs as they were.
                    val indexoftt = url.lastIndexOf("?x-oss-process")
                    if (indexoftt >= 0) {
                        url = url.substring(0, indexoftt)
                    }
                }

                for (i in 0..urlList.size - 1) {
                    val indexoftt = urlList[i].lastIndexOf("?x-oss-process")
                    if (indexoftt >= 0) {
                        urlList[i] = urlList[i].substring(0, indexoftt)
                    }
                }
            } catch (e: Exception) {

            }

            // Each page is its own inflated view, which is also the key object; that is why
            // isViewFromObject uses an identity check and destroyItem casts the object back to a
            // View.
            viewpager?.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return urlList.size
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun instantiateItem(container: ViewGroup, position: Int): View {
                    val inflate: View? = LayoutInflater.from(this@PhotoActivity).inflate(
                        R.layout.view_photo,
                        container, false
                    )
                    // The placeholder shows until the load finishes. An empty URL keeps only the
                    // placeholder and never has zoom turned on here.
                    inflate?.photoView?.setImageDrawable(
                        resources.getDrawable(
                            R.drawable
                                .item_default
                        )
                    )
                    if (!TextUtils.isEmpty(
                            (urlList[position])
                        )
                    ) {
                        ImageLoader.getInstance().displayImage(
                            urlList[position],
                            inflate?.photoView,
                            NewsApplication.unImageOnLoadingOptions
                        )
                        inflate?.photoView?.setZoomable(true)
                    }
                    inflate?.photoView?.setOnViewTapListener(object : PhotoViewAttacher.OnViewTapListener {
                        override fun onViewTap(view: View, x: Float, y: Float) {
                            finish()
                        }

                    })

                    container.addView(inflate)
                    return inflate!!
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }
            }
            // Clearing first stops a listener left from an earlier call from firing a second time.
            viewpager?.clearOnPageChangeListeners()

            addOnPageChangeListener()

            // indexOf gives -1 when the trimmed start URL is not in the list, and an empty start
            // URL is never looked up; both cases open the first image.
            var index = 0

            if (!TextUtils.isEmpty(url)) {
                index = urlList.indexOf(url)
            }

            if (index < 0) {
                index = 0
            }
            // Switches without animation. Because the gate is installed first, opening straight at
            // index 2 or later of a gated article triggers it immediately.
            viewpager?.setCurrentItem(index, false)


        }
        RxUtils.rxClick(back) {
            finish()
        }

    }

    // The article the images belong to, read from the "article" extra; when it is null, the gate
    // is never installed.
    var data: Mag_column_detail.ColumnListBean.ArticlesBean? = null

    /**
     * 设置pagerChange
     *
     *
     * 当付费未购买所有的杂志篇章和文章，阅读到第二页开始
     */
    private fun addOnPageChangeListener() {
        // Installs the gate only when data and its mag exist, isBuyArticle is 0 and isfree is 0 or
        // 1. For example, isfree 1 with isBuyArticle 0 passes both checks, while isfree 2 or
        // isBuyArticle 1 returns here.
        if (data == null || data?.mag == null || !(data!!.mag.isfree == 0 && data!!.isBuyArticle == 0)) {
            if (data == null || data?.mag == null || data!!.mag.isfree != 1 || data!!.isBuyArticle != 0) {
                return
            }
        }
        viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Index 1 is the last free page, so selecting index 2 or later snaps back to it
                // before leaving.
                if (position > 1) {
                    postion = 1
                    viewpager?.setCurrentItem(postion, false)
                    var buy_and_subscription = false
                    val article = data
                    val mag = article?.mag
                    // An unbought article in a magazine with isfree 0 opens the magazine purchase
                    // screen. Otherwise (the isfree 1 case), the reader must be logged in to reach
                    // subscriptions.
                    if (article != null && mag != null && mag.isfree == 0 && article.isBuyArticle == 0) {
                        ActUtil.startBuyMagzineAct(
                            this@PhotoActivity,
                            mag,
                            null,
                            null
                        )
                        buy_and_subscription = true
                    }
                    if (!buy_and_subscription) {
                        if (!UserUtil.isLogin(true, this@PhotoActivity)) {
                            // When login is required, the screen stays open at index 1 rather than
                            // finishing.
                            return
                        }
                        ActUtil.startSubscriptionHomeAct(this@PhotoActivity)
                    }
                    finish()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

        })
    }

    override fun bindListener() {

    }

    override fun getViews() {

    }

    override fun onClick(v: View?) {

    }


}
