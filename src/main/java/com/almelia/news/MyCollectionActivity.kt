/*
 * Shows four collection pages in a pager, with a row of four tab labels and a top bar whose
 * right-hand text switches edit mode on the current page. getViews builds the fragments, adapter,
 * tab list, click bindings and a page-change listener that keeps `postion` equal to the selected
 * page. setTextState and setTabItem both read `postion`, so it must be updated before either runs.
 * Every click is routed through onViewClick. The activity registers on the event bus in getViews,
 * unregisters in onDestroy, and reacts only to a skin-change event.
 */
package com.almelia.news

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.fragment.MyCollectionFragment
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

import androidx.viewpager.widget.ViewPager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCollectionActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * List order is the page order, and tab index i selects fragment i, so indices 0 to 3 must
     * stay aligned with `tabs` and the pager.
     */
    var fragments: ArrayList<MyCollectionFragment>? = null
    /**
     * Index of the shown page; starts at 0, the pager's first item, and changes only in
     * onPageSelected.
     */
    var postion:Int = 0

    /**
     * Ignores the argument and always passes true.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_mycollection)
    }

    override fun getViews() {
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "我的收藏"
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.visibility= View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text= "编辑"
        // The first page is initialised with -1 and 0, the other three with 1, 2 and 3 for both
        // arguments.
        fragments = arrayListOf(MyCollectionFragment().initData(-1,0))
        fragments?.add(MyCollectionFragment().initData(1,1))
        fragments?.add(MyCollectionFragment().initData(2,2))
        fragments?.add(MyCollectionFragment().initData(3,3))

        findViewById<ViewPagerFixed>(R.id.viewpager)?.adapter =
                PagerAdapter(supportFragmentManager, fragments)
        // With four pages and a limit of 4, every fragment stays alive, so each page keeps its
        // edit state when the user switches tabs.
        findViewById<ViewPagerFixed>(R.id.viewpager)?.offscreenPageLimit = 4
        // Must be in the same order as the fragments, because setTabItem indexes this list by
        // `postion`.
        tabs = arrayListOf(
                findViewById(R.id.tv01),
                findViewById(R.id.tv02),
                findViewById(R.id.tv03),
                findViewById(R.id.tv04)
        )
        RxUtils.rxClick(findViewById(R.id.tv01), this)
        RxUtils.rxClick(findViewById(R.id.tv02), this)
        RxUtils.rxClick(findViewById(R.id.tv03), this)
        RxUtils.rxClick(findViewById(R.id.tv04), this)

        RxUtils.rxClick(findViewById(R.id.view_search), this)
        findViewById<ViewPagerFixed>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }
            override fun onPageSelected(p0: Int) {
                // Set before the two calls below, which both read it.
                postion = p0
                setTextState()
                setTabItem()
            }
        })
        // The listener does not run for the initial page, so page 0's tab is highlighted here.
        setTabItem()
        registerEventBus()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(refreshEvent: RefreshEvent?) {
        try {
            val tag = refreshEvent?.tag
            val data = refreshEvent?.data

            // Only tag 100008 with a Boolean payload changes the skin; other events are ignored
            // and any exception is swallowed.
            if (tag == 100008 && data is Boolean) {
                changeSkin(data)
            }
        } catch (e: Exception) {
        }

    }

    var tabs : ArrayList<TextView>? = null

    /**
     * An edit state of 1 restores the label set in getViews; any other state, or a null fragment,
     * shows the alternative label.
     */
    fun setTextState(){
        val fragment = fragments?.get(postion)
        if(fragment != null && fragment.getEditState()  == 1){
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text= "编辑"
        }else{
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text= "取消"

        }
    }

    private fun setTabItem() {
        try {
            // Resets all tabs to regular weight at 0.75 alpha, then makes the selected one bold
            // and opaque; for example, `postion` 2 highlights the third tab. An exception here is
            // swallowed.
            if (tabs  != null && tabs!!.size > 0) {

                for (view in tabs!!) {
                    view.setTypeface(Typeface.DEFAULT)
                    view.setAlpha(0.75f)
                }
                tabs!![postion].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tabs!![postion].setAlpha(1f)
            }
        } catch (e: Exception) {
        }

    }

    override fun bindListener() {
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text), this)

        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back), this)

    }

    override fun onViewClick(view: View?) {
        when(view?.id){
            R.id.view_search ->{
                ActUtil.startSearchCollectionAct(this)
            }
            R.id.back ->{
                finish()
            }
            R.id.right_text ->{
               // Toggles the current page first, so setTextState reads the new state.
               fragments?.get(postion)?.changeEdit()
                setTextState()
            }
            R.id.tv01 ->{
                // Tab clicks only move the pager; onPageSelected then updates the highlight and
                // the label.
                findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(0, true)
            }
            R.id.tv02 ->{
                findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(1, true)
            }
            R.id.tv03 ->{
                findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(2, true)
            }
            R.id.tv04 ->{
                findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(3, true)
            }
        }
    }
}
