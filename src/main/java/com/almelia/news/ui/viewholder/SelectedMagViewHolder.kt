/*
 * Shows a header with a three-title tab indicator above a horizontal list, and each title swaps
 * which list of the bound IndexMags that list displays. The constructor builds the indicator,
 * selects the starting tab from selectIndex and wires the list with its adapter and a scroll
 * listener. setData stores the data, loads the list for the indicator's current tab and restores
 * the saved scroll offset. clickIndex, magData and scrollX are shared by the tap handler, the
 * scroll listener and setData.
 */
package com.almelia.news.ui.viewholder

import android.content.Context
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.CustomerHorRecyclerView
import com.almelia.news.customview.skin.ScaleTransitionPagerTitleView
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.model.App_index_4
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.HomeMagzineViewAdapter
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ViewUtils
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.EventBus

@Deprecated(message = "旧版")
class SelectedMagViewHolder(viewGroup: ViewGroup, var selectIndex: Int) : BaseRecyclerViewHolder<App_index_4.IndexMags>(viewGroup, R.layout.item_home_mag_layout) {

    val mFragmentContainerHelper=FragmentContainerHelper()
    /**
     * Tab whose list was last loaded; taps on this index are ignored, and it is passed to the
     * analytics call from the more button.
     */
    private var clickIndex = 0
    private var magData: App_index_4.IndexMags? = null
    private var magAdapter: HomeMagzineViewAdapter?=null
    /**
     * Sum of every horizontal dx reported by the scroll listener, reset to 0 on tab change, so
     * setData can scroll a rebound list back to where it was.
     */
    private var scrollX = 0

    init {
        val mTextArray = arrayOf("看天下", "V课","Vbook")
        itemView.findViewById<TextView>(R.id.tv_text)?.text= mTextArray[0]
        itemView.findViewById<TextView>(R.id.tv_text)?.textSize=21f
        // Shift the indicator so the first tab title lines up with the header text
        itemView.findViewById<TextView>(R.id.tv_text)?.post {
            // One tab's width, taking the indicator to be split evenly among the three titles; it
            // is 0 before layout, and then the margin is left alone.
            val width = itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator).width*1f/3
            if (width!=0f) {
                val lp = itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator).layoutParams as ConstraintLayout.LayoutParams
                // 16dp minus half the gap between a tab and the header text; e.g. 16dp = 48px, tab
                // 300px, text 120px gives 48 - 90 = -42px.
                lp.leftMargin = (ViewUtils.dip2px(context, 16f) - (width - itemView.findViewById<TextView>(R.id.tv_text).width) / 2).toInt()
            }
        }
        val commonNavigator = CommonNavigator(context)
        // Adjust mode spreads the titles evenly across the indicator, which the one-third width
        // above relies on.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTextArray.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTextArray[index]
                simplePagerTitleView.textSize=21f
                simplePagerTitleView.setOnClickListener {
                    // On a new tab: move the indicator, drop the saved offset, jump the list to
                    // its start, then load that tab's list.
                    if (clickIndex != index) {
                        clickIndex=index
                        mFragmentContainerHelper.handlePageSelected(index)
                        scrollX=0
                        itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                        resetMagData(index)
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                indicator.isNeedGray = true
                indicator.mode = 2
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)
                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.applySkin()
                return indicator
            }
        }
        itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.setNavigator(commonNavigator)
        mFragmentContainerHelper.attachMagicIndicator(itemView.findViewById<SkinMagicIndicator>(R.id.magic_indicator))

        // Clamps selectIndex into 0..2 and selects without animation; e.g. 5 selects 2, and -1
        // selects 0.
        when {
            selectIndex<0 -> mFragmentContainerHelper.handlePageSelected(0,false)
            selectIndex>2->mFragmentContainerHelper.handlePageSelected(2,false)
            else->mFragmentContainerHelper.handlePageSelected(selectIndex,false)
        }

        itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        magAdapter = HomeMagzineViewAdapter(context, -1)
        itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.isFocusableInTouchMode = false
        itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.requestFocus()
        itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.adapter = magAdapter
        // Keeps scrollX current as the user scrolls, for setData to restore.
        itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollX += dx
            }
        })
    }

    override fun setData(data: App_index_4.IndexMags?, position: Int) {
        super.setData(data, position)
        magData = data
        // The more button posts two refresh events, with the indicator's selected index stored in
        // GlobleData between them, then logs clickIndex.
        RxUtils.rxClick(itemView.findViewById<TextView>(R.id.tv_mag_more)) {
            EventBus.getDefault().post(RefreshEvent(100005))
            GlobleData.CurrentAllMagSelectIndex=mFragmentContainerHelper.getmLastSelectedIndex()
            EventBus.getDefault().post(RefreshEvent(100033))
            MobclickAgentUtils.mobclick_main_mag_more(context, clickIndex)
        }
        // Reloads using the indicator's selection rather than selectIndex, so rebinding keeps the
        // tab the user picked.
        resetMagData(mFragmentContainerHelper.getmLastSelectedIndex())
        try {
            // Scrolls by the gap between the saved and current offsets; e.g. saved 300px, fresh
            // offset 0 gives scrollBy(300, 0). Any exception is swallowed and the list stays where
            // it is.
            itemView.findViewById<CustomerHorRecyclerView>(R.id.recyclerView)?.let { it.scrollBy(scrollX - it.computeHorizontalScrollOffset(), 0) }
        }catch (e:Exception){}
    }

    /**
     * Without data this returns before clickIndex is set; an index outside 0..2 updates clickIndex
     * but leaves the adapter's list unchanged.
     */
    private fun resetMagData(index: Int) {
        if (magData==null)
            return
        clickIndex=index
        when(index){
            0-> magAdapter?.setDatas(magData?.magList)
            1-> magAdapter?.setDatas(magData?.haowaiList)
            2-> magAdapter?.setDatas(magData?.vbookList)
        }
    }
}
