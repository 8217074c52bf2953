/*
 * Binds one article row of a magazine catalogue: the column cover, the title, the column text,
 * dimming by an MMKV value, and a click that goes to the callback. The adapter's isDownload flag
 * and a non-null magId together decide where the cover comes from: a local file in the magazine's
 * folder, or the remote URL. Each branch sets visibility, drawable and alpha explicitly, because a
 * holder is bound again on reuse.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class MagazineCatalogueTitleDetailType3ViewHolder(viewGroup: ViewGroup, adapter: MagazineCatalogueAdapter?, var magId:Int?,
                                                  var mmkv: MMKV?, var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?)
    : BaseRecyclerViewHolder<Mag_column_detail.ColumnListBean.ArticlesBean>(viewGroup, R.layout.item_magazinecatalogue_title_detalitype3) {
    var adapter:MagazineCatalogueAdapter?

    init {
        this.adapter=adapter
    }

    override fun setData(data: Mag_column_detail.ColumnListBean.ArticlesBean?, position: Int) {
        super.setData(data, position)
        // A null adapter or a null isDownload counts as false, so the remote URL branch is used.
        var flag=adapter?.isDownload==true

        if(flag&&magId!=null){
            // This branch tests columnCover; the other branch tests columnCoverUrl, which it
            // loads.
            if(TextUtils.isEmpty(data?.columnCover)){
                itemView.findViewById<SkinImageView>(R.id.img)?.visibility=View.GONE
            }else{
                // The default drawable goes in first, so a recycled row starts from the
                // placeholder rather than the previous article's cover.
                itemView.findViewById<SkinImageView>(R.id.img)?.setImageDrawable(context.getResources().getDrawable(R.drawable.item_default))
                itemView.findViewById<SkinImageView>(R.id.img)?.visibility=View.VISIBLE
                var path="file://"+ FileUtil.getMagPathById(magId!!)+File.separatorChar+data?.columnCover
                ImageLoader.getInstance().displayImage(path,itemView.findViewById<ImageView>(R.id.img), NewsApplication.unImageOnLoadingNoDisplayerOptions)
            }
        }else{
            if(TextUtils.isEmpty(data?.columnCoverUrl)){
                itemView.findViewById<SkinImageView>(R.id.img)?.visibility=View.GONE
            }else{
                itemView.findViewById<SkinImageView>(R.id.img)?.setImageDrawable(context.getResources().getDrawable(R.drawable.item_default))
                itemView.findViewById<SkinImageView>(R.id.img)?.visibility=View.VISIBLE
                ImageLoader.getInstance().displayImage(data?.columnCoverUrl,itemView.findViewById<ImageView>(R.id.img), NewsApplication.unImageOnLoadingNoDisplayerOptions)
            }
        }

        // Carriage returns and line feeds are removed from the title before setAudioTitle receives
        // it with hasAudio and MagCatalogueLength.
        StringUtils.setAudioTitle(context,data?.hasAudio,data?.title?.replace(Regex("\r|\n*"),"")+"", itemView.findViewById(R.id.tv_title),null, StringUtils.MagCatalogueLength)
        itemView.findViewById<TextView>(R.id.tv_content)?.text=data?.columnContent?.replace(Regex("\r|\n*"),"")

        // A row is dimmed only when MMKV stores a float above the -1 default under the article id
        // as a string. A missing key returns -1 and keeps full opacity.
        if(mmkv!=null&&mmkv!!.getFloat(data?.id?.toString(),-1f)>-1f){
            itemView.findViewById<TextView>(R.id.tv_title)?.alpha= 0.6f
            itemView.findViewById<TextView>(R.id.tv_content)?.alpha= 0.6f
        }else{
            // Resetting to 1 matters because a recycled row may still carry 0.6 from an earlier
            // article.
            itemView.findViewById<TextView>(R.id.tv_title)?.alpha= 1f
            itemView.findViewById<TextView>(R.id.tv_content)?.alpha= 1f
        }
        // The handler is registered on every bind and captures this bind's data, so the callback
        // gets the article now shown.
        RxUtils.rxClick(itemView) {
            callBack?.call(data)
        }

    }
}
