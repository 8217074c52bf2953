/*
 * Shows four magazine-list pages and a PDF page in a pager, with a tab strip drawn by a
 * CommonNavigator bound to that pager. getViews builds the child pages, installs the adapter,
 * builds the tabs and registers for events, and onDestroy unregisters. Pages are picked either by
 * a 1-based position or by a type code read from GlobleData.CurrentAllMagSelectIndex plus one.
 * Event tags can trigger a delayed jump, a reselection deferred to the next onResume, or a rebuild
 * of the tab strip. GlobleData.isOpenExtraMags holds a pending 1-based page that is consumed once
 * and reset to 0.
 */
package com.almelia.news.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import com.almelia.news.R
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.NoScrollViewPager
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.model.RefreshEvent
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MagzineAsFragment:AddLoadingViewFragment() {
    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_magzineas,null)
    }
    /**
     * The list order fixes each page's position: magazine types 1, 4, 2 and 3 sit at pages 0 to 3,
     * and the PDF page sits at page 4.
     */
    var fragments: java.util.ArrayList<Fragment>? = null
    /**
     * 是否需要刷新顶部tab
     */
    private var isNeedRefreshIndex = false
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        fragments = ArrayList()
        // Each child gets its own Bundle, and the "KEY_Type" value sets which content that page
        // shows.
        val xiaoshuoAFragment = MagzineAFragment()
        var bundle = Bundle()
        bundle.putInt("KEY_Type", 1)
        xiaoshuoAFragment.setArguments(bundle)
        val dongmanFragment = MagzineAFragment()
        bundle = Bundle()
        bundle.putInt("KEY_Type", 4)
        dongmanFragment.setArguments(bundle)
        val yunmuFragment = MagzineAFragment()
        bundle = Bundle()
        bundle.putInt("KEY_Type", 2)
        yunmuFragment.setArguments(bundle)
        val shengchanFragment =
            MagzineAFragment()
        bundle = Bundle()
        bundle.putInt("KEY_Type", 3)
        shengchanFragment.setArguments(bundle)
        //电子报
        val pdfAFragment = PdfAFragment()
        bundle = Bundle()
        bundle.putInt("KEY_Type", 1)
        pdfAFragment.setArguments(bundle)
        if(fragments != null)
            fragments!!.add(xiaoshuoAFragment)
        if(fragments != null)
            fragments!!.add(dongmanFragment)
        if(fragments != null)
            fragments!!.add(yunmuFragment)
        if(fragments != null)
            fragments!!.add(shengchanFragment)
        if(fragments != null)
            fragments!!.add(pdfAFragment)


        // The adapter takes the list as it stands, so its order must match the tab titles in
        // initViewPager and the mapping in setSelected.
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.adapter = com.prirorio.storyship.ui.adapter.PagerAdapter(
            childFragmentManager, fragments
        )

        // This runs after the adapter is set because ViewPagerHelper.bind and setSelected work on
        // the pager.
        initViewPager()

        // Registration happens here and is undone in onDestroy.
        registerEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
    /*eventbusSubscribe*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        // Tag 100018 jumps to a pending page after 500 ms, 100033 marks the selection for refresh
        // on resume, and 100056 rebuilds the tabs.
        when (data?.tag) {
            100018 -> try {
                // The delay lets the pager settle before setCurrentItem, and any exception from
                // scheduling is swallowed.
                mMainView?.postDelayed({ setOpenExtraMags() }, 500)
            } catch (e: Exception) {
            }
            100033 -> isNeedRefreshIndex = true
            100056 -> initViewPager()
        }
    }
    /**
     * Each call creates a new navigator and replaces the one on the indicator, so calling it again
     * (tag 100056) picks up a changed GlobleData.isShowPDF.
     */
    fun initViewPager() {
        val mCommonNavigator = CommonNavigator(context);
        mCommonNavigator.setAdjustMode(false)
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // When isShowPDF is 0, only four tabs are drawn, but the adapter still holds the
                // PDF page at index 4.
                return if(GlobleData.isShowPDF ==0){
                    4// 设置总Page数
                }else 5

            }
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: TabTitleView = TabTitleView(context,1)
                // Titles are chosen by index and must follow the fragments list order.
                when (index) {
                    0 -> simplePagerTitleView.setText("看天下")
                    1 -> simplePagerTitleView.setText("专栏")
                    2 -> simplePagerTitleView.setText("V课")
                    3 -> simplePagerTitleView.setText("Vbook")
                    4 -> simplePagerTitleView.setText("电纸刊")
                }
                simplePagerTitleView.setTextSize(17f)
                // If resources are missing, the padding falls back to 0.
                val padding: Int = context.getResources()?.getDimension(R.dimen.dp_9)?.toInt() ?: 0
                simplePagerTitleView.setPadding(padding,0,padding,0)
                simplePagerTitleView.setOnClickListener { mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(index) }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = TabIndicator(context)
                indicator.setMode(2)
                // All three sizes come from dimension resources that have already been converted
                // to pixels.
                indicator.setLineHeight(context.resources.getDimension(R.dimen.dp_3)) // 单位为像素
                indicator.setLineWidth(context.resources.getDimension(R.dimen.dp_30)) // 单位为像素
                indicator.setRoundRadius(context.resources.getDimension(R.dimen.dp_0)) // 单位为像素

                indicator.setStartInterpolator(AccelerateInterpolator())
                indicator.setEndInterpolator(DecelerateInterpolator(2.0f))
                return indicator
            }
        }
        mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.setNavigator(mCommonNavigator)
        ViewPagerHelper.bind(mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator), mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager))
        // The stored index plus one is a type code; for example, index 3 gives type 4, which
        // selects page 1.
        setSelected(GlobleData.CurrentAllMagSelectIndex +1)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before selecting, so each refresh request is applied only once.
        if (isNeedRefreshIndex) {
            isNeedRefreshIndex = false
            setSelected(GlobleData.CurrentAllMagSelectIndex + 1)
        }
    }


    /**
     * Returns 0 when the view or pager is not available.
     */
    fun currentSelectPosition():Int{
        return  mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.currentItem?:0
    }
    //position 从 1 开始计数
    fun setSelectedbyPosition(position:Int){
        // The position is 1-based, so 3 selects page 2, and 0 or negative values are ignored.
        if (position > 0) {
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(position-1,false)
        }
    }
    //按类型选中对应页
    fun setSelected(type: Int) {
        // Type codes map to pages as 1→0, 4→1, 2→2, 3→3 and 5→4, mirroring the KEY_Type order; any
        // other type leaves the page unchanged.
        when (type) {
            1 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(0,false)
            2 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(2,false)
            3 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(3,false)
            4 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(1,false)
            5->mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(4,false)
        }

    }
    override fun getData() {
        super.getData()
        // A page request pending when data loads is applied here as well as through tag 100018.
        setOpenExtraMags()
    }
    private fun setOpenExtraMags() {
        // A value of 2 animates to page 1 and is then reset to 0, so the request runs only once.
        if (GlobleData.isOpenExtraMags > 0) {
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(GlobleData.isOpenExtraMags-1,true)
            GlobleData.isOpenExtraMags = 0;
        }
    }
    override fun getCache(): Any? {
        // Returning null means this screen has no cached data.
        return null
    }
    private var isShowPdf = 0//是否显示pdf

}
