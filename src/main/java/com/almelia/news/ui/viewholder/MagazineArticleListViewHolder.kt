/*
 * Binds one article of a subscribed magazine into a row. It sets the date, an audio-aware title,
 * the cover, capped comment and like counts, and the pin, lock and VIP or free badges. A click
 * logs the article and opens its detail page. The lock decision reads isFreeMag from the hosting
 * activity, so this holder only works when its context is a MagazineArticleListActivity.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.MagazineArticleListActivity
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.MagArticleList
import com.almelia.news.util.ActUtil
import com.almelia.news.util.DateUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils.rxClick
import com.almelia.news.util.StringUtils
import kotlinx.android.synthetic.main.item_mag_art_list.view.*

/**
 * 订阅期刊对应的文章列表
 */
class MagazineArticleListViewHolder(viewGroup: ViewGroup?)
    : BaseRecyclerViewHolder<MagArticleList.ArticlesBeanX>(viewGroup, R.layout.item_mag_art_list) {

    override fun setData(data: MagArticleList.ArticlesBeanX?, position: Int) {
        if (data?.publishTime != null) {
            // The time text is only written when publishTime is present.
            itemView?.tv_time?.text = DateUtil.getDataString(data.publishTime)
        }

        if (data?.title != null) {
            // setAudioTitle receives hasAudio, both title views and the TabHomeTitleLength limit,
            // and lays out the title from them.
            StringUtils.setAudioTitle(context, data.hasAudio, data.title, itemView.tv_title, itemView?.tv_title2, StringUtils.TabHomeTitleLength, false)
        } else {
            itemView?.tv_title?.text = ""
        }

        if (ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().displayImage(data?.coverUrl, itemView?.iv_cover, NewsApplication.bannerOptions)
        }

        // Counts above 999 are capped: 1200 shows "999+" and 42 shows "42".
        itemView?.tv_comment_count?.text = if (data?.commentCount != null) {
            if (data?.commentCount!! > 999) "999+" else data?.commentCount.toString()
        } else data?.commentCount.toString()
        // The count is hidden for null or 0 and shown for any positive value.
        itemView?.tv_comment_count?.visibility = if (data?.commentCount != null) {
            if (data?.commentCount!! > 0) View.VISIBLE else View.GONE
        } else View.GONE

        // The like count uses the same cap as comments, so 1000 shows "999+".
        itemView?.tv_praise_count?.text = if (data?.likeCount != null) {
            if (data?.likeCount!! > 999) "999+" else data?.likeCount.toString()
        } else data?.likeCount.toString()
        itemView?.tv_praise_count?.visibility = if (data?.likeCount != null) {
            if (data?.likeCount!! > 0) View.VISIBLE else View.GONE
        } else View.GONE


        // Only top == 1 shows the pin icon.
        itemView?.iv_totop?.visibility = if (data?.top == 1) View.VISIBLE else View.GONE

        // The lock shows only when the activity's isFreeMag is 0 and the article has isPreview 0
        // and isBuyArticle 0; any other context type makes this cast throw ClassCastException.
        itemView?.iv_lock?.visibility = if (((context as MagazineArticleListActivity).isFreeMag == 0) && (data?.isPreview == 0 && data?.isBuyArticle == 0)) View.VISIBLE else View.GONE

        // The free icon needs the article's own isFreeMag 0 and isPreview 1; every other
        // combination shows the VIP icon.
        itemView?.iv_vip?.setImageResource(if ((data?.isFreeMag == 0) && (data?.isPreview == 1)) R.drawable.column_free else R.drawable.column_vip)


        rxClick(itemView) {
            MobclickAgentUtils.mobclick_main_article_detail(context, data?.title, data?.id?.toString())

            // The detail page is opened by id and articleType with the "KTX_FEATURED" tag after
            // the click is logged.
            ActUtil.getNewsDetailsDataForStart(context, data!!.id, data.articleType, "KTX_FEATURED")

        }
    }

}
