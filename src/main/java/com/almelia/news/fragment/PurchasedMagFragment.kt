/*
 * Builds a tabbed screen of purchased content: five MyMagazineFragment pages, each given its own
 * "magType" argument, sit in a ViewPager, and a MagicIndicator tab bar is bound to that pager. The
 * tab bar shows 4 tabs when GlobleData.isShowPDF is 0 and 5 otherwise, while the pager always
 * holds five pages. The index of the selected page is kept in mPosition, and the EventBus handler
 * uses it to reload the visible page on certain RefreshEvent tags and to flag every page for a
 * later refresh. The event bus is registered at the end of getViews and unregistered in onDestroy.
 */
package com.almelia.news.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.R
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PurchasedMagFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf,KTDialogUtils,BookShelfCallBack {

    /**
     * Pages in pager order, so a list index equals both the tab index and mPosition; it stays null
     * until getViews runs.
     */
    var fragment_list : ArrayList<MyMagazineFragment>? = null
    /**
     * Set only by onPageSelected, so it stays 0 until the user moves to another page.
     */
    var mPosition = 0
    /**
     * Inflated with a null parent, so layout params declared on the layout root are not applied
     * from a parent here.
     */
    override protected fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_purchased, null)
    }

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        // Pages are added in the order magType 1, 4, 2, 3, 5, not in numeric order; for example,
        // tab index 1 shows magType 4 and tab index 4 shows magType 5.
        fragment_list = ArrayList<MyMagazineFragment>()
        val fragment1 = MyMagazineFragment()
        val bundle1 = Bundle()
        bundle1.putInt("magType",1)
        fragment1.arguments = bundle1
        fragment_list?.add(fragment1)

        val fragment5 = MyMagazineFragment()
        val bundle5 = Bundle()
        bundle5.putInt("magType",4)
        fragment5.arguments = bundle5
        fragment_list?.add(fragment5)

        val fragment2 = MyMagazineFragment()
        val bundle2 = Bundle()
        bundle2.putInt("magType",2)
        fragment2.arguments = bundle2
        fragment_list?.add(fragment2)

        val fragment3 = MyMagazineFragment()
        val bundle3 = Bundle()
        bundle3.putInt("magType",3)
        fragment3.arguments = bundle3
        fragment_list?.add(fragment3)



        val fragment4 = MyMagazineFragment()
        val bundle4 = Bundle()
        bundle4.putInt("magType",5)
        fragment4.arguments = bundle4
        fragment_list?.add(fragment4)

        // The child fragment manager makes the pages children of this fragment; fragment_list was
        // just assigned, so the !! cannot fail here.
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.apply {
            adapter = PagerAdapter(childFragmentManager, fragment_list!!)
        }

        // Only page selection is acted on, and the recorded index is what onEventMain uses to pick
        // which page to reload.
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mPosition = position
            }

        })


        // The event bus is registered only after fragment_list is filled, so the handler always
        // sees a populated list.
        setTabItem()
        registerEventBus()
    }





    private fun setTabItem() {

        val commonNavigator = CommonNavigator(mActivity)
        // Adjust mode makes the tabs share the bar's width instead of scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // With isShowPDF 0 the tab at index 4 is hidden, but its page stays in the pager
                // because the adapter list is not trimmed.
                if (GlobleData.isShowPDF == 0) {
                    return 4
                }else{
                    return 5
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView =
                    TabTitleView(context)
                when (index) {
                    0 -> simplePagerTitleView.text = "看天下"
                    1 -> simplePagerTitleView.text = "专栏"
                    2 -> simplePagerTitleView.text = "V课"
                    3 -> simplePagerTitleView.text = "Vbook"
                    4 -> simplePagerTitleView.text = "  电纸刊"
                }
                simplePagerTitleView.textSize = 15.0f
                // Setting currentItem also fires onPageSelected, so a tap updates mPosition the
                // same way a swipe does.
                simplePagerTitleView.setOnClickListener {
                    mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = TabIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth rather than at the width of
                // the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)
                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }


        mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.setNavigator(commonNavigator)
        // Binding passes the pager's scroll and selection changes to the indicator, so the
        // underline follows swipes.
        ViewPagerHelper.bind(
            mMainView?.findViewById<MagicIndicator>(R.id.magic_indicator),
            mMainView?.findViewById<ViewPager>(R.id.viewpager)
        )
    }



    /**
     * Unregistering before super stops events from being delivered while the fragment tears down.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun getData() {
        super.getData()
    }

    override fun getCache(): Any? {
        return null
    }

    /**
     * The isMag argument is ignored; every call removes the loading view the same way.
     */
    fun refreshComplete(isMag:Int) {
        removeLoadingView(false)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun getDataSize(): Int {
        return 0
    }

    /**
     * Delegates to getData, which here only runs the superclass version.
     */
    override fun reloadData() {
        getData()
    }

    override fun changeEdit() {

    }

    override fun getEditState(): Int {
        return 0
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        // Any exception thrown in the handler is caught and dropped.
        try {
            val tag = data?.tag
            // Only tags 100004 and 100001 cause a refresh; any other tag, or a null event, does
            // nothing.
            if(tag == 100004 || tag ==100001){
                if (isVisible) {
                    // If the user is on tab index 2, fragment_list[2] (magType 2) reloads at once,
                    // provided both this fragment and that page are visible.
                    val fragment = fragment_list?.get(mPosition)
                    if (fragment!=null && fragment.isVisible) {
                        fragment.getData(true, false)
                    }
                }
                // Every page is flagged, including the one just reloaded, whether or not this
                // fragment is visible.
                fragment_list?.forEach { it.isNeedRefresh = true }
            }
        } catch (e: Exception) {
        }

    }
}
