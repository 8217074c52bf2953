/*
 * Binds one column article into a list row. The row shows the publish time, title, cover image,
 * and capped comment and like counts, and a tap opens the article detail screen with that one
 * article.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.SimpleColumnContent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.DateUtil
import com.almelia.news.util.RxUtils

class SimpleColumnContentViewHolder(viewGroup: ViewGroup) :BaseRecyclerViewHolder<SimpleColumnContent.SimpleColumnArticlesBeanX> (viewGroup, R.layout.item_simplecolumncontent) {
    override fun setData(data: SimpleColumnContent.SimpleColumnArticlesBeanX?, position: Int) {
        // The time is set only when data is non-null, so a null item keeps whatever time text the
        // reused view last showed.
        data?.let {
            itemView.findViewById<SkinTextView>(R.id.tv_time)?.text = DateUtil.getDataString(it.pubTime)
        }
        itemView.findViewById<TextView>(R.id.tv_title)?.text = data?.article?.title
        // Cover loading is skipped until the global ImageLoader is initialised, which leaves the
        // view's previous image in place.
        if (ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().displayImage(data?.article?.firstCoverUrl,  itemView.findViewById<SkinImageView>(R.id.iv_cover), NewsApplication.bannerOptions)
        }


        val commentCount = data?.article?.commentCount
        // Counts above 999 show as "999+": 1500 gives "999+" and 42 gives "42". A null count turns
        // into the text "null", but the next line hides the view in that case.
        val commentCountStr = if(commentCount != null && commentCount > 999){
            "999+"
        }else{
            commentCount.toString()
        }
        itemView.findViewById<SkinTextView>(R.id.tv_comment_count)?.text = commentCountStr
        // The view is hidden for zero, negative or null counts, so only positive counts are
        // visible.
        itemView.findViewById<SkinTextView>(R.id.tv_comment_count)?.visibility = if (commentCount != null && commentCount > 0) View.VISIBLE else View.GONE

        val praiseCount = data?.article?.likeCount
        // Uses the same cap as the comment count, so 2000 likes show as "999+".
        val praiseCountStr = if(praiseCount != null && praiseCount > 999){
            "999+"
        }else{
            praiseCount.toString()
        }
        itemView.findViewById<SkinTextView>(R.id.tv_praise_count)?.text = praiseCountStr
        itemView.findViewById<SkinTextView>(R.id.tv_praise_count)?.visibility = if (praiseCount != null && praiseCount > 0) View.VISIBLE else View.GONE

        RxUtils.rxClick(itemView) {
            // If the article is null, the tap does nothing.
            data?.article?.let {
                // The detail screen takes a list, so a one-item list opened at index 0 shows just
                // this article.
                val list = ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>()
                list.add(it)
                ActUtil.startListNewsDetailsAct(context, list, 0,false,0,null,null,false,false)
            }
        }
    }
}
