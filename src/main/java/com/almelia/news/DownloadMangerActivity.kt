/*
 * Hosts an offline download center: a pager with a finished-downloads page and an in-progress
 * page, a tab strip, and a top-bar edit button whose label and enabled state follow the visible
 * page. getData builds it all: it rescans local files, wires clicks, reads the start page from the
 * "postion" extra, creates both fragments, sets up the tabs and registers for EventBus. postion is
 * the shared index of the visible page. Page changes, refresh events and edit taps all read it,
 * and setSelectStatus turns it into the button state by asking the matching fragment for its edit
 * state and item count.
 */
package com.almelia.news

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.fragment.DownloadFinishFragment
import com.almelia.news.fragment.DownloadingFragment
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.downloadmag.PackageDownloadManager

import kotlinx.android.synthetic.main.activity_download.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadMangerActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Index of the visible page, 0 for finished and 1 for downloading; setSelectStatus and the
     * 100011 edit event use it to choose a fragment.
     */
    var postion: Int = 0
    /**
     * Kept as fields because setSelectStatus queries them later; they stay null until getData
     * creates them.
     */
    var downloadingFragment: DownloadingFragment? = null
    var downloadFinishFragment: DownloadFinishFragment? = null

    override fun reloadData() {
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_download)
    }

    override fun getViews() {
    }

    override fun bindListener() {}

    /**
     * Order matters here: both fragments must exist before setTabItem, because setTabItem ends by
     * calling setSelectStatus, which reads them.
     */
    override fun getData() {
        refreshDownload()
        RxUtils.rxClick(back, this)
        //标题
        top_bar?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        top_bar?.findViewById<TextView>(R.id.title)?.text = "离线中心"
        top_bar?.findViewById<TextView>(R.id.right_text)?.text = "编辑"
        top_bar?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
        RxUtils.rxClick(top_bar?.findViewById<TextView>(R.id.right_text), this)
        postion = intent.getIntExtra("postion", 0)
        //创建适配器pageradapter
        var datas = ArrayList<Fragment>()
        downloadFinishFragment = DownloadFinishFragment()
        downloadingFragment = DownloadingFragment()
        datas.add(downloadFinishFragment!!)
        datas.add(downloadingFragment!!)
        viewpager?.adapter = PagerAdapter(supportFragmentManager, datas)
        if(datas.size<postion){
            postion=0
        }

        // With two pages, a limit of 2 keeps both fragments alive in the pager while the user
        // switches between them.
        viewpager?.offscreenPageLimit = 2
        setTabItem()
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every page change refreshes the edit button from the newly shown fragment, so the
            // button never shows the other page's state.
            override fun onPageSelected(position: Int) {
                postion = position
                setSelectStatus(postion)
            }
        })
        // Paired with unregisterEventBus in onDestroy; onEventMain only receives events between
        // these two calls.
        registerEventBus()
        //申请存储权限
        PermissionsUtils.writeStoragePermissions(this, 1)
    }

    /**
     * Unregisters before the base teardown so no event reaches the activity while it is being
     * destroyed.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }


    /**
     * Runs on the main thread because it updates views. Tag 100035 refreshes the button only when
     * its data equals the visible page, for example data 1 while postion is 1. Tag 100008 passes
     * Boolean data to changeSkin, and non-Boolean data is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            if (data?.tag == 100035) {
                if (data?.data != null && data.data == postion) {
                    setSelectStatus(postion)
                }
            } else if (data?.tag == 100008) {
                var isNight = data?.data
                if (isNight is Boolean) changeSkin(isNight)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 设置顶部tab选项
     */
    private fun setTabItem() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true//设置为平均分布
        val titles = arrayOf("已下载", "正在下载")
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = TabTitleView(context)
                simplePagerTitleView.setText(titles[index])
                simplePagerTitleView.setTextSize(17F)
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
        ViewPagerHelper.bind(magic_indicator, viewpager)
        // Jumps to the start page without animation, then sets the button once, because the
        // page-change listener is added only after this call.
        viewpager?.setCurrentItem(postion, false)
        setSelectStatus(postion)
    }

    /**
     * 扫描一次本地文件
     */
    private fun refreshDownload() {
        PackageDownloadManager.getInstance().refreshDownload()
    }

    /**
     * 设置全选完成编辑状态
     */
    private fun setSelectStatus(postion: Int) {
        // The button is derived from the fragment at postion. Edit state 1 shows the cancel label
        // and is always enabled. Otherwise it shows the edit label and is enabled by item count:
        // size 3 gives enabled at alpha 1, and size 0 gives disabled at alpha 0.5. A null fragment
        // gives a null size, which counts as enabled. An index other than 0 or 1 keeps the
        // starting -1, which disables the button.
        try {
            //是否处于编辑状态
            var state: Int? = 0
            var size: Int? = -1
            when (postion) {
                0 -> {
                    state = downloadFinishFragment?.getEditState()
                    size = downloadFinishFragment?.getDataSize()
                }
                1 -> {
                    state = downloadingFragment?.getEditState()
                    size = downloadingFragment?.getDataSize()
                }
            }
            var rightText = top_bar?.findViewById<TextView>(R.id.right_text)
            if (state != null && state == 1) {
                rightText?.text = "取消"
                rightText?.isEnabled = true
                rightText?.alpha = 1f
            } else {
                rightText?.isEnabled = if (size == null || (size != -1 && size != 0)) true else false
                // The half alpha is the only visual cue that the button is disabled.
                rightText?.alpha = if (rightText?.isEnabled == true) 1f else 0.5f
                rightText?.text = "编辑"
            }
        }catch (e:Exception){}
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            // The label flips here first, then RefreshEvent 100011 is posted with postion, so
            // EventBus subscribers know which page's edit mode was toggled.
            R.id.right_text -> {
                var string = top_bar?.findViewById<TextView>(R.id.right_text)?.text
                if ("编辑" == string) {
                    top_bar?.findViewById<TextView>(R.id.right_text)?.text = "取消"
                } else {
                    top_bar?.findViewById<TextView>(R.id.right_text)?.text = "编辑"
                }
                EventBus.getDefault().post(RefreshEvent(100011, postion))
            }
        }
    }

}
