/*
 * Binds one featured article into a tag label, a combined column and title line, an optional body
 * text and a cover image, and opens the article through ActUtil when the row is tapped. The local
 * isEmpty check counts null, blank and the literal text "null" as missing.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.App_index_4
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

@Deprecated(message = "旧版")
class SelectedNewsViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<App_index_4.ArticleFeaturedsBean>(viewGroup, R.layout.item_selectednews){

    override fun setData(data: App_index_4.ArticleFeaturedsBean?, position: Int) {
        super.setData(data, position)
        if (isEmpty(data?.tagName))
            // INVISIBLE keeps the tag's space in the layout, while the body text below uses GONE
            // and collapses.
            itemView.findViewById<TextView>(R.id.tv_type)?.visibility = View.INVISIBLE
        else
        {
            itemView.findViewById<TextView>(R.id.tv_type)?.text = data?.tagName
            itemView.findViewById<TextView>(R.id.tv_type)?.visibility = View.VISIBLE
        }
        // Gives "column  |  title"; the separator only appears with a column. The regex drops \r
        // and runs of \n, e.g. column "Tech", title "A\r\nB" gives "Tech  |  AB".
        itemView.findViewById<TextView>(R.id.tv_title)?.text = StringBuilder().append(if (isEmpty(data?.columnName)) "" else data?.columnName)
                .append(if (isEmpty(data?.columnName)) "" else "  |  ").append(if (isEmpty(data?.title)) "" else data?.title?.replace("\r|\n*".toRegex(), "")).toString()
        if (isEmpty(data?.content))
            itemView.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
        else
        {
            itemView.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_content)?.text = data?.content
        }
        // If ImageLoader is not initialised, no image is requested and the cover view keeps
        // whatever it already showed.
        if (ImageLoader.getInstance().isInited)
            ImageLoader.getInstance().displayImage(data?.coverUrl, itemView.findViewById<ImageView>(R.id.img_cover), NewsApplication.noDisplayerOptions)
        RxUtils.rxClick(itemView) {
            ActUtil.selectedStart(data, context)
        }
        itemView.findViewById<SkinImageView>(R.id.img_cover)?.setColorFilter(0x33000000)
    }

    /**
     * "  " counts as empty after trimming, and "null" counts as empty, but " null " does not,
     * since the "null" comparison uses the untrimmed value.
     */
    fun isEmpty(str: String?): Boolean {
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str?.trim()) || "null" == str
    }
}
