/*
 * Shows a cycling banner of ads that advances itself on a timer and wraps endlessly in both
 * directions. Callers set the listener first, since image loading goes through it while pages are
 * built, then pass the ads and a dot indicator to setImageResource, and start or stop the timer
 * with startImageCycle and pushImageCycle. The ad list is repeated into mDatas, each entry gets
 * its own inflated page in mImageViews, and the inner adapter maps any pager position onto those
 * pages by modulo. One handler drives auto-advance, which pauses while a finger is on the pager
 * and resumes on release; ondestory clears it.
 */
package com.prirorio.storyship.utils.imagecycle

import android.content.Context
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.almelia.news.R
import com.almelia.news.customview.skin.SkinCircleNavigator
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.model.Ad
import com.almelia.news.util.RxUtils
import com.almelia.news.util.imagecycle.CycleViewPager
import com.almelia.news.util.transformer.DefaultPageTransformer

import net.lucode.hackware.magicindicator.ViewPagerHelper

import skin.support.widget.SkinCompatLinearLayout

class ShipImageCycleViewNew : SkinCompatLinearLayout {
    var mBannerPager: CycleViewPager? = null
    private var rl_viewPager: RelativeLayout? = null
    private var mImageViews: MutableList<View>? = null
    /**
     * The ads repeated end to end until more than five entries exist; page views and click indexes
     * are built from this list, not from the caller's list.
     */
    private var mDatas: ArrayList<Ad>? = null
    private var mImageIndex: Int = 0
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view; every auto-advance step is posted here.
     */
    private var handler_auto_next: Handler? = null
    /**
     * Milliseconds between automatic advances, 8000 by default; it is read each time a step is
     * posted, so a change applies from the next step.
     */
    var DelayedTime = 8 * 1000L
    /**
     * True while auto-advance is running; setCurrentItem stops rescheduling itself once this turns
     * false.
     */
    var isActiveToUser: Boolean = false
    private var imageCycleViewListener: ImageCycleViewListener? = null
    private var mAdvAdapter: ImageCycleAdapter? = null
    private var mScale: Float = 0.toFloat()
    private var magicIndicator: SkinMagicIndicator? = null
    /**
     * Number of distinct ads passed to setImageResource; the adapter reads it to choose between a
     * fixed count and an endless one.
     */
    private var size: Int = 0

