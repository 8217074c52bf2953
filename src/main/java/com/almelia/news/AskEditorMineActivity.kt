/*
 * Shows the user's question box as three swipeable pages with a tab strip above them. Each page is
 * an AskEditorMineFragment created with a status argument of 1, 0 or 2. getViews builds the
 * fragments and the pager adapter, then calls setTabItem, which creates the tabs SparseArray and a
 * CommonNavigator whose adapter fills that array as it creates title views. The first two
 * fragments report counts through a callback that rewrites all three tab labels. Because those
 * calls use safe access on tabs, a report that arrives before the labels exist changes nothing.
 */
package com.almelia.news

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.fragment.AskEditorMineFragment
import com.almelia.news.util.Callback
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils

import java.util.ArrayList

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class AskEditorMineActivity : BaseActivity(), RxUtils.OnClickInterf {
    val nothing: Nothing? = null
    /**
     * Keyed by tab index 0 to 2 and filled by getTitleView. It stays null until setTabItem runs,
     * and both fragment callbacks read it.
     */
    var tabs: SparseArray<TabTitleView>? = null

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Passes true whatever isNeedChange is.
        super.changeStatusBarTextColor(true)
    }


    override fun setActivityContentView() {
        setContentView(R.layout.activity_askeditormine)
    }

    override fun onViewClick(view: View?) {
        // Only the back button is handled; it is the view registered with rxClick in getViews.
        if (view?.id == com.shuyu.gsyvideoplayer.lib.R.id.back) {
            finish()
        }

    }

    override fun getViews() {
        super.getViews()
        val top_bar = findViewById<SkinTopBarView>(R.id.top_bar)
        top_bar?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "提问箱"
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)

        val fragments = ArrayList<AskEditorMineFragment>()
        var fragment = AskEditorMineFragment()
        val bundle = Bundle()
        // Page order follows the tab labels: status 1 sits under 已回答, 0 under 待回答 and 2 under
        // 我赞过的.
        bundle.putInt("status", 1)
        fragment.arguments = bundle
        fragment.callback = object : Callback<IntArray?> {
            override fun call(type: IntArray?) {
                // Expects at least three counts; an array of [3, 5, 2] gives the labels 已回答3, 待回答5
                // and 我赞过的2.
                tabs?.get(0)?.text = "已回答" + type?.get(0)?.toString()
                tabs?.get(1)?.text = "待回答" + type?.get(1)?.toString()
                tabs?.get(2)?.text = "我赞过的" + type?.get(2)?.toString()
            }
        }
        fragments.add(fragment)

        fragment = AskEditorMineFragment()
        var bundle2 = Bundle()
        bundle2.putInt("status", 0)
        fragment.arguments = bundle2
        // Same label update as the first page, so whichever of the two fragments reports last sets
        // the counts shown.
        fragment.callback = object : Callback<IntArray?> {
            override fun call(type: IntArray?) {
                tabs?.get(0)?.text = "已回答" + type?.get(0)?.toString()
                tabs?.get(1)?.text = "待回答" + type?.get(1)?.toString()
                tabs?.get(2)?.text = "我赞过的" + type?.get(2)?.toString()
            }
        }
        fragments.add(fragment)

        fragment = AskEditorMineFragment()
        bundle2 = Bundle()
        bundle2.putInt("status", 2)
        fragment.arguments = bundle2
        // This third page gets no callback, so only the first two pages update the tab counts.
        fragments.add(fragment)


        val viewPager = findViewById<ViewPagerFixed>(R.id.viewpager)
        viewPager?.adapter = com.prirorio.storyship.ui.adapter.PagerAdapter(supportFragmentManager, fragments)
        // Called after the adapter is set, because setTabItem ends by binding the tab navigator to
        // this pager.
        setTabItem()

    }

    private fun setTabItem() {
        // A new array is made on each call, so title views stored by an earlier call are dropped.
        tabs = SparseArray<TabTitleView>()

        val commonNavigator = CommonNavigator(applicationContext)

        // With adjust mode off, the tabs keep their own width, set by the 20dp side padding below,
        // instead of being stretched to fill the strip.
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = TabTitleView(context)
                if (index == 0) {
                    simplePagerTitleView.text = "已回答"
                } else if (index == 1) {
                    simplePagerTitleView.text = "待回答"
                } else if (index == 2) {
                    simplePagerTitleView.text = "我赞过的"
                }

                val padding = context.resources.getDimension(R.dimen.dp_20).toInt()
                simplePagerTitleView.setPadding(padding, 0, padding, 0)
                simplePagerTitleView.textSize = 15f
                // Tapping a tab switches the pager to that index; the 我赞过的 tab at index 2 also
                // logs an analytics event first.
                simplePagerTitleView.setOnClickListener {
                    if (index == 2) MobclickAgentUtils.mobclick_askeditormine_collect(this@AskEditorMineActivity)
                    findViewById<ViewPagerFixed>(R.id.viewpager)?.currentItem = index
                }
                // Stores the view so fragment callbacks can later replace its text with a count.
                tabs?.put(index, simplePagerTitleView)
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                indicator.mode = 2
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)
                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }

            override fun getCount(): Int {
                // Must stay equal to the three fragments added in getViews and the indices named
                // in getTitleView.
                return 3
            }
        }

        findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection events to the indicator, so the strip
        // follows swipes as well as taps.
        ViewPagerHelper.bind(
                findViewById<SkinMagicIndicator>(R.id.magic_indicator),
                findViewById<ViewPagerFixed>(R.id.viewpager))
    }

}
