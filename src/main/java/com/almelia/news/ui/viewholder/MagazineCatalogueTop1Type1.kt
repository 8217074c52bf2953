/*
 * Binds one catalogue article to a row with a cover image, a title written through
 * StringUtils.setAudioTitle into two text views, and the column text. The cover is read from the
 * downloaded magazine folder when the adapter reports a download and magId is set. Otherwise it is
 * loaded from the network URL. Title and content dim when MMKV stores a float above -1 for the
 * article id.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.mmkv.MMKV
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.ui.adapter.MagazineCatalogueAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.FileUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import java.io.File

class MagazineCatalogueTop1Type1(
    parent: ViewGroup,
    var adapter: MagazineCatalogueAdapter?,
    var magId: Int?,
    var mmkv: MMKV?,
    var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?
) : BaseRecyclerViewHolder<Mag_column_detail.ColumnListBean.ArticlesBean>(parent, R.layout.item_magazine_top1_type1) {
    override fun setData(data: Mag_column_detail.ColumnListBean.ArticlesBean?, position: Int) {
        super.setData(data, position)
        // Resets the image to the default drawable before loading, so a recycled row does not keep
        // showing the previous cover while the new one arrives.
        itemView?.findViewById<SkinImageView>(R.id.img)?.setImageDrawable(context.resources.getDrawable(R.drawable.item_default))
        // The regex removes carriage returns and runs of newlines from both the title and the
        // column text.
        StringUtils.setAudioTitle(context, data?.hasAudio, "${data?.title?.replace(Regex("\r|\n*"), "")}", itemView.findViewById(R.id.tv_title), itemView?.findViewById(R.id.tv_title2), StringUtils.MagCatalogueLength)
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.columnContent?.replace(Regex("\r|\n*"), "")
        if (adapter?.isDownload == true && magId != null) {
            ImageLoader.getInstance().displayImage("file://${FileUtil.getMagPathById(magId!!)}${File.separatorChar}${data?.columnCover}", itemView?.findViewById<SkinImageView>(R.id.img), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        } else {
            ImageLoader.getInstance().displayImage(data?.columnCoverUrl, itemView?.findViewById<SkinImageView>(R.id.img), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }

        // When no float is stored under the article id, the -1 default keeps full opacity. Any
        // stored value above -1 dims the title and content to 0.6.
        if ((mmkv?.getFloat(data?.id?.toString(), -1f) ?: -1f) > -1f) {
            itemView?.findViewById<TextView>(R.id.tv_title)?.alpha = 0.6f
            itemView?.findViewById<TextView>(R.id.tv_content)?.alpha = 0.6f
        } else {
            itemView?.findViewById<TextView>(R.id.tv_title)?.alpha = 1f
            itemView?.findViewById<TextView>(R.id.tv_content)?.alpha = 1f
        }

        // Re-registered on each bind, so a click passes the article currently bound to this row.
        RxUtils.rxClick(itemView) {
            callBack?.call(data)
        }
    }
}
