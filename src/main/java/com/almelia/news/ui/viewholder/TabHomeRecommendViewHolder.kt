/*
 * Binds the home-tab recommendation row: a magazine cover, an intro text, an issue line built from
 * the release date and vol, and a list of related-article tips. setData applies the skin-based
 * background and fills these views from data.recommendNew. It then rebuilds the tip list through
 * addTips and wires the cover click. Each tip waits until after layout to decide whether its " >>"
 * marker fits inline or must move to a separate arrow view, so that choice depends on the measured
 * width of the tip's text view.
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
import com.almelia.news.model.App_index_4
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.StringUtils

import java.text.SimpleDateFormat
import java.util.Date

import skin.support.content.res.SkinCompatResources

class TabHomeRecommendViewHolder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_recommend_layout) {

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        // As in the other home rows, gray mode wins, then bgColor for the default skin, then
        // bgColorBlack, and a parse failure only skips the background.
        try {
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
        itemView?.findViewById<TextView>(R.id.tv_intro)?.run {
            // A null content becomes an empty string first, so StringUtils.ToSBC never receives
            // null.
            text = StringUtils.ToSBC(data?.recommendNew?.content ?: "")
        }
        // The cover is requested only after ImageLoader is initialised; otherwise the cover view
        // keeps whatever it already shows.
        if (ImageLoader.getInstance().isInited) {
            val url = data?.recommendNew?.mag?.coverUrl
            ImageLoader.getInstance().displayImage(url, itemView?.findViewById<SkinImageView>(R.id.iv_mag_cover), NewsApplication.displayImageOptions)
        }
        itemView?.findViewById<TextView>(R.id.tv_vol)?.run {
            // releaseDate is read as epoch milliseconds and formatted in the device's default time
            // zone; a missing date falls back to 0, which gives 1970.01.01 in UTC or 1969.12.31 in
            // zones west of it. Two spaces separate the date from the issue text.
            text = SimpleDateFormat("yyyy.MM.dd").format(Date(data?.recommendNew?.mag?.releaseDate?.toLong() ?: 0L)) + "  " + "总第" + StringUtils.noLastZero(data?.recommendNew?.mag?.vol) + "期"
        }
        val relations = data?.recommendNew?.articleRelations
        // A null relations list is passed through, and addTips clears the container before
        // returning.
        addTips(relations, itemView?.findViewById<LinearLayout>(R.id.ll_tip_content))
        RxUtils.rxClick(itemView?.findViewById<SkinImageView>(R.id.iv_mag_cover)) {
            val mag = data?.recommendNew?.mag
            // The cover view itself is handed to the details screen together with the magazine.
            ActUtil.startMagzineDetailsAct(context, mag, itemView?.findViewById<SkinImageView>(R.id.iv_mag_cover), false, null,false)
            // The analytics label uses the same date and issue text as the vol line, but without
            // the two-space separator.
            MobclickAgentUtils.mobclick_main_book_mag(context, SimpleDateFormat("yyyy.MM.dd").format(Date(data?.recommendNew?.mag?.releaseDate?.toLong() ?: 0L)) + "总第" + StringUtils.noLastZero(data?.recommendNew?.mag?.vol) + "期")
        }
    }

    /**
     * Each relation becomes one freshly inflated tip row, added to the container in list order.
     */
    private fun addTips(relations: List<App_index_4.ArticleRelation>?, container: ViewGroup?) {
        // The container is cleared first, so a rebound row with no relations shows no tips.
        container?.removeAllViews()
        if (relations == null || relations.isEmpty()) {
            return
        }
        relations.forEach { item ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_releation_layout, null)
            // The id, type and content are copied into locals so that each row's click uses its
            // own relation's values, with 0 for a missing id or type.
            val articleId = item?.articleId ?: 0
            val articleType = item?.articleType ?: 0
            val content = item?.content
            RxUtils.rxClick(view) {
                ActUtil.getNewsDetailsDataForStart(context, articleId, articleType, null)
                MobclickAgentUtils.mobclick_main_book_article(context, content)
            }
            // The arrow is hidden until the posted check runs, so a row never shows both the arrow
            // and the inline marker before layout.
            view?.findViewById<TextView>(R.id.tv_arrow)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_releatin)?.run {
                // post defers the measuring until after layout, when width holds the view's real
                // size; before layout, width would be 0 and every tip would take the arrow branch.
                post {
                    // Append the arrow inline only when the text still fits on the line
                    val newWidth = paint.measureText(item?.content + " >>")
                    // For example, with width 300 px: if the text plus " >>" measures 320 px, the
                    // plain text is shown with the arrow view; if it measures 290 px, " >>" is
                    // appended inline and the arrow stays hidden.
                    if (newWidth > width) {
                        text = item?.content
                        view.findViewById<TextView>(R.id.tv_arrow)?.visibility = View.VISIBLE
                    } else {
                        text = item?.content + " >>"
                        view.findViewById<TextView>(R.id.tv_arrow)?.visibility = View.GONE
                    }
                }
            }
            // Rows are attached right away, and each one's text is filled in once its posted check
            // runs.
            container?.addView(view)
        }
    }
}
