/*
 * Shows two CouponsFragment pages in a swipeable pager under a two-title tab strip, with a top bar
 * that offers a back button and a help page. onCreate sends the back and rigth_img clicks to
 * onViewClick through RxUtils and fills in the top bar. It then builds the two fragments, each
 * given an Int "status" argument (1 for the first tab, 2 for the second), and calls setTabItem,
 * which builds the tab navigator and binds it to the same pager so tab taps and swipes stay in
 * step.
 */
package com.almelia.news

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.fragment.CouponsFragment
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

import kotlinx.android.synthetic.main.activity_couponsdisable.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CouponsDisableActivity :BaseActivity(),RxUtils.OnClickInterf{

    /**
     * Ignores the passed flag and always forwards true to the base implementation, so this screen
     * asks for the changed status bar text color whatever the caller passes.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }
    override fun setActivityContentView() {
        setContentView(R.layout.activity_couponsdisable)
    }

    /**
     * Receives the clicks registered in onCreate. The back view closes the activity and rigth_img
     * opens the coupon explanation web page through ActUtil.startWeb; a null view or any other id
     * does nothing.
     */
    override fun onViewClick(v: View?) {
        when(v?.id){
            R.id.back->{
                finish()
            }
            R.id.rigth_img->{
                ActUtil.startWeb(this,"https://app.example/web/webproject/coupontext/index.html", null, null, null, false, true, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化点击事件
        RxUtils.rxClick(back,  this)
        RxUtils.rxClick(rigth_img,  this)
        // Each view is looked up inside top_bar with safe calls, so a layout without one of these
        // ids skips that setting instead of failing.
        top_bar?.findViewById<TextView>(R.id.title)?.visibility=View.VISIBLE
        top_bar?.findViewById<TextView>(R.id.title)?.text="优惠券"
        top_bar?.findViewById<SkinImageView>(R.id.rigth_img)?.visibility=View.VISIBLE
        top_bar?.findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.coupons_details)


        //创建适配器pageradapter
        var datas = ArrayList<Fragment>()
        // Each fragment gets its own Bundle. The "status" value is the only thing that tells the
        // two pages apart, and their order in datas must match the titles array in setTabItem:
        // index 0 is used, index 1 is expired.
        var conponsFragment=CouponsFragment()
        val bundle=Bundle()
        bundle.putInt("status",1)
        conponsFragment.arguments=bundle
        datas.add(conponsFragment)
        var conponsFragment1=CouponsFragment()
        val bundle1=Bundle()
        bundle1.putInt("status",2)
        conponsFragment1.arguments=bundle1
        datas.add(conponsFragment1)
        //使用自己的fixedviewpager 添加适配器
        viewpager?.adapter=PagerAdapter(supportFragmentManager, datas)
        // The tab click handlers in setTabItem call viewpager.setCurrentItem(index), so the two
        // titles there rely on the two pages added above.
        setTabItem()

    }
    //设置顶部tab选项
    private fun setTabItem(){
        val commonNavigator = CommonNavigator(this.applicationContext)
        commonNavigator.isAdjustMode = true//设置为平均分布
        val titles = arrayOf("已使用","已过期")
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = TabTitleView(context)
                simplePagerTitleView.setText(titles[index])
                simplePagerTitleView.setTextSize(17F)
                // Tapping a title moves the pager to the same index, so title order and page order
                // must agree.
                simplePagerTitleView.setOnClickListener(View.OnClickListener {
                    viewpager?.setCurrentItem(index)
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = TabIndicator(context)
                indicator.mode = 2//固定线宽模式
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)//设置下划线高度
                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)//设置下划线宽度
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)//设置下划线圆角
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        magic_indicator?.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection callbacks to magic_indicator, so the
        // underline follows swipes as well as tab taps.
        ViewPagerHelper.bind(magic_indicator, viewpager)

    }
}
