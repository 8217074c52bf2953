/*
 * Shows up to ten magazine entries as pages of a ViewPager. Each page is inflated once and kept in
 * a SparseArray by position until destroyItem drops it. instantiateItem inflates or reuses a page,
 * shifts the title and issue lines down on notch screens, resets the cover placeholder and then
 * calls bindData. bindData fills in the new badge, cover, title, price and issue line, and
 * attaches three click handlers that branch on purchase status and magType. setData swaps the
 * list, returns to the first page and reapplies the scale transformer to cached pages 0 and 1.
 * getItemPosition keeps a page only while the item tagged on it still equals the list entry at its
 * tagged position.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.othercustom.ScalePageTransformer
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * When isHairtail is true, instantiateItem enlarges the top margins of the title and issue lines.
 * The transformer is only applied by hand in setData.
 */
class HomeMagzinePagerAdapter(var mContext: Context?,var isHairtail: Boolean,var scalePageTransformer: ScalePageTransformer?) : PagerAdapter() {

    /**
     * The list may hold more than maxCount items; only the first ten become pages.
     */
    var datas: List<All_mag_page.MagListBean>? = null

    /**
     * Pages are cached by position, so setData can reach the live pages 0 and 1 directly.
     */
    var views: SparseArray<View>? = SparseArray()

    companion object {
        val maxCount = 10
    }

    override fun getCount(): Int {
        // For example, 25 items give 10 pages and a null list gives 0.
        return Math.min(maxCount, datas?.size ?: 0)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        var view = views?.get(position)
        if (view == null) {

            // The view is not attached here because container.addView attaches it below.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_pager_homemagzine, container, false)

            views?.put(position, view)
        }



        //适配刘海屏
        if(isHairtail&&mContext!=null){
            // The layout params are cast to a nullable type, so a missing view gives null and is
            // skipped rather than throwing.
            val layoutParams = view?.findViewById<TextView>(R.id.tv_title)?.layoutParams as ConstraintLayout.LayoutParams?
            layoutParams?.topMargin = mContext!!.resources.getDimension(R.dimen.dp_18).toInt()
            view?.findViewById<TextView>(R.id.tv_title)?.layoutParams = layoutParams

            val layoutParams1 = view?.findViewById<TextView>(R.id.tv_issue)?.layoutParams as ConstraintLayout.LayoutParams?
            layoutParams1?.topMargin = mContext!!.resources.getDimension(R.dimen.dp_15).toInt()
            view?.findViewById<TextView>(R.id.tv_issue)?.layoutParams = layoutParams1
        }

        if(mContext!=null&&view!=null){
            val imageView = view.findViewById<ImageView>(R.id.iv_magzine_pic)
            // The default cover is set before the image loads, so a reused page does not briefly
            // show the previous magazine.
            imageView?.setImageDrawable(mContext!!.resources.getDrawable(R.drawable.item_defatult_ver))
        }


        bindData(view, position)

        container.addView(view)
        return view!!
    }

