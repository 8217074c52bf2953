/*
 * Hosts a two-tab screen: one tab holds a collection list and the other a liked-article list, and
 * each tab's fragment also serves as a BookShelfCallBack. getViews builds both fragments, stores
 * them as callbacks in tab order, and wires up the pager and the tab strip. Page changes update
 * mPosition, and mPosition decides whether the search icon shows. The help button, or a
 * RefreshEvent tagged 100039, toggles edit mode on every callback and then relabels the button,
 * while tag 100035 only relabels it. The event bus is registered in getViews and unregistered in
 * onDestroy.
 */
package com.almelia.news

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.fragment.BookShelfCollectionFragment
import com.almelia.news.fragment.LikeArticleFragment
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.RxUtils

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookShelfCollectionActivity : BaseActivity() {
    /**
     * Entry order matches pager page order, since each fragment is added to both lists in turn,
     * and setHelpBtn depends on this when it reads get(mPosition).
     */
    var bookShelfCallBacks: ArrayList<BookShelfCallBack>? = null
    override fun setActivityContentView() {
        setContentView(R.layout.activity_bookshelfcollection)
    }

    /**
     * The argument is ignored, so true is always passed up.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        super.getViews()
        // Each lookup uses safe calls, so a view missing from the layout is silently skipped.
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text="收藏/赞"
        findViewById<View>(R.id.view_bottom)?.visibility=View.GONE
        // This registration is paired with unregisterEventBus in onDestroy.
        registerEventBus()
        var fragmentList = ArrayList<Fragment>()
        bookShelfCallBacks=ArrayList<BookShelfCallBack>()
        val mBookShelfCollectionFragment=BookShelfCollectionFragment()
        fragmentList.add(mBookShelfCollectionFragment)
        bookShelfCallBacks?.add(mBookShelfCollectionFragment)
        val mLikeArticleFragment= LikeArticleFragment()
        fragmentList.add(mLikeArticleFragment)
        bookShelfCallBacks?.add(mLikeArticleFragment)

        // Page 0 is the collection fragment and page 1 is the like fragment, matching the titles
        // in setTabItem.
        findViewById<ViewPagerFixed>(R.id.viewpager)?.adapter =
            PagerAdapter(supportFragmentManager, fragmentList)
        findViewById<ViewPagerFixed>(R.id.viewpager)?.addOnPageChangeListener(object :
            androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            // Only selection is handled; the scroll callbacks are left empty.
            override fun onPageSelected(position: Int) {
                mPosition = position
                setSearch()

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
        setTabItem()
    }

    /**
     * Starts at 0 to match the pager's first page, so setSearch and setHelpBtn begin on the
     * collection tab.
     */
    var mPosition = 0
    private fun setSearch() {
        // The search icon is shown only on the first tab, and any other position hides it.
        if (mPosition == 0) {
            findViewById<SkinImageView>(R.id.img_search)?.visibility = View.VISIBLE

        } else {
            findViewById<SkinImageView>(R.id.img_search)?.visibility = View.GONE

        }
    }

    //message收发
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {

        // A null event gives a null tag, so no branch runs.
        when (data?.tag) {
            100035 -> setHelpBtn()
            100039 -> clickHelp()

        }


    }


    /**
     * Unregistering before super stops events from reaching a destroyed activity.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun bindListener() {
        super.bindListener()
        var view = findViewById<SkinTopBarView>(R.id.top_bar)
        RxUtils.rxClick(view?.findViewById<SkinImageView>(R.id.back)) {
            finish()
        }
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_help)) {
            clickHelp()
        }
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_search)) {
            ActUtil.startSearchCollectionAct(mActivity)
        }
    }

    /**
     * Every fragment is toggled, not just the visible one, so both tabs switch mode together; the
     * label then follows the current tab.
     */
    private fun clickHelp() {
        val callBacks = bookShelfCallBacks
        if (callBacks != null) {
            for (item in callBacks) {
                item.changeEdit()
            }
        }
        setHelpBtn()
    }

    /**
     * For example, on tab 1 with the like fragment reporting edit state 1, the label becomes "取消";
     * any other state, or a null list, gives "编辑". Both branches refresh the search icon and leave
     * the button visible and fully opaque. Any exception is caught and leaves the views as they
     * were.
     */
    fun setHelpBtn() {
        try {
            if (bookShelfCallBacks?.get(mPosition)?.getEditState() == 1) {
                setSearch()
                //编辑状态
                findViewById<TextView>(R.id.tv_help)?.text = "取消"
                findViewById<TextView>(R.id.tv_help)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_help)?.alpha = 1f

            } else {
                //预览状态
                setSearch()
                findViewById<TextView>(R.id.tv_help)?.text = "编辑"
                findViewById<TextView>(R.id.tv_help)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_help)?.alpha = 1f

            }
        } catch (e: Exception) {
        }
    }

    private fun setTabItem() {
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {

                // Must equal the number of fragments given to the pager.
                return 2
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = TabTitleView(context)

                when (index) {
                    0 -> simplePagerTitleView.text = "收藏"
                    1 -> simplePagerTitleView.text = "赞"
                }
                simplePagerTitleView.textSize = 15f
                simplePagerTitleView.setOnClickListener {
                    // A tap on a title moves the pager, and the binding in setTabItem then moves
                    // the indicator.
                    findViewById<ViewPagerFixed>(R.id.viewpager)?.currentItem = index

                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                indicator.mode = 2
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)

                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)

                // The line's leading edge speeds up while the trailing edge slows down with factor
                // 2, so it stretches and then contracts between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }

        }


        findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator

        // Forwards the pager's scroll and selection to the indicator, so swipes also move the
        // underline.
        ViewPagerHelper.bind(findViewById<SkinMagicIndicator>(R.id.magic_indicator), findViewById<ViewPagerFixed>(R.id.viewpager))
    }

}
