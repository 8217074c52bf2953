/*
 * Binds one TabItem's featuredColumnArticle into a recommended-article row, filling in the time,
 * cover, VIP badge, title, divider and the comment and like counts, then wiring the row's click.
 * Every value is read through safe calls, so a null item or article leaves views empty, hidden or
 * untouched instead of failing. Views are looked up by id on each bind rather than being kept in
 * fields.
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
import com.almelia.news.model.App_index_4
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.DateUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

class TabHomeArticleViewHolder : BaseRecyclerViewHolder<TabItem> {

    constructor(viewGroup: ViewGroup) : super(viewGroup, R.layout.item_hot_recommend_layout)

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        // The time is written only when pubTime exists, so with no pubTime the view keeps whatever
        // text it already had.
        data?.featuredColumnArticle?.pubTime?.let { itemView.findViewById<SkinTextView>(R.id.tv_time)?.setText(DateUtil.getDataString(it)) }
        itemView.findViewById<SkinImageView>(R.id.iv_cover)?.isNeedGray = true
        itemView.findViewById<SkinImageView>(R.id.iv_cover)?.applyCoverSkin()
        itemView.findViewById<SkinTextView>(R.id.tv_labe)?.setVisibility(View.GONE)
        // The VIP badge is hidden only when isFree equals 1. A null isFree, 0 or any other value
        // shows it.
        itemView.findViewById<SkinImageView>(R.id.img_vip)?.setVisibility(if (data?.featuredColumnArticle?.isFree == 1) View.GONE else View.VISIBLE)
        if (data?.featuredColumnArticle?.title != null) {
            // The null check above is what allows the title to be passed with !!. The text is
            // handed to both title views, together with the hasAudio flag and the tab's length
            // limit.
            StringUtils.setAudioTitle(getContext(), data?.featuredColumnArticle?.hasAudio, data?.featuredColumnArticle?.title!!, itemView.findViewById(R.id.tv_title), itemView.findViewById(R.id.tv_title2), StringUtils.TabHomeTitleLength, false)
        } else {
            itemView.findViewById<TextView>(R.id.tv_title)?.text = ""
        }
        // The first row hides its divider with INVISIBLE, which keeps the divider's space in the
        // layout.
        itemView.findViewById<View>(R.id.view_line)?.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

        // Universal Image Loader throws if displayImage is called before it has been initialised,
        // so the cover is left unloaded in that case.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(data?.featuredColumnArticle?.firstCover, itemView.findViewById<SkinImageView>(R.id.iv_cover), NewsApplication.bannerOptions)
        }


        itemView.findViewById<SkinImageView>(R.id.iv_lable)?.setVisibility(View.INVISIBLE)

        // Counts above 999 are shown as "999+"; a missing or zero count hides the view
        itemView.findViewById<SkinTextView>(R.id.tv_comment_count)?.setText(if (data?.featuredColumnArticle?.commentCount != null && data?.featuredColumnArticle?.commentCount!! > 999) "999+" else data?.featuredColumnArticle?.commentCount.toString())
        // Text and visibility are decided separately. For example, 1500 gives "999+" and is shown,
        // 0 gives "0" but is hidden, and null gives "null" but is hidden.
        itemView.findViewById<SkinTextView>(R.id.tv_comment_count)?.setVisibility(if (data?.featuredColumnArticle?.commentCount != null && data?.featuredColumnArticle?.commentCount!! > 0) View.VISIBLE else View.GONE)
        itemView.findViewById<SkinTextView>(R.id.tv_praise_count)?.setText(if (data?.featuredColumnArticle?.likeCount != null && data?.featuredColumnArticle?.likeCount!! > 999) "999+" else data?.featuredColumnArticle?.likeCount.toString())
        itemView.findViewById<SkinTextView>(R.id.tv_praise_count)?.setVisibility(if (data?.featuredColumnArticle?.likeCount != null && data?.featuredColumnArticle?.likeCount!! > 0) View.VISIBLE else View.GONE)

        // The click lambda captures this bind's data, so it logs and opens the article that is
        // currently bound.
        RxUtils.rxClick(itemView) {
            MobclickAgentUtils.mobclick_main_article_detail(getContext(), data?.featuredColumnArticle?.title, data?.featuredColumnArticle?.articleId?.toString())
            ActUtil.selectedStart(data?.featuredColumnArticle, getContext())
        }


    }


}
