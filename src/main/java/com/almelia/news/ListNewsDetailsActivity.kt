/*
 * Shows the articles passed in the launching intent as a swipeable pager with one
 * NewsDetailsFragment per article, opening on the requested position. getViews reads the intent
 * extras into fields before building the adapter, because each page's arguments are filled from
 * those fields when the pager creates it. The activity registers with EventBus at that point and
 * unregisters in onDestroy; its main-thread handler can lock paging or move to another article.
 * finish can open the magazine details page before closing.
 */
package com.almelia.news

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.almelia.news.customview.NoScrollViewPager
import com.almelia.news.fragment.NewsDetailsFragment
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 文章详情：左右翻看文章列表，每篇文章一页 NewsDetailsFragment
 */
class ListNewsDetailsActivity : BaseActivity() {

    private var data: ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>? = null
    /**
     * Index of the first page shown, in data's order.
     */
    private var postion = 0
    private var isDownload = false
    private var magId = 0                                  // 所属杂志编号，0 表示单篇文章
    private var magData: All_mag_page.MagListBean? = null
    private var eventStyle: String? = null
    private var openMag = false                            // 退出时打开杂志详情

    override fun setActivityContentView() {
        setContentView(R.layout.activity_list_news_details)
    }

    override fun isNeedStatistical(): Boolean {
        return true
    }

    override fun getViews() {
        super.getViews()
        // A failed cast stops the remaining extras from being read, so those fields keep their
        // defaults; with data null the pager still builds and shows zero pages.
        try {
            data = intent.getSerializableExtra(ActUtil.DATA) as ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>?
            postion = intent.getIntExtra(ActUtil.KEY_postion, 0)
            isDownload = intent.getBooleanExtra(ActUtil.KEY_isDownload, false)
            magId = intent.getIntExtra(ActUtil.KEY_MAGID, 0)
            magData = intent.getSerializableExtra(ActUtil.KEY_magData) as All_mag_page.MagListBean?
            eventStyle = intent.getStringExtra(ActUtil.KEY_eventStyle)
            // KEY_Type is a boolean in this intent.
            openMag = intent.getBooleanExtra(ActUtil.KEY_Type, false)
        } catch (e: Exception) {
        }
        val viewPager = findViewById<NoScrollViewPager>(R.id.viewpager)
        viewPager?.setNoScroll(false)
        viewPager?.adapter = NewsDetailsPagerAdapter(supportFragmentManager)
        viewPager?.setCurrentItem(postion, false)
        // Paired with unregisterEventBus in onDestroy.
        registerEventBus()
    }

    /**
     * 当前文章所属杂志（单篇文章为 0）
     */
    fun getDataMagId(): Int {
        return magId
    }

    /**
     * 当前页的文章编号，没有时为 0
     */
    fun getArticleId(): Int {
        return try {
            // Reads the pager's current index into data; a null list or an out-of-range index is
            // caught and gives 0.
            data!![findViewById<NoScrollViewPager>(R.id.viewpager)!!.currentItem].id
        } catch (e: Exception) {
            0
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(event: RefreshEvent?) {
        try {
            when (event?.tag) {
                // 网页视频全屏时不能翻页
                100049 -> findViewById<NoScrollViewPager>(R.id.viewpager)?.setNoScroll(event.data == true)
                // 从音频页回到正在收听的文章：datas[0] 杂志编号，datas[1] 文章编号
                100052 -> {
                    // Events for another magazine are ignored; with magId 0 (a single article)
                    // only events carrying 0 pass.
                    if (event.datas[0] as Int != magId) return
                    val articleId = event.datas[1] as Int
                    // For ids [7, 9, 12] and articleId 12 the index is 2; an unknown id or null
                    // data gives -1, and the page stays.
                    val index = data?.indexOfFirst { it.id == articleId } ?: -1
                    if (index >= 0) findViewById<NoScrollViewPager>(R.id.viewpager)?.setCurrentItem(index, false)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun finish() {
        // Runs only when the intent asked for it and a magazine was passed; the page opens before
        // this activity closes.
        if (openMag && magData != null) {
            ActUtil.startMagzineDetailsAct(mActivity, magData, null, false, eventStyle, false)
        }
        super.finish()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Built with the user-visible-hint behaviour: NewsDetailsFragment stops page media and read
     * logging through setUserVisibleHint when it leaves the screen.
     */
    private inner class NewsDetailsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return data?.size ?: 0
        }

        override fun getItem(position: Int): Fragment {
            // true marks a single article not tied to a magazine.
            val fragment = NewsDetailsFragment().setData(magId == 0)
            val bundle = Bundle()
            bundle.putBoolean("isDownload", isDownload)
            bundle.putInt("magid", magId)
            // data is non-null here, since getCount is 0 when it is null and no page is requested.
            bundle.putInt("articleId", data!![position].id)
            fragment.arguments = bundle
            fragment.eventStyle = eventStyle
            return fragment
        }
    }
}
