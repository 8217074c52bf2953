/*
 * Binds the top featured article with a larger layout than the plain featured row. It adds a
 * content line, a tab caption chosen by type, the info text and a placeholder cover. Its click
 * both opens the article and sends an analytics event. All steps run inside one try block: an
 * exception at any step is caught and discarded, and the steps after it do not run for that bind.
 * The greying, rank, free badge and count rules match the plain featured holder.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.App_index_4
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils.rxClick
import kotlinx.android.synthetic.main.item_hot_top_recommend_layout.view.*

/**
 * 热门精选头条viewholder
 */
@Deprecated("旧版")
class HotTopRecommendViewHolder(
    viewGroup: ViewGroup?,
    var name: String,
    var isNeedGrey: Boolean
) : BaseRecyclerViewHolder<App_index_4.ArticleFeaturedsBean>(viewGroup, R.layout.item_hot_top_recommend_layout) {

    override fun setData(data: App_index_4.ArticleFeaturedsBean?, position: Int) {
        super.setData(data, position)
        try {
            itemView?.iv_cover?.isNeedGray = isNeedGrey
            itemView?.iv_cover?.applyCoverSkin()
            itemView?.tv_labe?.isNeedGray = isNeedGrey
            itemView?.tv_labe?.applyCoverSkin()
            itemView?.tv_title?.text = data?.title
            itemView?.tv_content?.text = data?.content
            // The default drawable is set before the load starts, so a recycled row does not show
            // the previous article's cover while the new image arrives.
            itemView?.iv_cover?.setImageDrawable(context.resources.getDrawable(R.drawable.item_default))
            // If ImageLoader is not initialised, the placeholder above stays.
            if (ImageLoader.getInstance().isInited) {
                ImageLoader.getInstance().displayImage(data?.firstCover, itemView?.iv_cover, NewsApplication.bannerOptions)
            }

            // Reset on each bind; only type 4 with isFree 1 makes the badge visible.
            itemView?.iv_lable?.visibility = View.INVISIBLE
            if (data?.type == 4 && data?.isFree == 1) {//消费形式：免费
                itemView?.iv_lable?.visibility = View.VISIBLE
            }
            rxClick(itemView) {
                ActUtil.selectedStart(data, context)
                // Logged after navigation starts, with the holder's name and the article title
                // passed to MobclickAgentUtils.
                MobclickAgentUtils.mobclick_main_article_click(context, name, data?.title)
            }

            // 类型2、4不显示序号
            if (2 != data?.type && 4 != data?.type) {
                itemView?.tv_labe?.visibility = VISIBLE
                // A null tagPosition gives "1"; a tagPosition of 0 also gives "1".
                itemView?.tv_labe?.text = "${(data?.tagPosition ?: 0) + 1}"
            } else {
                itemView?.tv_labe?.visibility = INVISIBLE
            }
            // Type 4 gets "每日精选"; every other type, including a null type, gets "热门文章".
            itemView?.tv_tab?.text = if (data?.type == 4) "每日精选" else "热门文章"
            itemView?.tv_buynum?.text = data?.info

            // For example, 12 comments and 0 likes give "评论12" without the separator, because the
            // separator is only added when both counts are non-zero.
            val stringBuffer = StringBuffer()
            if (0 != data?.commentCount) {
                stringBuffer.append("评论")
                stringBuffer.append(data?.commentCount)
                if (0 != data?.favoriteCount) {
                    stringBuffer.append("｜")
                }
            }
            if (0 != data?.favoriteCount) {
                stringBuffer.append("点赞")
                stringBuffer.append(data?.favoriteCount)
            }

            // If both counts are 0, the string stays empty and the line is removed with GONE.
            itemView?.tv_comment_count?.visibility = (if (TextUtils.isEmpty(stringBuffer.toString())) GONE else VISIBLE)
            itemView?.tv_comment_count?.text = stringBuffer.toString()
        } catch (e: Exception) {
        }
    }
}
