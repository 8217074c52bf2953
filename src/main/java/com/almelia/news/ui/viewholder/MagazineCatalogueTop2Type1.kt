/*
 * Binds one magazine catalogue article into a row. The title (passed through the audio-aware
 * helper) and the content text both have their line breaks removed. The cover comes from the
 * downloaded magazine's folder or from its URL. A float stored in mmkv under the article id dims
 * the row's text. The bottom divider shows only on the last article, and a click hands the bound
 * article to callBack.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.mmkv.MMKV
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Mag_column_detail.ColumnListBean.ArticlesBean
import com.almelia.news.ui.adapter.MagazineCatalogueAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.FileUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import java.io.File

class MagazineCatalogueTop2Type1(viewGroup: ViewGroup,
                                 var adapter: MagazineCatalogueAdapter?,
                                 var magId: Int?,
                                 var mmkv:MMKV?,
                                 var callBack: Callback<ArticlesBean>?
) : BaseRecyclerViewHolder<ArticlesBean>(viewGroup, R.layout.item_magazine_top2_type1) {

    override fun setData(data: ArticlesBean?, position: Int) {
        super.setData(data, position)
        // Holders are reused, so the placeholder is set first to keep the previous row's cover
        // from showing while the new one loads.
        itemView?.findViewById<SkinImageView>(R.id.img)?.setImageDrawable(context.resources.getDrawable(R.drawable.item_default))
        StringUtils.setAudioTitle(context, data?.hasAudio, "${data?.title?.replace(Regex("[\r\n]"), "")}", itemView.findViewById(R.id.tv_title), itemView?.findViewById(R.id.tv_title2),
                StringUtils.MagCatalogueLength)
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.columnContent?.replace(Regex("[\r\n]"), "")
        if(adapter?.isDownload==true&&magId != null){
            val path="file://"+FileUtil.getMagPathById(magId!!)+File.separatorChar+data?.columnCover
            ImageLoader.getInstance().displayImage(path, itemView?.findViewById<SkinImageView>(R.id.img),
                    NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }else {
            // Otherwise the cover is loaded from columnCoverUrl with the same display options as
            // the local case.
            ImageLoader.getInstance().displayImage(data?.columnCoverUrl, itemView?.findViewById<SkinImageView>(R.id.img),
                    NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }
        // Any stored value above the -1 default, even 0, dims title and content to 0.6; the else
        // branch restores full alpha on reused views.
        if(mmkv!=null&&mmkv?.getFloat(data?.id?.toString(),-1f)!!>-1f){
            itemView?.findViewById<TextView>(R.id.tv_title)?.alpha = .6f
            itemView?.findViewById<TextView>(R.id.tv_content)?.alpha = .6f
        }else{
            itemView?.findViewById<TextView>(R.id.tv_title)?.alpha = 1f
            itemView?.findViewById<TextView>(R.id.tv_content)?.alpha = 1f
        }
        val isLast=data?.isLast==true
        // Only the last article shows the second divider; every other row hides it with GONE, so
        // it takes no space.
        itemView?.findViewById<View>(R.id.view_line02)?.visibility=if(isLast)View.VISIBLE else View.GONE
        //line1改用软件绘制
        itemView?.findViewById<View>(R.id.view_line01)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        RxUtils.rxClick(itemView) {
            callBack?.call(data)
        }
    }
}
