/*
 * Shows a screen with two pages of invitation records and a tab strip above them. getViews builds
 * two FriendsListFragment pages in a ViewPagerFixed, and setTabItem then builds a MagicIndicator
 * navigator whose titles and count match those pages. ViewPagerHelper keeps the tab strip and the
 * pager in step. The top bar's left icon is routed through onViewClick, which closes the screen.
 */
package com.almelia.news

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment

import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.fragment.FriendsListFragment
import com.almelia.news.util.RxUtils

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class FriendsListActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Ignores the argument and always passes true to the base class, so this screen gets the same
     * status bar text setting every time.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_friends_list_layout)
    }

    override fun getViews() {
        super.getViews()
        findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.let {
            val cl = it.layoutParams
            // Sets the tab strip to a fixed dp_270 width instead of its layout width, so the two
            // adjusted-mode tabs share that width.
            cl?.width = resources.getDimension(R.dimen.dp_270).toInt()
            it.layoutParams = cl
        }
        findViewById<View>(R.id.view_bottom)?.let {
            it.visibility = View.VISIBLE
        }
        // Position in this list becomes the pager index, so type 0 sits at index 0 and type 1 at
        // index 1, matching the tab indices in setTabItem.
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(FriendsListFragment().setType(0))
        fragments.add(FriendsListFragment().setType(1))
        findViewById<ViewPagerFixed>(R.id.viewpager)?.adapter = PagerAdapter(supportFragmentManager, fragments)
        // With only two pages, a limit of 2 keeps both fragments loaded, so switching tabs does
        // not rebuild either list.
        findViewById<ViewPagerFixed>(R.id.viewpager)?.offscreenPageLimit = 2
        setTabItem()
    }


    /**
     * 设置顶部TabItem
     */
    private fun setTabItem() {
        val tabTitle01 = "邀请注册记录"
        val tabTitle02 = "邀请会员记录"
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles evenly across the strip rather than letting it scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Must match the number of fragments given to the pager in getViews, or a tab
                // would point at a missing page.
                return 2
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = TabTitleView(context)
                titleView.apply {
                    // Any index other than 0 or 1 would leave the title empty, but getCount only
                    // asks for 0 and 1.
                    when (index) {
                        0 -> {
                            text = tabTitle01
                        }
                        1 -> {
                            text = tabTitle02
                        }
                    }
                    textSize = 15f
                    setOnClickListener {
                        // Looks the pager up on each click rather than holding a reference, and
                        // moves it to this tab's index.
                        findViewById<ViewPagerFixed>(R.id.viewpager)?.currentItem = index
                    }
                }
                return titleView
            }


            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                indicator.apply {
                    this.mode = 2
                    lineWidth = context.resources.getDimension(R.dimen.dp_30)
                    lineHeight = context.resources.getDimension(R.dimen.dp_3)
                    roundRadius = context.resources.getDimension(R.dimen.dp_0)
                    startInterpolator = AccelerateInterpolator()
                    // Accelerating start and decelerating end give the indicator line an eased
                    // slide between tabs.
                    endInterpolator = DecelerateInterpolator(2.0f)
                }
                return indicator
            }

        }
        findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection events to the indicator; the navigator
        // must be set first so the bound indicator has titles to move.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.viewpager))
    }

    override fun bindListener() {
        super.bindListener()
        // Passing this as the listener sends the left icon click to onViewClick.
        findViewById<SkinTopBarView>(R.id.top_bar)?.setTitle("邀请记录")?.setLeftIconClickLisener(this)
    }

    override fun onViewClick(v: View?) {
        // Only a view whose id equals this back id closes the screen; other clicks are ignored.
        if (v?.id == com.shuyu.gsyvideoplayer.lib.R.id.back) {
            finish()
        }
    }

}
