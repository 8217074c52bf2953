/*
 * Binds a home-tab row that shows a column title, a "more" link and a horizontal strip of picture
 * cards built from the column's articles. setData picks the row background from the skin state,
 * sets the title, wires the more-click to open the column's content screen, and then rebuilds the
 * card strip through addPics. The strip is emptied and its cards are inflated fresh on every bind,
 * so a reused holder never keeps cards from a previous item. Tapping a card opens the detail
 * screen for that one article.
 */
package com.almelia.news.ui.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.SimpleColumnContent
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig

import skin.support.content.res.SkinCompatResources

class TabHomePicViewHolder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_pic) {

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        showOrHideTips()
        // Color.parseColor throws IllegalArgumentException on a malformed string such as "#12",
        // and the catch stops such a value from aborting the rest of the bind.
        try {
            // The branches are checked in order: gray mode uses Color.GRAY whatever the data says,
            // the default skin uses bgColor, and any other skin uses bgColorBlack; an empty color
            // string leaves the background untouched.
            if (SkinConfig.isGray()) {
                itemView?.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.GRAY)
            } else if (SkinCompatResources.getInstance().isDefaultSkin) {
                if (!TextUtils.isEmpty(data?.bgColor)) {
                    itemView?.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.parseColor(data?.bgColor))
                }
            } else {
                //                                深色模式背景色
                if (!TextUtils.isEmpty(data?.bgColorBlack)) {
                    itemView?.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.parseColor(data?.bgColorBlack))
                }
            }
        } catch (e: Exception) {
        }
        // A missing column or title sets null, which a TextView shows as empty text.
        itemView?.findViewById<TextView>(R.id.tv_tab)?.text = data?.simpleColumn?.title
        // The handler reads the data captured at this bind; with no simpleColumn the run block is
        // skipped and the click does nothing.
        RxUtils.rxClick(itemView?.findViewById<SkinTextView>(R.id.tv_more)) {
            data?.simpleColumn?.run {
                MobclickAgentUtils.mobclick_main_simplecolumn(context)
                ActUtil.startSimpleColumnContentAct(context, id)
                sendHideTips()
            }

        }

        // A null article list is passed on as is and handled inside addPics.
        addPics(data?.simpleColumn?.simpleColumnArticles)

    }

    fun showOrHideTips() {
    }

    private fun sendHideTips() {
    }

    private fun addPics(list: List<SimpleColumnContent.SimpleColumnArticlesBeanX>?) {
        // Clearing comes first because holders are reused, and without it each rebind would add
        // cards after the previous item's.
        itemView?.findViewById<LinearLayout>(R.id.ll_question_content)?.removeAllViews()
        // A null list counts as length 0, so a null list and an empty list both return with the
        // strip left empty.
        val length = list?.size ?: 0
        if (length <= 0) {
            return
        }
        for (i in 0 until length) {
            val item = list?.get(i)
            // With a null parent the inflated root loses its layout params, which is why they are
            // set by hand below: the card wraps its width and fills the strip's height.
            val picView = LayoutInflater.from(context).inflate(R.layout.item_pic_layout, null)
            // Images are requested only after ImageLoader is initialised; otherwise the card still
            // gets its title and click but no picture.
            if (ImageLoader.getInstance().isInited) {
                ImageLoader.getInstance().displayImage(item?.imgUrl, picView?.findViewById<SkinImageView>(R.id.iv_pic),
                        NewsApplication.noDisplayerOptions)
            }
            picView?.findViewById<TextView>(R.id.tv_title)?.text = item?.article?.title
            picView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            RxUtils.rxClick(picView) {
                // A card whose article is null is still shown but ignores taps.
                if (item?.article != null) {
                    MobclickAgentUtils.mobclick_main_simplecolumn_detail(context, item.article?.title, item.article?.id?.toString())
                    // The detail screen takes a list, so a one-element list opened at index 0
                    // shows just this article.
                    val articles = ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>()
                    articles.add(item.article!!)
                    ActUtil.startListNewsDetailsAct(context, articles, 0, false, 0, null, null, false, false)
                    sendHideTips()
                }
            }
            itemView?.findViewById<LinearLayout>(R.id.ll_question_content)?.addView(picView)
        }
    }

}
