/*
 * Runs the bookshelf screen: a pager of two or three child pages (an optional PDF page, the shelf
 * and the purchased list) with a tab bar above it and one button that switches the shown page in
 * and out of edit mode. getViews builds the pages and keeps those implementing BookShelfCallBack
 * in bookShelfCallbacks. It binds the tabs and registers for EventBus, which onDestroy undoes.
 * Selecting a page stores its index in mPosition and calls setHelpBtn, which reads that page's
 * edit state and data size to set the button and call setEditState. setEditState locks paging,
 * shows the mask, disables the other tabs and posts RefreshEvent 100034.
 */
package com.almelia.news.fragment

import android.content.Context
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.R
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.NoScrollViewPager
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.BookShelfPDFCacheUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookShelfFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf {

    /**
     * Filled in page order by getViews and read with the page index mPosition by clickHelp and
     * setHelpBtn.
     */
    var bookShelfCallbacks: ArrayList<BookShelfCallBack>? = null
    /**
     * Tab views keyed by tab index, put in by getTitleView so setTabEditState can enable or
     * disable them.
     */
    var tabs: SparseArray<TabTitleView>? = null
    /**
     * Index of the selected page, set in onPageSelected; it picks the callback to query and the
     * tab that stays clickable in edit mode.
     */
    var mPosition: Int = 0
    /**
     * Becomes true on the first getData that runs while the fragment is visible, so showGui runs
     * at most once.
     */
    private var isNoFirst: Boolean = false

    override fun getCache(): Any? {
        return null
    }

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_bookshelf_layout, null)
    }

    override fun getViews(rootView: View?) {
        super.getViews(rootView)
        // The status bar spacer is resized to the real status bar height so the content starts
        // below it.
        val mStatusBarView = mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams
        mStatusBarView?.height = PhoneManager.getStatusBarHeight(context)
        mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams = mStatusBarView
        bookShelfCallbacks = ArrayList()
        val fragments = ArrayList<Fragment>()

        // The PDF page is added when GlobleData.isShowPDF is non-zero or the cache from
        // loadCache(mActivity, 1) holds magazines. getTitleView tests the same condition to pick
        // titles, so the two must stay in step. Example: isShowPDF 0 and an empty cache give two
        // pages titled 书架 and 已购.
        if (
                GlobleData.isShowPDF != 0 ||
                BookShelfPDFCacheUtil.loadCache(mActivity, 1) != null && BookShelfPDFCacheUtil.loadCache(mActivity, 1).magList.size != 0) {
            fragments.add(PDFBookShelfFragment())
        }
        fragments.add(BookShelfMineFragment())
        fragments.add(PurchasedMagFragment())

        //设置接口对象，等待触发
        if (fragments.size > 0) {
            // Only pages implementing BookShelfCallBack are kept, in the same order as the pages.
            for (f in fragments) {
                if (f is BookShelfCallBack) {
                    bookShelfCallbacks?.add(f)
                }
            }
        }
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.adapter = PagerAdapter(childFragmentManager, fragments)
        // With at most three pages, a limit of 2 keeps every page alive while the user switches
        // tabs.
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.offscreenPageLimit = 2

        // Must run after the adapter is set, because the navigator's getCount reads the adapter's
        // count.
        setTabItem()
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mPosition = position

                setHelpBtn()
            }

        })
        // Swiping is allowed until setEditState(true) locks it.
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setNoScroll(false)
        // Starts on the 书架 page, which is second to last whether or not the PDF page is present.
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.currentItem = fragments.size - 2

        // Paired with unregisterEventBus in onDestroy, so onEventMain only receives events while
        // the fragment exists.
        registerEventBus()

    }


    override fun getData() {
        super.getData()
        // showGui runs only on the first call that finds the fragment visible; later calls skip
        // it.
        if(isVisible&&!isNoFirst){
            isNoFirst = true
            showGui()
        }
        // Runs on every getData, so a pending request to open a given page is applied each time
        // data loads.
        setOpenPurchased()

    }

    fun showGui(){

    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun bindListener() {
        super.bindListener()
        // Clicks are delivered to onViewClick. tab_mask has no branch there, so clicking it
        // triggers no action in this class.
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tv_help), this)
        RxUtils.rxClick(mMainView?.findViewById<View>(R.id.tab_mask), this)
        RxUtils.rxClick(mMainView?.findViewById<View>(R.id.ll_bookshelf_search), this)

    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.ll_bookshelf_search -> {
                //搜索
                ActUtil.startSearchCollectionAct(mActivity)
            }

            R.id.tv_help -> {
                //帮助
                clickHelp()
                MobclickAgentUtils.mobclick_bookshelf_edit(context)

            }
        }

    }

    private fun clickHelp() {
        // Edit mode is toggled only when the current page reports a non-zero data size. For
        // example, an empty shelf with getDataSize 0 leaves the state unchanged. setHelpBtn then
        // redraws the button from the page's new state.
        if (bookShelfCallbacks?.get(mPosition) == null || (bookShelfCallbacks?.get(mPosition)?.getDataSize() != 0)) {
            bookShelfCallbacks?.get(mPosition)?.changeEdit()
            setHelpBtn()
        }
    }

    /**
     * 设置是否进入编辑状态
     */
    fun setEditState(isEdit: Boolean) {
        // Both branches do the same three steps with opposite values: tab clickability, mask
        // visibility and the paging lock.
        if (isEdit) {//进入编辑状态
            setTabEditState(isEdit)
            mMainView?.findViewById<View>(R.id.tab_mask)?.visibility = View.VISIBLE
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setNoScroll(true)
            // Tag 100034 with true or false tells other subscribers that edit mode was entered or
            // left.
            EventBus.getDefault().post(RefreshEvent(100034, true))
        } else {//退出编辑状态
            setTabEditState(isEdit)
            mMainView?.findViewById<View>(R.id.tab_mask)?.visibility = View.GONE
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setNoScroll(false)
            EventBus.getDefault().post(RefreshEvent(100034, false))
        }
    }

    private fun setTabEditState(edit: Boolean) {
        // Loops over the callback count and disables every tab except the current one while
        // editing. Example: with mPosition 1 and three tabs, tabs 0 and 2 become unclickable until
        // edit mode ends.
        if (tabs == null) return
        if (tabs!!.size()>0&&bookShelfCallbacks!=null) {
            if (bookShelfCallbacks!!.size>0) {
                for (i in 0 until bookShelfCallbacks!!.size){
                    if(i!=mPosition)tabs?.get(i)?.setCanClick(!edit)
                }
            }
        }

    }

    /**
     * 设置帮助按钮状态
     */
    fun setHelpBtn() {
        // Positions 0 and 1 get the same treatment: getEditState 1 shows 取消 at full opacity and
        // enters edit mode. Otherwise the button shows 管理, dimmed to 0.5 when the page has no
        // data, and edit mode is left. Any exception thrown here is caught and ignored.
        try {
            when (mPosition) {
                0 -> {
                    mMainView?.findViewById<TextView>(R.id.tv_help)?.visibility = View.VISIBLE
                    if (bookShelfCallbacks?.get(mPosition) != null && bookShelfCallbacks?.get(mPosition)?.getEditState() == 1) {//编辑状态
                        mMainView?.findViewById<TextView>(R.id.tv_help)?.text = "取消"
                        mMainView?.findViewById<TextView>(R.id.tv_help)?.alpha = 1f
                        setEditState(true)

                    } else {
                        mMainView?.findViewById<TextView>(R.id.tv_help)?.text = "管理"
                        if (bookShelfCallbacks?.get(mPosition) != null && bookShelfCallbacks?.get(mPosition)?.getDataSize() == 0) {//非编辑状态
                            mMainView?.findViewById<TextView>(R.id.tv_help)?.alpha = .5f
                            setEditState(false)

                        } else {
                            mMainView?.findViewById<TextView>(R.id.tv_help)?.alpha = 1f
                            setEditState(false)

                        }

                    }
                }
                1 -> {
                    mMainView?.findViewById<TextView>(R.id.tv_help)?.visibility = View.VISIBLE
                    if (bookShelfCallbacks?.get(mPosition) != null && bookShelfCallbacks?.get(mPosition)?.getEditState() == 1) {//编辑状态
                        mMainView?.findViewById<TextView>(R.id.tv_help)?.text = "取消"
                        mMainView?.findViewById<TextView>(R.id.tv_help)?.alpha = 1f
                        setEditState(true)
                    } else {
                        mMainView?.findViewById<TextView>(R.id.tv_help)?.text = "管理"
                        if (bookShelfCallbacks?.get(mPosition) != null && bookShelfCallbacks?.get(mPosition)?.getDataSize() == 0) {//非编辑状态
                            mMainView?.findViewById<TextView>(R.id.tv_help)?.alpha = .5f
                            setEditState(false)

                        } else {
                            mMainView?.findViewById<TextView>(R.id.tv_help)?.alpha = 1f
                            setEditState(false)

                        }


                    }
                }
                // Only reachable when the PDF page is present; the button is hidden on this page
                // and edit mode is cleared.
                2 -> {
                    mMainView?.findViewById<TextView>(R.id.tv_help)?.visibility = View.GONE
                    setEditState(false)

                }
            }

        } catch (e: Exception) {

        }
    }

    /**
     * 设置tabItem
     */
    private fun setTabItem() {
        // The map is rebuilt each time the tab bar is built, so it only holds views from the
        // current navigator.
        tabs = SparseArray()
        var commonNavigator = CommonNavigator(mActivity)
        // Adjust mode spreads the tabs evenly across the bar's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Falls back to 0 tabs when the pager or its adapter is not found.
                return mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.adapter?.count ?: 0
            }


            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val tabText = TabTitleView(context, 1)
                tabs?.put(index, tabText)
                // Mirrors the page-building condition in getViews, so the titles line up with the
                // pages.
                if (!(GlobleData.isShowPDF != 0 ||
                        BookShelfPDFCacheUtil.loadCache(mActivity, 1) != null && BookShelfPDFCacheUtil.loadCache(mActivity, 1).magList.size != 0)) {
                    when (index) {
                        0 -> tabText.setText("书架")
                        1 -> tabText.setText("已购")
                    }
                } else {
                    when (index) {
                        0 -> tabText.setText("电纸刊")
                        1 -> tabText.setText("书架")
                        2 -> tabText.setText("已购")
                    }
                }

                tabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                tabText.setOnClickListener {
                    // Tapping a tab jumps straight to its page with no scroll animation.
                    mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(index, false)
                }
                return tabText
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                // Line height, width and corner radius all come from the dp_0 dimension resource.
                indicator.mode = 2
                indicator.setLineHeight(context.resources.getDimension(R.dimen.dp_0))// px    线的高度
                indicator.setLineWidth(context.resources.getDimension(R.dimen.dp_0))// px    线的宽度
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)// px    线圆角大小
                return indicator
            }


        }
        mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator
        // Binding makes the indicator follow the pager's scroll and selection.
        ViewPagerHelper.bind(mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator), mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager))

    }

    fun setOpenPurchased() {
        // GlobleData.isOpenPurchased holds a one-based page number, with 0 meaning no request. For
        // example, 2 opens page index 1, and resetting it to 0 makes the jump happen only once.
        if (GlobleData.isOpenPurchased > 0) {
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(GlobleData.isOpenPurchased - 1, false)
            GlobleData.isOpenPurchased = 0

        }

    }


    /**
     * EventBus主线程
     *
     * @param data 数据实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        // Tag 100039 toggles edit mode as the button does, 100035 redraws the button from the page
        // state, and 100053 applies a pending page request. Other tags and null events are
        // ignored.
        when (data?.tag) {
            100039 -> {//编辑或取消
                clickHelp()
            }
            100035 -> {
                setHelpBtn()
            }
            100053 -> {
                setOpenPurchased()

            }
        }

    }
}
