/*
 * Builds a tabbed magazine screen: a pager holds five child pages, and a scrollable tab strip
 * above it is driven by a navigator adapter. getViews fills the pager first and then calls
 * initViewPager, which builds the tabs, binds them to the pager and jumps to the page stored in
 * GlobleData. The number of tabs shown (four or five) depends on GlobleData.isShowPDF. A
 * main-thread event handler can rebuild the tabs at any time, and each rebuild jumps to the stored
 * page again.
 */
package com.almelia.news.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import com.loopj.android.http.RequestParams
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

class MagzineBsFragment : AddLoadingViewFragment() {
    private var isShowPdf :Int = 0
    var fragments: ArrayList<Fragment>? = null

    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_magzinebs, null)
    }

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        // Page order matters: tab titles in getTitleView and the type-to-page mapping in
        // setSelected both assume pages 0 to 3 are setMag 1, 4, 2, 3 and page 4 is the
        // PdfBFragment.
        fragments = ArrayList<Fragment>()
        fragments!!.add(MagzineBFragment().setMag(1))
        fragments!!.add(MagzineBFragment().setMag(4))
        fragments!!.add(MagzineBFragment().setMag(2))
        fragments!!.add(MagzineBFragment().setMag(3))
        fragments!!.add(PdfBFragment().setMag(1))
        // The adapter gets childFragmentManager because these pages are nested inside this
        // fragment.
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setAdapter(
            com.prirorio.storyship.ui.adapter.PagerAdapter(
                childFragmentManager, fragments as List<Fragment>
            )
        )
        // Must run after the adapter is set so that the final setSelected call can move the pager.
        initViewPager()

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        // Rebuild the tabs when this refresh tag is posted
        if (data?.tag == 100056) {
            // Rebuilding replaces the navigator and, through setSelected, moves the pager back to
            // the stored page, so the user's current tab may change.
            initViewPager()
        }
    }

    /**
     * Each call creates a fresh navigator and installs it on the indicator, so it can be called
     * repeatedly to pick up a changed isShowPDF.
     */
    fun initViewPager() {
        val commonNavigator = CommonNavigator(context)
        // With adjust mode off, tabs keep their own width and the strip scrolls instead of
        // splitting the width evenly.
        commonNavigator.setAdjustMode(false)

        commonNavigator.adapter = (object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // With isShowPDF equal to 0 the fifth tab is hidden, but the pager adapter still
                // holds all five pages.
                return if (GlobleData.isShowPDF == 0) 4 else 5
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = TabTitleView(context, 1)
                when (index) {
                    0 -> simplePagerTitleView.text = "看天下"
                    1 -> simplePagerTitleView.text = "专栏"
                    2 -> simplePagerTitleView.text = "V课"
                    3 -> simplePagerTitleView.text = "Vbook"
                    4 -> simplePagerTitleView.text = "电纸刊"
                }
                simplePagerTitleView.textSize = 17f
                // Falls back to zero horizontal padding when the context has no resources.
                val padding =
                    if (context.resources == null) 0 else context.resources.getDimension(R.dimen.dp_9)
                        .toInt()
                simplePagerTitleView.setPadding(padding, 0, padding, 0)
                // Tapping a tab moves the pager to the page with the same index as the tab.
                simplePagerTitleView.setOnClickListener {
                    mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
                        ?.setCurrentItem(index);
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                indicator.mode = 2
                indicator.lineHeight =
                    context.getResources().getDimension(R.dimen.dp_3);
                indicator.lineWidth =
                    context.getResources().getDimension(R.dimen.dp_30);
                indicator.roundRadius =
                    context.getResources().getDimension(R.dimen.dp_0);
                indicator.startInterpolator =
                    AccelerateInterpolator()
                indicator.endInterpolator =
                    DecelerateInterpolator(2.0f)
                return indicator
            }

        })
        mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator)
            ?.setNavigator(commonNavigator)
        // Binding forwards the pager's scroll and selection callbacks to the indicator so it
        // follows swipes as well as taps.
        ViewPagerHelper.bind(
            mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator),
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
        )
        // The stored index is turned into a type by adding one; for example index 3 gives type 4,
        // which setSelected maps to page 1, and index 1 gives type 2, which maps to page 2.
        setSelected(GlobleData.CurrentAllMagSelectIndex +1)
    }


    fun currentSelectPosition(): Int {
        // Returns 0 when the root view or pager is not available.
        return mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.currentItem?:0
    }
    /**
     * The position is one-based: position 3 selects page 2, and zero or negative values are
     * ignored.
     */
    fun setSelectedbyPosition(position :Int) {
        if(position>0){
            mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(position-1, false)
        }
    }

    // Maps a magazine type to its page in the pager
    fun setSelected(type: Int) {
        // Types outside 1 to 5 leave the pager where it is; page changes here are made without
        // animation.
        when (type) {
            1 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
                ?.setCurrentItem(0, false)
            4 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
                ?.setCurrentItem(1, false)
            2 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
                ?.setCurrentItem(2, false)
            3 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
                ?.setCurrentItem(3, false)
            5 -> mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)
                ?.setCurrentItem(4, false)
        }
    }

    override fun onResume() {
        super.onResume()
        val params = RequestParams()
    }

    override fun getCache(): Any? {
        return null
    }
}
