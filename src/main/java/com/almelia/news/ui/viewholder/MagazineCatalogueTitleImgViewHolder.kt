/*
 * Binds one entry of a magazine catalogue list to a RecyclerView row, picking one of three layouts
 * from magType (1, 2, or anything else) when the holder is built. setData branches on the same
 * magType, so the views it looks up always exist in the inflated layout. Each branch sizes an
 * image view from the entry's cover width and height, clears it, then has Universal Image Loader
 * fill it. Types 1 and 2 load from a URL built by OssUrlUtils.getMenuUrl; other types load the
 * cover from local storage or its remote URL, depending on the adapter's isDownload flag, which is
 * read on every bind.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.ui.adapter.MagazineCatalogueAdapter
import com.almelia.news.util.FileUtil
import com.almelia.news.util.OssUrlUtils
import kotlinx.android.synthetic.main.item_magazinecataloguetitleimg.view.*
import kotlinx.android.synthetic.main.item_magazinecataloguetitleimg2.view.*
import kotlinx.android.synthetic.main.item_magazinecataloguetitleimg3.view.*
import java.io.File

/**
 * 杂志目录图片
 */
class MagazineCatalogueTitleImgViewHolder(viewGroup: ViewGroup, var adapter: MagazineCatalogueAdapter?, var magId: Int?, var magType: Int?) : BaseRecyclerViewHolder<Any>(viewGroup, if (magType != null && (magType == 1)) R.layout.item_magazinecataloguetitleimg else if (magType != null && (magType == 2)) R.layout.item_magazinecataloguetitleimg2 else R.layout.item_magazinecataloguetitleimg3) {

    /**
     * Called for each bind; rows are reused, so every view property changed here must be set on
     * every path.
     */
    override fun setData(data: Any?, position: Int) {
        super.setData(data, position)
        try {
            // A null item also passes this check; listBean is then null and the fallback sizes
            // below are used.
            if (data == null || data is Mag_column_detail.ColumnListBean) {

                var listBean: Mag_column_detail.ColumnListBean? = data as Mag_column_detail.ColumnListBean?

                when (magType) {
                    1 -> {
                        var params = itemView?.img_type01?.layoutParams
                        // Both cover dimensions must be nonzero, so the division below can't be by
                        // zero.
                        if (context?.resources != null && listBean != null && listBean.coverWidth != 0 && listBean.coverHeight != 0) {
                            params?.width = context.resources.getDimension(R.dimen.dp_320).toInt()
                            // Keeps the cover's aspect ratio at a fixed width; for example, an 800
                            // by 600 cover gives a height of 320 * 600 / 800 = 240 dp.
                            params?.height = (((context.resources.getDimension(R.dimen.dp_320) * listBean.coverHeight) / listBean.coverWidth).toInt())
                        } else {
                            // Without usable cover dimensions, fixed dimen values are used for
                            // height and width.
                            params?.height = context.resources.getDimension(R.dimen.dp_18).toInt()
                            params?.width = context.resources.getDimension(R.dimen.dp_237).toInt()
                        }
                        itemView?.img_type01?.layoutParams = params
                        // Replacing the drawable first keeps a reused row from showing the
                        // previous entry's image while the new one loads.
                        itemView?.img_type01?.setImageDrawable(context.resources.getDrawable(R.drawable.shape_transparent))
                        // A missing magId or columnTypeId is passed as -1.
                        ImageLoader.getInstance().displayImage(OssUrlUtils.getMenuUrl(magId?:-1, if (adapter?.isDownload == true) true else false, listBean?.columnTypeId?:-1, listBean?.columnTypeData), itemView?.img_type01, NewsApplication.unImageOnLoadingNoDisplayerOptions)
                    }
                    2 -> {
                        // Forces software rendering for the divider view of this layout.
                        itemView?.view_line02?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        var params = itemView?.img_type02?.layoutParams
                        if (context?.resources != null && listBean != null && listBean.coverWidth != 0 && listBean.coverHeight != 0) {
                            // Only the height is computed here; the view keeps the width set by
                            // its layout.
                            params?.height = (((context.resources.getDimension(R.dimen.dp_320) * listBean.coverHeight) / listBean.coverWidth).toInt())
                        } else {
                            // Fallback height when the cover size is unknown.
                            params?.height = context.resources.getDimension(R.dimen.dp_24_5).toInt()
                        }
                        itemView?.img_type02?.layoutParams = params
                        itemView?.img_type02?.setImageDrawable(context.resources.getDrawable(R.drawable.shape_transparent))
                        ImageLoader.getInstance().displayImage(OssUrlUtils.getMenuUrl(magId?:-1, if (adapter?.isDownload == true) true else false, listBean?.columnTypeId ?:-1, listBean?.columnTypeData), itemView?.img_type02, NewsApplication.unImageOnLoadingNoDisplayerOptions)
                    }
                    else -> {
                        var params = itemView?.img3?.layoutParams
                        if (context?.resources != null && listBean != null && listBean.coverWidth != 0 && listBean.coverHeight != 0) {
                            //封面图
                            params?.height = ((((context.resources.getDimension(R.dimen.dp_360) * listBean.coverHeight).toFloat()) / listBean.coverWidth).toInt())
                        } else {
                            // Fallback height when the cover size is unknown.
                            params?.height = context.resources.getDimension(R.dimen.dp_173).toInt()
                        }
                        itemView?.img3?.layoutParams = params
                        itemView?.img3?.setImageDrawable(context.resources.getDrawable(R.drawable.shape_transparent))
                        // Downloaded magazines read the cover from the magazine's local folder;
                        // otherwise the remote coverUrl is used.
                        if (adapter?.isDownload == true && magId != null) {//下载到本地就取本地图片
                            if (TextUtils.isEmpty(listBean?.cover)) {//没数据就隐藏图片控件
                                // An empty name hides the view, so the row collapses instead of
                                // leaving a blank image area.
                                itemView?.img3?.visibility = View.GONE
                            } else {
                                val mBackGroundFileUrl = "file://" + FileUtil.getMagPathById(magId!!) + File.separatorChar + listBean?.cover//封面图片显示本地图
                                ImageLoader.getInstance().displayImage(mBackGroundFileUrl, itemView?.img3, NewsApplication.unImageOnLoadingNoDisplayerOptions)
                                // Set back to visible because a reused row may have been hidden by
                                // an earlier bind.
                                itemView?.img3?.visibility = View.VISIBLE
                            }
                        } else {
                            if (TextUtils.isEmpty(listBean?.coverUrl)) {//没数据就隐藏图片控件
                                itemView?.img3?.visibility = View.GONE
                            } else {
                                //封面图
                                ImageLoader.getInstance().displayImage(listBean?.coverUrl, itemView?.img3, NewsApplication.unImageOnLoadingNoDisplayerOptions)
                                // Restores visibility that an earlier bind of this reused row may
                                // have set to GONE.
                                itemView?.img3?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

}
