/*
 * Binds one featured article into a list row. Each setData call re-applies the grey skin flag to
 * the cover and rank label, sets the title, and loads the cover. It then decides whether the rank
 * number and the free badge show, builds one combined comment and like line, and registers the row
 * click that opens the article. Because rows are recycled, every view state is written on each
 * bind rather than once.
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
import com.almelia.news.util.RxUtils.rxClick
import kotlinx.android.synthetic.main.item_hot_recommend_layout.view.*

/**
 * 热门精选viewholder
 */
@Deprecated("旧版")
class HotRecommendViewHolder(
    viewGroup: ViewGroup?,
    var name: String,
    var isNeedGrey: Boolean
) : BaseRecyclerViewHolder<App_index_4.ArticleFeaturedsBean>(viewGroup, R.layout.item_hot_recommend_layout) {

    override fun setData(data: App_index_4.ArticleFeaturedsBean?, position: Int) {
        super.setData(data, position)
        // The flag is assigned before applyCoverSkin so that the skin call sees the current
        // isNeedGrey value.
        itemView?.iv_cover?.isNeedGray = isNeedGrey
        itemView?.iv_cover?.applyCoverSkin()
        itemView?.tv_labe?.isNeedGray = isNeedGrey
        itemView?.tv_labe?.applyCoverSkin()
        itemView?.tv_title?.text = data?.title

        if (ImageLoader.getInstance().isInited) {
            // The cover is only requested once ImageLoader has been initialised; otherwise the
            // image view is not touched here.
            ImageLoader.getInstance().displayImage(data?.firstCover, itemView?.iv_cover, NewsApplication.bannerOptions)
        }
        // 类型2、4不显示序号
        if (2 != data?.type && 4 != data?.type) {
            itemView?.tv_labe?.visibility = VISIBLE
            // A null tagPosition shows "1", and a tagPosition of 2 shows "3".
            itemView?.tv_labe?.text = "${(data?.tagPosition ?: 0) + 1}"
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row's layout does not
            // shift between types.
            itemView?.tv_labe?.visibility = INVISIBLE
        }

        // Reset first so a recycled row never keeps the badge; only type 4 with isFree 1 shows it.
        itemView?.iv_lable?.visibility = View.INVISIBLE
        if (data?.type == 4 && data?.isFree == 1) {//消费形式：免费
            itemView?.iv_lable?.visibility = View.VISIBLE
        }

        // For example, 5 comments and 3 likes give "评论5｜点赞3", 0 comments and 3 likes give "点赞3",
        // and 0 of both give an empty string.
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
        // An empty count string hides the view with GONE, so it takes no space.
        itemView?.tv_comment_count?.visibility = (if (TextUtils.isEmpty(stringBuffer.toString())) GONE else VISIBLE)
        itemView?.tv_comment_count?.text = stringBuffer.toString()
        // The listener is set again on every bind and captures this bind's data, so a recycled row
        // opens its current article.
        rxClick(itemView) {
            ActUtil.selectedStart(data, context)
        }
    }
}
