/*
 * Shows the user's growth levels: a swipeable pager of level cards on top and, below it, an
 * expandable list of the gifts for the level being shown. getViews wires up the top bar, registers
 * the pager callback and asks the server for level info. The response sets info, shows the avatar,
 * VIP badge and nickname, loads the current level's gifts into datas and builds the pager adapter.
 * After that, each page change replaces datas with that page's gift list, calls setLevelData to
 * rebuild the rows and restyles the six level markers. The callback and the help button do nothing
 * until info has arrived.
 */
package com.almelia.news

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.LevelInfoBean
import com.almelia.news.ui.adapter.LevelCardPageAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils

import org.apache.http.Header

/**
 * Implements RxUtils.OnClickInterf, so the back and help views route their clicks to onViewClick.
 */
class GrowActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Null until the level request succeeds; it stays null if the request fails.
     */
    var info: LevelInfoBean? = null
    var headerAdapter: LevelCardPageAdapter? = null
    /**
     * Gift rows for the level on display; setLevelData reads this list and both the pager callback
     * and onSuccess refill it.
     */
    var datas: ArrayList<LevelInfoBean.LevelInfoListBean.LevelGiftInfoListBean>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Always passes true to the base class, whatever value the caller gives.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_grow)
    }

    override fun getViews() {
        super.getViews()
        val topbarView = findViewById<SkinTopBarView>(R.id.top_bar)
        val mTvcentertitle = topbarView?.findViewById<TextView>(R.id.title)
        mTvcentertitle?.text = "成长体系"
        val mIvleft = findViewById<SkinImageView>(R.id.back)
        RxUtils.rxClick(mIvleft, this)
        val helpView = findViewById<SkinImageView>(R.id.rigth_img)
        RxUtils.rxClick(helpView, this)
        val mIvRight = topbarView?.findViewById<SkinImageView>(R.id.rigth_img)
        mIvRight?.visibility = View.VISIBLE
        mIvRight?.setImageResource(R.drawable.help_icon)
        // Must be created before the request below, because onSuccess and the pager callback both
        // dereference datas with !!.
        datas = ArrayList<LevelInfoBean.LevelInfoListBean.LevelGiftInfoListBean>()
        val pagerLayout = findViewById<View>(R.id.topView)
        val mChoiceLv = pagerLayout?.findViewById<ViewPager2>(R.id.card_page)
        //设置缓存的页面数量
        mChoiceLv?.offscreenPageLimit = 3
        // Resolves the same pager as mChoiceLv, since both come from card_page inside topView.
        val mCardPageLayout = findViewById<View>(R.id.topView)
        val mCardPage = mCardPageLayout?.findViewById<ViewPager2>(R.id.card_page)
        // Each selection rebuilds the gift list for that level and highlights that level's point
        // and label among the six fixed markers.
        mCardPage?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("TAG", "onPageSelected: $position")
                // Pages can only show data after onSuccess has stored info, so selections made
                // before then are ignored.
                if (info == null) return
                // Clearing first keeps the list from piling up when the page changes; each level
                // entry is expected to have a non-null levelGiftInfoList, or the !! throws.
                datas!!.clear()
                datas!!.addAll(info?.levelInfoList?.get(position)?.levelGiftInfoList!!)
                setLevelData()

                // Resets all six points to the unselected drawable so that only the case below
                // marks one as selected.
                findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point1)?.setImageResource(R.drawable.level_point_l)
                findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point2)?.setImageResource(R.drawable.level_point_l)
                findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point3)?.setImageResource(R.drawable.level_point_l)
                findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point4)?.setImageResource(R.drawable.level_point_l)
                findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point5)?.setImageResource(R.drawable.level_point_l)
                findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point6)?.setImageResource(R.drawable.level_point_l)

                // Resets all six labels to the dim colour at 9sp; the selected label is then set
                // to the bright colour at 13sp.
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_1)?.setTextColor(Color.parseColor("#beb5a6"))
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_1)?.textSize = 9F
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_2)?.setTextColor(Color.parseColor("#beb5a6"))
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_2)?.textSize = 9F
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_3)?.setTextColor(Color.parseColor("#beb5a6"))
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_3)?.textSize = 9F
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_4)?.setTextColor(Color.parseColor("#beb5a6"))
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_4)?.textSize = 9F
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_5)?.setTextColor(Color.parseColor("#beb5a6"))
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_5)?.textSize = 9F
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_6)?.setTextColor(Color.parseColor("#beb5a6"))
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_6)?.textSize = 9F

                // Hidden for every page by default; only the last page shows it again.
                findViewById<View>(R.id.bottomView)?.visibility = View.GONE
                // Position maps directly to marker number; for example, position 2 lights point3
                // and tv_level_3. Positions above 5 leave every marker dim.
                when (position) {
                    0 -> {
                        findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point1)?.setImageResource(R.drawable.level_point)
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_1)?.setTextColor(Color.parseColor("#fff5ea"))
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_1)?.textSize = 13F
                    }
                    1 -> {
                        findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point2)?.setImageResource(R.drawable.level_point)
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_2)?.setTextColor(Color.parseColor("#fff5ea"))
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_2)?.textSize = 13F
                    }
                    2 -> {
                        findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point3)?.setImageResource(R.drawable.level_point)
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_3)?.setTextColor(Color.parseColor("#fff5ea"))
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_3)?.textSize = 13F
                    }
                    3 -> {
                        findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point4)?.setImageResource(R.drawable.level_point)
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_4)?.setTextColor(Color.parseColor("#fff5ea"))
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_4)?.textSize = 13F
                    }
                    4 -> {
                        findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point5)?.setImageResource(R.drawable.level_point)
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_5)?.setTextColor(Color.parseColor("#fff5ea"))
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_5)?.textSize = 13F
                    }
                    5 -> {
                        findViewById<View>(R.id.topView)?.findViewById<ImageView>(R.id.point6)?.setImageResource(R.drawable.level_point)
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_6)?.setTextColor(Color.parseColor("#fff5ea"))
                        findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.tv_level_6)?.textSize = 13F
                        // bottomView appears only when the sixth level card is selected.
                        findViewById<View>(R.id.bottomView)?.visibility = View.VISIBLE
                    }
                }

            }
        })

        // Sends no parameters, so the response depends only on what HttpUtil attaches for the
        // session.
        val params = RequestParams()
        HttpUtil.get(API.API_GET_exp_level_getLevelInfo, params, object :
            CustomerJsonHttpResponseHandler<LevelInfoBean?>() {
            override fun parseResponse(
                responseBody: String?,
                flag: Boolean
            ): LevelInfoBean {
                // Any parse error gives an empty LevelInfoBean instead of an exception, so
                // onSuccess still runs and stops at the empty-list check.
                return try {
                    var entity = JSonHelper.DeserializeJsonToObject(LevelInfoBean::class.java,responseBody) as LevelInfoBean
                    entity
                } catch (e: Exception) {
                    LevelInfoBean()
                }
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>?,
                responseString: String,
                response: LevelInfoBean?
            ) {
                // Stored before the pager gets its adapter, so the callback no longer returns
                // early once pages start to appear.
                info = response
                ImageForNetUtils.showHeadImageView(
                    info?.user?.image,
                    GlobleData.user?.isOffical,
                    findViewById<View>(R.id.topView)?.findViewById<SkinImageView>(R.id.icon)
                )
                // The VIP badge shows only when isVip is exactly 1; any other value, including a
                // missing info, hides it.
                if (info?.isVip == 1){
                    findViewById<View>(R.id.topView)?.findViewById<SkinImageView>(R.id.iv_vip)?.visibility = View.VISIBLE
                }else{
                    findViewById<View>(R.id.topView)?.findViewById<SkinImageView>(R.id.iv_vip)?.visibility = View.GONE
                }
                findViewById<View>(R.id.topView)?.findViewById<TextView>(R.id.name)?.text = info?.user?.nick
                // The header (avatar, badge, name) is still filled in when there are no levels,
                // but the gift list and the pager stay empty.
                if (info?.levelInfoList.isNullOrEmpty()) return
                // currentLevel counts from 1 while the list counts from 0; for example,
                // currentLevel 3 loads levelInfoList[2], the third card's gifts.
                datas!!.addAll(info?.levelInfoList?.get(info!!.currentLevel - 1)?.levelGiftInfoList!!)
                setLevelData()
                // Given the loaded info so each card can render one level; it is rebuilt on every
                // successful response.
                headerAdapter = LevelCardPageAdapter(this@GrowActivity, info!!)
                findViewById<View>(R.id.topView)?.findViewById<ViewPager2>(R.id.card_page)?.setAdapter(headerAdapter)
                // Opens the pager on the user's own level with the same 1-based to 0-based shift.
                // If this fires the callback, the callback clears datas before refilling it, so
                // the rows are not doubled.
                findViewById<View>(R.id.topView)?.findViewById<ViewPager2>(R.id.card_page)?.setCurrentItem(info!!.currentLevel - 1)
            }


            // Nothing is shown on failure; info stays null, so the pager has no adapter and the
            // help button does nothing.
            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable,
                responseString: String?,
                errorResponse: LevelInfoBean?
            ) {
            }
        }, this)

    }

    /**
     * Handles the clicks registered through RxUtils.rxClick for the back arrow and the help icon
     * in the top bar.
     */
    override fun onViewClick(view: View?) {
        when (view?.getId()) {
            R.id.back -> finish()
            R.id.rigth_img -> {
                // The help image URLs come from the level response, so nothing opens before it
                // arrives.
                if (info == null) return
                var mIntent = Intent(this, PhotoActivity1::class.java)
                // Chooses helpDarkUrl in dark mode and helpUrl otherwise; PhotoActivity1 receives
                // the chosen URL under the "ImgURL" key.
                if (PhoneManager.isAppDark()){
                    mIntent.putExtra("ImgURL", info!!.helpDarkUrl)
                }else{
                    mIntent.putExtra("ImgURL", info!!.helpUrl)
                }
                startActivity(mIntent)
            }
        }
    }

    /**
     * Rebuilds the gift rows from datas; it is called from onSuccess and from every page selection
     * after info is set.
     */
    fun setLevelData() {
        // Removes the previous level's rows so that each call shows only the current datas.
        findViewById<LinearLayout>(R.id.level_List)?.removeAllViews()
        // Range 0..size-1; a null or empty datas gives 0..-1, so the loop runs zero times.
        for (i in 0..(datas?.size ?: 0) - 1) {
            val info = datas?.get(i)
            val view = LayoutInflater.from(this).inflate(R.layout.item_grow, null)
            // Icons load only once the global ImageLoader is initialised; otherwise the row keeps
            // the layout's default image.
            if (ImageLoader.getInstance().isInited()){
                ImageLoader.getInstance().displayImage(
                    info?.iconUrl,
                    view?.findViewById<SkinImageView>(R.id.img_icon),
                    NewsApplication.displayImageOptions
                )
            }
            view?.findViewById<TextView>(R.id.tv_title)?.setText(info?.title)
            view?.findViewById<TextView>(R.id.tv_subtitle)?.setText(info?.subTitle)
            view?.findViewById<TextView>(R.id.tv_context)?.setText(info?.content)
            // Each row starts collapsed, with its content hidden and the down arrow shown; the
            // click handler below keeps the arrow and the content in step.
            view?.findViewById<ImageView>(R.id.up_icon)?.setImageResource(R.drawable.down_9x9)
            view?.findViewById<TextView>(R.id.tv_context)?.visibility = View.GONE
            // Toggles only this row: the lambda captures its own inflated view, so expanding one
            // gift leaves the other rows as they are.
            RxUtils.rxClick(view?.findViewById(R.id.view),{
                if (view?.findViewById<TextView>(R.id.tv_context)?.visibility == View.GONE){
                    view?.findViewById<TextView>(R.id.tv_context)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.up_icon)?.setImageResource(R.drawable.up_9x9)
                }else{
                    view?.findViewById<TextView>(R.id.tv_context)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.up_icon)?.setImageResource(R.drawable.down_9x9)
                }
            })
            // Rows are appended in datas order, so the list follows the gift order of the selected
            // level.
            findViewById<LinearLayout>(R.id.level_List).addView(view)
        }
    }
}
