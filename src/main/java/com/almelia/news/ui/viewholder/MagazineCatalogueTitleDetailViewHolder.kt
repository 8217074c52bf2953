/*
 * Binds one article row of a magazine catalogue, using a layout chosen once at construction from
 * magType. It fills the cover, the title with its second title view, and the column text, dims
 * rows that have an MMKV value, and sends clicks to the callback. The cover is read from a local
 * magazine file when the adapter reports isDownload and magId is set; otherwise it comes from
 * columnCoverUrl.
 */
package com.almelia.news.ui.viewholder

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

class MagazineCatalogueTitleDetailViewHolder(viewGroup: ViewGroup, adapter: MagazineCatalogueAdapter?, var magId:Int?, var mmkv: MMKV?, var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?,
                                             var magType: Int?)
    : BaseRecyclerViewHolder<Mag_column_detail.ColumnListBean.ArticlesBean>(viewGroup, if(magType!=null&&magType==1){R.layout.item_magazinecatalogue_title_detailtype1} else{R.layout.item_magazinecatalogue_title_detailtype2}) {
    var adapter:MagazineCatalogueAdapter?

    init {
        this.adapter=adapter
    }

    override fun setData(data: Mag_column_detail.ColumnListBean.ArticlesBean?, position: Int) {
        super.setData(data, position)
        // view_top is handled only for magType 1, and is hidden for the article marked isFirst.
        if(magType!=null&&magType==1){
            if(data?.isFirst==true){
                itemView.findViewById<View>(R.id.view_top)?.visibility=View.GONE
            }else{
                itemView.findViewById<View>(R.id.view_top)?.visibility=View.VISIBLE
            }
        }

        // The placeholder is set before either load so a recycled row starts from the default
        // drawable. The image's visibility is never changed in this holder.
        itemView.findViewById<SkinImageView>(R.id.img)?.setImageDrawable(context.getResources().getDrawable(R.drawable.item_default))
        // tv_title2 is also passed to setAudioTitle here, after line breaks are removed from the
        // title.
        StringUtils.setAudioTitle(context,data?.hasAudio,data?.title?.replace(Regex("\r|\n*"),"")+"", itemView.findViewById(R.id.tv_title),itemView.findViewById(R.id.tv_title2), StringUtils.MagCatalogueLength)
        itemView.findViewById<TextView>(R.id.tv_content)?.text=data?.columnContent?.replace(Regex("\r|\n*"),"")
        if(adapter?.isDownload==true&&magId!=null){
            var path="file://"+ FileUtil.getMagPathById(magId!!)+File.separatorChar+data?.columnCover
            ImageLoader.getInstance().displayImage(path,itemView.findViewById<ImageView>(R.id.img), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }else{
            ImageLoader.getInstance().displayImage(data?.columnCoverUrl,itemView.findViewById<ImageView>(R.id.img), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }
        // This is the same MMKV test as in the Type3 holder: a float above -1 under the article id
        // dims the title and content to 0.6. Otherwise both are reset to 1 for recycled rows.
        if(mmkv!=null&&mmkv!!.getFloat(data?.id?.toString(),-1f)>-1f){
            itemView.findViewById<TextView>(R.id.tv_title)?.alpha= 0.6f
            itemView.findViewById<TextView>(R.id.tv_content)?.alpha= 0.6f
        }else{
            itemView.findViewById<TextView>(R.id.tv_title)?.alpha= 1f
            itemView.findViewById<TextView>(R.id.tv_content)?.alpha= 1f
        }
        RxUtils.rxClick(itemView) {
            callBack?.call(data)
        }

    }
}
