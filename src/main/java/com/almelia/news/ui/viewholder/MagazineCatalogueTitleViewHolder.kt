/*
 * Binds one magazine catalogue article to a title row whose layout is picked from magType when the
 * holder is built. Types 1, 2 and 3 each get their own layout, and any other value, null included,
 * falls back to the third. setData passes the cleaned title to StringUtils.setAudioTitle using the
 * text views of that layout. For type 3 it also defers an overflow check that picks which preview
 * badge to show. Every bind registers a click that hands the article to callBack, and dims the
 * title views when MMKV holds a float above -1 under the article id.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.OverFlowedTextView
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.ui.adapter.MagazineCatalogueAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.TypefaceUtils

class MagazineCatalogueTitleViewHolder(
    parent: ViewGroup,
    var adapter: MagazineCatalogueAdapter?,
    var magId: Int?,
    var magType: Int?,
    var mmkv: MMKV?,
    var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?
) : BaseRecyclerViewHolder<Mag_column_detail.ColumnListBean.ArticlesBean>(
    parent, when (magType) {
        1 -> {
            R.layout.item_magazinecatalogue_title
        }
        2 -> {
            R.layout.item_magazinecatalogue_title2
        }
        3 -> {
            R.layout.item_magazinecatalogue_title3
        }
        else -> {
            R.layout.item_magazinecatalogue_title3
        }
    }
) {
    // Holds the most recently bound article so the delayed overflow check can tell whether the
    // holder was rebound to another item before it ran.
    private var boundData: Mag_column_detail.ColumnListBean.ArticlesBean? = null

    override fun setData(data: Mag_column_detail.ColumnListBean.ArticlesBean?, position: Int) {
        super.setData(data, position)
        boundData = data

        // Only types 1 to 3 get title handling here. For any other magType the title3 layout is
        // inflated, but only the click and alpha steps below run.
        if (magType == 1) {
            // The divider shows only on the row whose article has isLast set to true.
            itemView?.findViewById<View>(R.id.view_line01)?.visibility =
                    if (data?.isLast == true) View.VISIBLE else View.GONE
            itemView?.findViewById<View>(R.id.view_line01)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // The regex removes every carriage return and newline so the title stays on the lines
            // setAudioTitle lays out.
            setTitle(data?.hasAudio, "${data?.title?.replace("[\r\n]".toRegex(), "")}", itemView.findViewById(R.id.tv_content01), itemView?.findViewById(R.id.tv_contentLine01))
        } else if (magType == 2) {
            setTitle(data?.hasAudio, "${data?.title?.replace("[\r\n]".toRegex(), "")}", itemView.findViewById(R.id.tv_content02), null)
        } else if (magType == 3) {
            setTitle(data?.hasAudio, "${data?.title?.replace("[\r\n]".toRegex(), "")}", itemView.findViewById(R.id.tv_content03), itemView?.findViewById(R.id.tv_contentLine03))
            // Both badges are hidden and the padding is cleared first, so a recycled view starts
            // clean before the delayed check decides what to show.
            itemView?.findViewById<TextView>(R.id.tv_type)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_type2)?.visibility = View.GONE
            itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.setPadding(0, 0, 0, 0)
            itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.typeface =
                    TypefaceUtils.getFZBYKSKTypeface(context)
            // Waits 10 ms so the text has been laid out before isOverFlowed is read. For example,
            // with isPreview 1 and isBuyArticle 0, overflowing text shows tv_type2 and adds right
            // padding of dp_22. The same flags without overflow show tv_type instead.
            itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.postDelayed({
                if (boundData !== data) return@postDelayed
                if (itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.isOverFlowed == true) {
                    val isPreview = data?.isPreview == 1
                    val isBuyArticle = data?.isBuyArticle == 0
                    if (isPreview && isBuyArticle) {
                        itemView?.findViewById<TextView>(R.id.tv_type2)?.visibility = View.VISIBLE
                        itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.setPadding(0, 0, context.resources.getDimension(R.dimen.dp_22).toInt(), 0)
                    }
                } else {
                    val isPreview = data?.isPreview == 1
                    val isBuyArticle = data?.isBuyArticle == 0
                    itemView?.findViewById<TextView>(R.id.tv_type)?.visibility = if (isPreview && isBuyArticle) View.VISIBLE else View.GONE
                }
            }, 10)
        }
        // Registered on each bind, so the callback always receives the article of the current
        // binding.
        RxUtils.rxClick(itemView) {
            callBack?.call(data)
        }
        // When no float is stored under the article id, the -1 default is returned and full
        // opacity is kept. Any stored value above -1 dims all three title views to 0.6.
        if ((mmkv?.getFloat(data?.id?.toString(), -1f) ?: -1f) > -1f) {
            itemView?.findViewById<TextView>(R.id.tv_content01)?.alpha = 0.6f
            itemView?.findViewById<TextView>(R.id.tv_content02)?.alpha = 0.6f
            itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.alpha = 0.6f
        } else {
            itemView?.findViewById<TextView>(R.id.tv_content01)?.alpha = 1f
            itemView?.findViewById<TextView>(R.id.tv_content02)?.alpha = 1f
            itemView?.findViewById<OverFlowedTextView>(R.id.tv_content03)?.alpha = 1f
        }
    }

    /**
     * 设置title
     */
    private fun setTitle(hasAudio: Int?, title: String, tv_title: TextView, tv_title2: TextView?) {
        StringUtils.setAudioTitle(context, hasAudio, title, tv_title, tv_title2, StringUtils.MagCatalogueLength)
    }
}