    private fun bindData(view: View?, position: Int) {

        if(datas.isNullOrEmpty()){
            return
        }

        if (!(datas?.size!! >= position)){
            return
        }

        if(datas?.get(position) == null){
            return
        }

        // getItemPosition reads these two tags to tell whether this page still shows current data.
        view?.setTag(R.id.tag_position,position)

        view?.setTag(R.id.tag_data,datas?.get(position))


        // This runs only for the first page and only while the shared value is negative. The post
        // delays the work until layout has measured ll_noclick. Its height then replaces the
        // negative value, so later binds skip this block, and the same height is sent as event
        // 100024.
        if(position==0&& GlobleData.magzineAFragment_isPagerAdapterCalled<0&&view!=null){
            val ll_noclick = view?.findViewById<View>(R.id.ll_noclick)
            ll_noclick?.post(Runnable {
                GlobleData.magzineAFragment_isPagerAdapterCalled = view!!.findViewById<View>(R.id.ll_noclick).measuredHeight

                EventBus.getDefault().post(RefreshEvent(100024,view?.findViewById<View>(R.id.ll_noclick)?.measuredHeight))
            })

        }


        ///处理new标识
        val isNew = datas?.get(position)?.isNew==1
        // New items are recorded through IsNewUtils by magType and id, and also show the badge.
        if(isNew){
            view?.findViewById<View>(R.id.viewNew)?.visibility = View.VISIBLE
            IsNewUtils.putNewMag(datas!![position].magType,datas!![position].id)
        }else{
            view?.findViewById<View>(R.id.viewNew)?.visibility = View.GONE
        }

        ImageLoader.getInstance().displayImage(datas?.get(position)?.coverUrl, view?.findViewById<ImageView>(R.id.iv_magzine_pic), NewsApplication.unImageOnLoadingNoDisplayerOptions)


        var title:StringBuilder? = null
        // magType 3 or 4 shows the plain title, and magType 2 shows the issue number. Any other
        // type shows releaseDate, read as epoch milliseconds, then four spaces and the issue
        // number. If building the title throws, title stays null and the old text remains.
        try {
            val spannableStringBuilder = if(datas?.get(position)?.magType==3||datas?.get(position)?.magType==4){
                StringBuilder().append(datas?.get(position)?.title)
            }else{
                if(datas?.get(position)?.magType==2){
                    StringBuilder("总第").append(StringUtils.noLastZero(datas?.get(position)?.vol)).append("期")
                }else{
                    StringBuilder(SimpleDateFormat("yyyy.MM.dd").format(Date(datas!![position].releaseDate.toLong()))).append("    ").append("总第").append(StringUtils.noLastZero(datas?.get(position)?.vol)).append("期")
                }
            }
            title = spannableStringBuilder

            view?.findViewById<TextView>(R.id.tv_title)?.text = spannableStringBuilder?.toString()
        } catch (e: Exception) {
        }



        // Bought or free magazines hide the price strip and label the button as read.
        if (datas?.get(position)?.isBuyMag == 1 || datas?.get(position)?.isfree == 1) {

            view?.findViewById<TextView>(R.id.tv_buy_one_bg)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_buy)?.text = "阅读"

        } else {

            view?.findViewById<TextView>(R.id.tv_buy_one_bg)?.visibility = View.VISIBLE

            // price is in cents: 1250 becomes 12.5f before noLastZero formats it.
            view?.findViewById<TextView>(R.id.tv_buy_one_bg)?.text = "${StringUtils.noLastZero(datas?.get(position)!!.price / 100.0f)}元 解锁整本"
            view?.findViewById<TextView>(R.id.tv_buy)?.text = "开通VIP免费读"
        }

        // Type 3 shows the release month and the author, if one exists. Every other type shows how
        // many users bought it.
        if(datas?.get(position)?.magType==3){
            view?.findViewById<TextView>(R.id.tv_issue)?.run {

                text = SimpleDateFormat("yyyy年M月").format(Date(datas?.get(position)?.releaseDate!!.toLong()))+if(TextUtils.isEmpty(datas!![position].author)) "" else "   "+datas!![position].author
            }
        }else{
            view?.findViewById<TextView>(R.id.tv_issue)?.run {
                text = "已有" + datas?.get(position)?.buyUserCount + "人购买"
            }
        }