    constructor(context: Context) : super(context) {
        initView(context)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        handler_auto_next = Handler()
        // 缩放系数
        mScale = context.resources.displayMetrics.density

        LayoutInflater.from(context).inflate(R.layout.view_banner_content_new, this)
        mBannerPager = findViewById<View>(R.id.pager_banner) as CycleViewPager
        rl_viewPager = findViewById<View>(R.id.rl_viewPager) as RelativeLayout

        // Keeps two pages on each side of the current one attached, so up to five pages are live
        // at once.
        mBannerPager?.setOffscreenPageLimit(2)

        changeStatus()
        mBannerPager?.addOnPageChangeListener(ViewPagerChangeListener())

        // Pauses auto-advance while the user touches or drags, and restarts it on release or
        // cancel; returning false lets the pager still handle the gesture.
        mBannerPager?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                if (isActiveToUser)
                    stopScroll()
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (!isActiveToUser)
                    startScroll()
            }
            false
        }

        mAdvAdapter = ImageCycleAdapter()
    }

    val viewPager: CycleViewPager? get() {
        return mBannerPager
    }

    private fun changeStatus() {
        mBannerPager?.setPageTransformer(true, DefaultPageTransformer())

    }


    /**
     * Builds one page per repeated ad and opens at a multiple of the ad count. Example: 3 ads
     * repeat to 6 entries and selectPosition 0 opens position 300; 300 mod 6 is 0, the first ad.
     * With 2 ads repeated to 6, position 200 maps to view 2, which again holds the first ad.
     */
    fun setImageResources(dates: List<Ad>, selectPosition: Int) {
        // No pages are built for an empty list; the adapter is only notified to refresh.
        if (dates.isEmpty()) {
            mAdvAdapter?.notifyDataSetChanged()
            return
        }

        mImageViews = mutableListOf()
        val size = dates.size

        mDatas = arrayListOf()
        // repeat the data until there are more than five pages for the endless cycle
        while ((mDatas?.size ?: 0) <= 5) {
            mDatas?.addAll(dates)
        }

        for (info in mDatas!!) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_cycleview, null)

            val iv_pic = view.findViewById<ImageView>(R.id.iv_pic)
            view?.findViewById<TextView>(R.id.tv_tag)?.text = info.tagName
            if (!TextUtils.isEmpty(info?.tagName) && !TextUtils.isEmpty(info.tagName?.trim())) {
                view?.findViewById<TextView>(R.id.tv_tag)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.tv_tag)?.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(info?.title) && !TextUtils.isEmpty(info.title?.trim())) {
                view?.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_title)?.text = info?.title
            } else {
                view?.findViewById<TextView>(R.id.tv_title)?.visibility = View.GONE
            }

            iv_pic.setTag(R.id.tag_first, info)
            //设置图片点击事件
            RxUtils.rxClick(iv_pic) { _ ->
                imageCycleViewListener?.onImageClick(info, mImageIndex)
            }

            //设置图片加载方式
            if (imageCycleViewListener != null) {
                imageCycleViewListener?.displayImage(info, iv_pic)
            }

            mImageViews?.add(view)

        }

        mBannerPager?.adapter = mAdvAdapter
        var circleNavigator = SkinCircleNavigator(context)
        circleNavigator.isNeedGray = true
        // The dots count distinct ads rather than repeated pages, and bindCycle is given the same
        // count.
        circleNavigator.setCircleCount(size)
        circleNavigator.setCircleColor(0xffea4c44.toInt())//圆标颜色
        circleNavigator.applySkin()
        magicIndicator?.setNavigator(circleNavigator)

        ViewPagerHelper.bindCycle(magicIndicator, mBannerPager, size)

        // A non-zero selectPosition is used as a raw pager position, not as an ad index.
        mBannerPager?.setCurrentItem(if (selectPosition == 0) size * 100 else selectPosition, false)
    }


    fun setImageResource(
        ads: List<Ad>,
        selectPosition: Int,
        magicIndicator: SkinMagicIndicator?
    ) {
        this.magicIndicator = magicIndicator
        size = ads.size
        // One ad or none hides the dots; the adapter then reports that same count instead of an
        // endless one.
        if (size <= 1) {
            magicIndicator?.visibility = View.GONE
        } else {
            magicIndicator?.visibility = View.VISIBLE
        }
        this.setImageResources(ads, selectPosition)
    }

    /**
     * 开始轮播
     */
    fun startImageCycle() {
        startScroll()
    }

    /**
     * 停止轮播
     */
    fun pushImageCycle() {
        stopScroll()
    }

    private inner class ImageCycleAdapter : PagerAdapter() {

        /**
         * 获取当前界面数
         */
        override fun getCount(): Int {
            // More than one ad gives Integer.MAX_VALUE pages so the user can keep swiping; one ad
            // gives a single page and zero gives none.
            return if (size <= 1) size else Integer.MAX_VALUE
        }

        /**
         * 判断是否由对象生成视图
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {

            // Each page object is the view itself, as instantiateItem returns it.
            return view === `object`
        }

        /**
         * Views are left in the container here; instantiateItem detaches them again when they are
         * reused.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        }

        override fun finishUpdate(container: View) {

        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var position = position

            // Wraps any position onto the built views: position 307 with 6 views gives view 1. The
            // negative branch brings a negative remainder back into range.
            position %= mImageViews!!.size
            if (position < 0) {
                position += mImageViews!!.size
            }

            val view = mImageViews!![position]

            // Because destroyItem leaves views attached, a returning view may still have a parent,
            // and adding a child that already has one throws; detaching it first prevents that.
            val vp = view.parent
            if (vp != null) {
                val parent = vp as ViewGroup
                parent.removeView(view)
            }
            container.addView(view)
            return view
        }

        override fun getItemPosition(`object`: Any): Int {

            // Makes the pager drop and re-instantiate every page on notifyDataSetChanged, so
            // rebuilt views in mImageViews are shown.
            return POSITION_NONE
        }

        override fun restoreState(arg0: Parcelable?, arg1: ClassLoader?) {

        }

        override fun saveState(): Parcelable? {

            return null
        }

        override fun startUpdate(container: View) {

        }
    }

    /**
     * Clears every pending step on the handler, which ends the auto-advance chain.
     */
    private fun stopScroll() {
        try {
            isActiveToUser = false
            handler_auto_next?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    private fun startScroll() {
        try {
            isActiveToUser = true
            // Dropping pending posts first keeps a single chain running when startScroll is called
            // repeatedly.
            handler_auto_next?.removeCallbacksAndMessages(null)
            handler_auto_next?.postDelayed({ setCurrentItem() }, DelayedTime)
        } catch (e: Exception) {
        }
    }

    /**
     * Moves one page forward with animation and reposts itself, forming the timer loop; the loop
     * ends once the flag is cleared or there is at most one data entry.
     */
    fun setCurrentItem() {
        if (isActiveToUser && mDatas != null && mDatas!!.size > 1) {
            mBannerPager?.currentItem?.plus(1)?.let { mBannerPager?.setCurrentItem(it, true) }
            handler_auto_next?.postDelayed({ setCurrentItem() }, DelayedTime)
        }
    }

    inner class ViewPagerChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {
            if (mDatas == null || mDatas?.size == 0) {
                return
            }
            // Index into the repeated mDatas list, not into the caller's ads: with 3 ads repeated
            // to 6, position 304 gives 4, which holds the second ad.
            mImageIndex = position % (mDatas?.size ?: 1)

            if (imageCycleViewListener != null) {
                imageCycleViewListener?.onPageScrolledListener(position)
            }
        }

        override fun onPageScrollStateChanged(arg0: Int) {
            if (mBannerPager != null) {
                val parent = mBannerPager?.parent
                // Asks the enclosing views not to intercept touch events whenever the scroll state
                // changes, so the swipe stays with the banner.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }

        override fun onPageScrolled(position: Int, arg1: Float, arg2: Int) {
        }
    }

    /**
     * 轮播控件的监听事件
     */

    fun setImageCycleViewListener(imageCycleViewListener: ImageCycleViewListener) {
        this.imageCycleViewListener = imageCycleViewListener
    }

    /**
     * After this the handler reference is null, so later start or advance calls post nothing.
     */
    fun ondestory() {
        handler_auto_next?.removeCallbacksAndMessages(null)
        handler_auto_next = null
    }

    /**
     * Callbacks for image loading, taps and page changes; displayImage is called while pages are
     * built, once per repeated entry.
     */
    interface ImageCycleViewListener {

        /**
         * 加载图片资源
         *
         * @param info
         * @param imageView
         */
        fun displayImage(info: Ad?, imageView: ImageView)

        /**

         * 单击图片事件

         *
         * @param info
         * @param postion
         */
        fun onImageClick(info: Ad?, postion: Int)

        /**
         * Receives the raw pager position from onPageSelected, not the wrapped index.
         */
        fun onPageScrolledListener(selectPosition: Int)
    }
}
