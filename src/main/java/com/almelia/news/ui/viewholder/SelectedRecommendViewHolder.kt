/*
 * Shows a two-tab pager card in a RecyclerView list. The constructor builds the ViewPager with its
 * HomeRecommendPagerAdapter and a MagicIndicator tab strip, binds the two together and opens the
 * page chosen by selectIndex. setData then hands the bound App_index_4.IndexArticles to the pager
 * adapter and wires the "more" link. The tab strip and the pager stay in step through
 * ViewPagerHelper, while clickIndex records only the last tab tapped. When the "more" link is
 * clicked, both the pager's current page and clickIndex are passed to the hot-recommend screen.
 */
package com.almelia.news.ui.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.ContentViewPager
import com.almelia.news.customview.skin.ScaleTransitionPagerTitleView
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.model.App_index_4
import com.almelia.news.ui.adapter.HomeRecommendPagerAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ViewUtils
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 旧版
 */
@Deprecated("旧版")
class SelectedRecommendViewHolder(viewGroup: ViewGroup,var selectIndex:Int) :BaseRecyclerViewHolder<App_index_4.IndexArticles> (viewGroup, R.layout.item_home_recommend_layout) {
    /**
     * Created once in init and reused by every setData call, so a rebind replaces the adapter's
     * data rather than the adapter.
     */
    private var pagerAdapter: HomeRecommendPagerAdapter ? =  null
    /**
     * Index of the last tab title tapped, starting at 0. It changes only on a tap, so swiping
     * between pages leaves it unchanged and it can differ from the pager's current item.
     */
    var clickIndex = 0

    init {
        // The same string is reused below as the first tab's title, so the header and the first
        // tab show the same text.
        val title = "限时免费"
        itemView.findViewById<TextView>(R.id.tv_text)?.text = title
        itemView.findViewById<TextView>(R.id.tv_text)?.textSize = 21f

        // Align the header text with the centre of the first tab
        itemView.findViewById<TextView>(R.id.tv_text)?.post {
            // Half the indicator width is the width of one of the two equal tabs. It is read
            // inside post so that layout has run first; while the width is still 0, the margin is
            // left alone.
            val tabWidth = itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator).width * 1.0f / 2
            if(tabWidth != 0f) {
                // The margin is 16dp minus half the gap between the tab width and the header text
                // width. For example, a 400px indicator gives a 200px tab; with 120px of text and
                // 16dp as 48px at density 3, the margin is 48 - (200 - 120) / 2 = 8px.
                val layoutParams = itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.layoutParams
                (layoutParams as ConstraintLayout.LayoutParams).leftMargin = (ViewUtils.dip2px(context,16f) - (tabWidth - itemView.findViewById<TextView>(R.id.tv_text).width)/2).toInt()
            }
        }

        // With only two pages, a limit of 2 keeps both pages alive while switching between them.
        itemView.findViewById<ContentViewPager>(R.id.viewPager)?.offscreenPageLimit = 2
        itemView.findViewById<ContentViewPager>(R.id.viewPager)?.overScrollMode = View.OVER_SCROLL_NEVER
        pagerAdapter = HomeRecommendPagerAdapter(context)
        itemView.findViewById<ContentViewPager>(R.id.viewPager)?.adapter = pagerAdapter

        val commonNavigator =  CommonNavigator(context)
        // Adjust mode spreads the two titles evenly across the indicator, which the half-width
        // calculation above relies on.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ScaleTransitionPagerTitleView(context)
                // Only indices 0 and 1 get text, matching getCount.
                when (index) {
                    0-> titleView.text = title
                    1-> titleView.text = "热门文章"
                }
                titleView.textSize = 21f
                // A tap both moves the pager and records clickIndex, which setData later passes to
                // the launch and analytics calls.
                titleView.setOnClickListener {
                    itemView.findViewById<ContentViewPager>(R.id.viewPager)?.currentItem = index
                    clickIndex = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val tabIndicator = TabIndicator(context)
                tabIndicator.isNeedGray = true
                tabIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                tabIndicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)
                tabIndicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)
                tabIndicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)
                tabIndicator.startInterpolator = AccelerateInterpolator()
                tabIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                tabIndicator.applySkin()
                return  tabIndicator
            }

            // Matches the two titles handled in getTitleView.
            override fun getCount() = 2

        }
        val magicIndicator = itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator)
        magicIndicator?.navigator = commonNavigator
        // Forwards page events to the indicator, so it follows swipes as well as tab taps.
        ViewPagerHelper.bind(magicIndicator,itemView.findViewById(R.id.viewPager))

        // Clamps selectIndex to the two valid pages: -3 opens page 0, 5 opens page 1, and 0 or 1
        // open as given.
        when {
            selectIndex < 0 -> itemView.findViewById<ContentViewPager>(R.id.viewPager)?.currentItem = 0
            selectIndex > 1 -> itemView.findViewById<ContentViewPager>(R.id.viewPager)?.currentItem = 1
            else -> itemView.findViewById<ContentViewPager>(R.id.viewPager)?.currentItem = selectIndex
        }
    }

    override fun setData(data: App_index_4.IndexArticles?, position: Int) {
        super.setData(data, position)
        RxUtils.rxClick(itemView.findViewById<TextView>(R.id.tv_hot_more)) {
            // Read when the click happens, not at bind time; it falls back to page 0 if the pager
            // view is missing.
            val currentPosition = itemView.findViewById<ContentViewPager>(R.id.viewPager)?.currentItem?:0
            ActUtil.startHotRecommendAct(context, currentPosition,clickIndex)
            MobclickAgentUtils.mobclick_main_article_more(context,clickIndex)
        }

        // Passed through unchanged, null included.
        pagerAdapter?.setData(data)
    }
}