        //付费和订阅按钮
        RxUtils.rxClick(view?.findViewById<View>(R.id.tv_buy_one_bg)) {
            // The handler reads datas when clicked, not when bound, so it acts on whatever list
            // setData last installed. An unpaid tap logs the title and magType, opens the purchase
            // screen and returns. A paid or free tap opens the article list for type 4 and the
            // details screen otherwise.
            if (datas?.get(position)?.isBuyMag == 1 || datas?.get(position)?.isfree == 1) {

            } else {
                val properties = HashMap<String, String>()
                if(!TextUtils.isEmpty(title?.toString())){
                    properties["title"] = title.toString()
                }
                if(datas?.get(position)?.magType!=null){
                    properties["magType"] = datas!![position].magType.toString()
                }
                MobclickAgentUtils.mobclick_mag_buy(mContext, properties)

                ActUtil.startBuyMagzineAct(mContext, datas?.get(position), "KTX_MAG_LIST", null)
                return@rxClick
            }

            if(datas?.get(position)?.magType==4){
                ActUtil.startMagazineArticleListAct(mContext,datas!![position].id)
            }else{
                ActUtil.startMagzineDetailsAct(mContext,datas?.get(position),view?.findViewById(R.id.iv_magzine_pic), true,null,false)
            }

        }
        // For unpaid items this button logs the title, using an empty string when it is null, and
        // opens the subscription screen instead of buying.
        RxUtils.rxClick(view?.findViewById<View>(R.id.tv_buy)) {
            if (datas?.get(position)?.isBuyMag == 1 || datas?.get(position)?.isfree == 1) {

            } else {

                MobclickAgentUtils.mobclick_maglist_vip(mContext,title?.toString() ?: "")
                ActUtil.startSubscriptionHomeAct(mContext)
                return@rxClick
            }

            if(datas?.get(position)?.magType==4){
                ActUtil.startMagazineArticleListAct(mContext,datas!![position].id)
            }else{
                ActUtil.startMagzineDetailsAct(mContext, datas?.get(position), view?.findViewById(R.id.iv_magzine_pic), true,null,false)
            }

            return@rxClick
        }


        //点击封面和书脊
        RxUtils.rxClick(view?.findViewById<View>(R.id.ll_noclick)) {

            // A tap on the cover always logs the event and opens the content, whatever the
            // purchase status.
            val properties = HashMap<String, String>()
            if(!TextUtils.isEmpty(title?.toString())){
                properties["title"] = title.toString()
            }
            MobclickAgentUtils.mobclick_mag_cover(mContext, properties)



            if(datas?.get(position)?.magType==4){
                ActUtil.startMagazineArticleListAct(mContext,datas!![position].id)
            }else{
                ActUtil.startMagzineDetailsAct(mContext, datas?.get(position), view?.findViewById(R.id.iv_magzine_pic), true,null,false)

            }
        }


    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cache entry is dropped so a later instantiateItem inflates a new view for this
        // position.
        views?.remove(position)

        container.removeView(`object` as View)
    }



    fun setData(data: List<All_mag_page.MagListBean>?,  viewpager: ViewPager?) {
        datas = data

        // This makes the pager call getItemPosition on its current pages; pages whose tagged item
        // no longer matches are destroyed and rebuilt.
        notifyDataSetChanged()

        // Jumping without animation keeps the first page centered before the transformer runs.
        viewpager?.setCurrentItem(0, false)

        // The transformer is applied by hand with offset 0 for the centered page and 1 for its
        // right neighbour, so they look right before any scroll.
        if (views?.get(0) != null) {
            scalePageTransformer?.transformPage(views?.get(0)!!, 0f)
        }

        if (views?.get(1) != null) {
            scalePageTransformer?.transformPage(views?.get(1)!!, 1f)
        }
    }

    //重写以下方法
    override fun getItemPosition(`object`: Any): Int {
        // Any failed cast, missing tag or index outside the list lands in the catch and falls
        // through to POSITION_NONE.
        try {
            var view = `object` as View

            var tag_data = view.getTag(R.id.tag_data) as All_mag_page.MagListBean

            var data_from_datas = datas?.get(view.getTag(R.id.tag_position) as Int)

            if (tag_data == data_from_datas) {

                // If the item is unchanged, the superclass result is used, which keeps the page in
                // place.
                return super.getItemPosition(`object`)
            }

        } catch (e: Exception) {
        }

        return PagerAdapter.POSITION_NONE

    }

}
