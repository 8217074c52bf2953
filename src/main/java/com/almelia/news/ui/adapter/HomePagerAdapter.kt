/*
 * Shows recommended magazine items as pages in a ViewPager, building each page fresh in
 * instantiateItem with an intro, a cover image, a release-date and volume line, and one tappable
 * row per related article. The previous and next arrows do not move the pager themselves. They
 * pass the target index to the registered callback, which the host is expected to act on. setDatas
 * swaps the list and notifies the pager. Because getItemPosition always answers POSITION_NONE,
 * every visible page is then destroyed and rebuilt from the new list.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.App_index_4
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

import java.text.SimpleDateFormat

class HomePagerAdapter(var mContext: Context?) : PagerAdapter() {
    /**
     * Receives the index of the page the user asked to move to; arrow taps are silently dropped
     * while it is unset.
     */
    private var callBack: Callback<Int>? = null

    /**
     * A null list is treated as zero pages by getCount.
     */
    private var datas: ArrayList<App_index_4.RecommendItem>? = null

    fun setCallBack(callBack: Callback<Int>?) {
        this.callBack = callBack
    }

    fun setDatas(datas: ArrayList<App_index_4.RecommendItem>?) {
        this.datas = datas
        // Combined with POSITION_NONE below, this forces existing pages to be rebuilt rather than
        // kept with stale content.
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    /**
     * Null data yields zero pages instead of throwing.
     */
    override fun getCount(): Int = if (datas == null) 0 else datas?.size!!

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_home_recomment, container, false)
        val item = datas?.get(position)
        view?.findViewById<TextView>(R.id.tv_intro)?.text = item?.content
        // When the loader has not been initialised the cover is left as inflated, without an image
        // request.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(item?.mag?.coverUrl,
                    view?.findViewById<SkinImageView>(R.id.iv_mag_cover),
                    NewsApplication.displayImageOptions)
        }
        // releaseDate is parsed as epoch milliseconds, and a missing value formats time zero. The
        // date is followed by two spaces and the volume label from StringUtils.noLastZero.
        view?.findViewById<TextView>(R.id.tv_vol)?.text = SimpleDateFormat("yyyy.MM.dd").format(java.util.Date(
                item?.mag?.releaseDate?.toLong() ?: 0L))
                .plus("  ").plus("总第").plus(StringUtils.noLastZero(item?.mag?.vol.takeIf { item != null }?.let { item?.mag?.vol })).plus("期")
        // Fills the tip container with the item's related-article rows.
        addTips(item?.articleRelations, view?.findViewById<LinearLayout>(R.id.ll_tip_content))

        view?.findViewById<SkinImageView>(R.id.iv_next)?.apply {
            // Dims the next arrow to half opacity on the last page; with five items only position
            // 4 is dimmed.
            alpha = if (position == (datas?.size ?: 0) - 1) 0.5f else 1f
        }
        view?.findViewById<SkinImageView>(R.id.iv_pre)?.apply {
            alpha = if (position == 0) 0.5f else 1f
        }

        view?.findViewById<SkinImageView>(R.id.iv_next)?.setOnClickListener {
            // The last page ignores next taps; with an empty list size minus one is -1, which no
            // position matches.
            if (position == (datas?.size ?: 0) - 1) return@setOnClickListener
            callBack?.call(position + 1)
        }
        view?.findViewById<SkinImageView>(R.id.iv_pre)?.setOnClickListener {
            // The first page ignores previous taps, so the callback never receives -1.
            if (position == 0) return@setOnClickListener
            callBack?.call(position - 1)
        }

        // The cover tap opens the magazine detail, passing the cover view, and logs an analytics
        // event whose label repeats the date and volume text without the two spaces.
        RxUtils.rxClick(view?.findViewById<SkinImageView>(R.id.iv_mag_cover)) {
            ActUtil.startMagzineDetailsAct(mContext, item?.mag, view?.findViewById<SkinImageView>(R.id.iv_mag_cover), true, null, false)
            MobclickAgentUtils.mobclick_main_book_mag(mContext,
                    SimpleDateFormat("yyyy.MM.dd").format(java.util.Date(
                            item?.mag?.releaseDate?.toLong() ?: 0L)).plus("总第").plus(StringUtils.noLastZero(item?.mag?.vol.takeIf { item != null }?.let { item?.mag?.vol })).plus("期"))
        }

        // The returned view doubles as the page key, which is what the identity check in
        // isViewFromObject relies on.
        container.addView(view)
        return view
    }

    private fun addTips(relations: List<App_index_4.ArticleRelation>?, container: ViewGroup?) {
        // A null or empty list returns before touching the container, leaving it as inflated.
        if (relations.isNullOrEmpty()) return
        container?.removeAllViews()
        for (relation in relations!!) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_releation_layout, null)
            // The id, type and text are copied into locals for each row, so each click handler
            // opens its own relation; a missing id or type becomes 0.
            val articleId = relation?.articleId ?: 0
            val articleType = relation?.articleType ?: 0
            val content = relation?.content

            RxUtils.rxClick(view) {
                ActUtil.getNewsDetailsDataForStart(mContext, articleId, articleType, null)
                MobclickAgentUtils.mobclick_main_book_article(mContext, content)

            }

            view?.findViewById<TextView>(R.id.tv_releatin)?.text = relation?.content

            container?.addView(view)

        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Relies on instantiateItem having returned the page view itself as the key object.
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every page is reported as gone, so notifyDataSetChanged recreates all of them.
        return PagerAdapter.POSITION_NONE
    }
}
