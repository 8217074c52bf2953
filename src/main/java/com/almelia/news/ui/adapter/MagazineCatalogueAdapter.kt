/*
 * Shows a magazine's table of contents in one list whose rows mix column headers, articles and
 * MagazineType3Top entries. getItemType turns each row's class, the adapter's magType and an
 * article's top and isOpenInColumn fields into a view type from 1 to 7. OncreateViewHolder maps
 * that number to a holder class. Every holder gets this adapter and magId, and all but the header
 * holder also get mmkv and callBack.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.tencent.mmkv.MMKV
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.MagazineType3Top
import com.almelia.news.ui.viewholder.MagazineCatalogueTitleDetailType3ViewHolder
import com.almelia.news.ui.viewholder.MagazineCatalogueTitleDetailViewHolder
import com.almelia.news.ui.viewholder.MagazineCatalogueTitleImgViewHolder
import com.almelia.news.ui.viewholder.MagazineCatalogueTitleViewHolder
import com.almelia.news.ui.viewholder.MagazineCatalogueTop1Type1
import com.almelia.news.ui.viewholder.MagazineCatalogueTop2Type1
import com.almelia.news.ui.viewholder.MagazineCatalogueType3TopViewHolder
import com.almelia.news.util.Callback

/**
 * 杂志目录
 */
class MagazineCatalogueAdapter(
    context: Context?,
    var isDownload: Boolean?,
    var magId: Int?,
    var magType: Int?,
    var mmkv: MMKV?,
    var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?
) : LoadMoreAdapter<Any>(context) {

    /**
     * 根据条目类型和杂志类型选择布局
     */
    override fun getItemType(position: Int): Int {
        // Positions at or past datas.size give null, which matches no branch and ends as type 1.
        val item = if (position < datas.size) datas[position] else null
        if (item is Mag_column_detail.ColumnListBean) {
            return 1
        } else if (item is Mag_column_detail.ColumnListBean.ArticlesBean) {
            // Top flags only count when magType is 1: top 1 gives type 6, and top 2 or more gives
            // type 7. Example: with magType 1, top 0 and isOpenInColumn 1, both checks fail and
            // the row becomes type 2.
            if (magType == 1 && item.top == 1) {
                return 6
            } else if (magType == 1 && item.top >= 2) {
                return 7
            } else return if (item.isOpenInColumn == 1) {
                if (magType == 3) {
                    4
                } else {
                    2
                }
            } else {
                3
            }
        } else if (item is MagazineType3Top) {
            return 5
        } else return 1
    }

    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        // Each case must match a number returned by getItemType. Any unknown type falls back to
        // the column header holder.
        when (viewType) {
            1 -> return MagazineCatalogueTitleImgViewHolder(viewGroup, this, magId, magType)
            2 -> return MagazineCatalogueTitleDetailViewHolder(
                viewGroup,
                this,
                magId,
                mmkv,
                callBack,
                magType
            )
            3 -> return MagazineCatalogueTitleViewHolder(
                viewGroup,
                this,
                magId,
                magType,
                mmkv,
                callBack
            )
            4 -> return MagazineCatalogueTitleDetailType3ViewHolder(
                viewGroup,
                this,
                magId,
                mmkv,
                callBack
            )
            5 -> return MagazineCatalogueType3TopViewHolder(
                viewGroup,
                this,
                magId,
                magType,
                mmkv,
                callBack
            )
            6 -> return MagazineCatalogueTop1Type1(viewGroup, this, magId, mmkv, callBack)
            7 -> return MagazineCatalogueTop2Type1(viewGroup, this, magId, mmkv, callBack)
            else -> {
                return MagazineCatalogueTitleImgViewHolder(viewGroup, this, magId, magType)
            }
        }
    }
}
