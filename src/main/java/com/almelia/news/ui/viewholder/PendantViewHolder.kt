/*
 * Binds one pendant choice row: the current user's avatar from GlobleData under the pendant's
 * icon, plus the title, an active mark and a chosen highlight. A tap on the inner view goes back
 * to the hosting PendantActivity. The context must be that activity, or the cast fails.
 */
package com.almelia.news.ui.viewholder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.PendantActivity
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.PendantListBean
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.RxUtils

class PendantViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<PendantListBean.PendantBean>(viewGroup, R.layout.item_pendant_list) {
    override fun setData(data: PendantListBean.PendantBean?, position: Int) {
        ImageForNetUtils.showHeadImageView(GlobleData.user.image, GlobleData.user?.isOffical, itemView.findViewById<SkinImageView>(R.id.user_head))

        // Without an icon URL the pendant layer is hidden, so it does not keep showing the image
        // of a row that was bound earlier.
        if(data?.iconUrl!=null){
            ImageLoader.getInstance().displayImage(data?.iconUrl, itemView.findViewById<SkinImageView>(R.id.user_pendant))
            itemView.findViewById<SkinImageView>(R.id.user_pendant)?.visibility=View.VISIBLE
        }else{
            itemView.findViewById<SkinImageView>(R.id.user_pendant)?.visibility=View.GONE

        }
        itemView.findViewById<TextView>(R.id.tv_title).text=data?.title
        Log.d("PendantViewHolder","setData: "+data?.active+" "+data?.title+" "+position)
        if(data?.active==1){
            Log.d("PendantViewHolder","setData: "+data?.active+" "+data?.title+" "+position)
            itemView.findViewById<SkinImageView>(R.id.iv_active).setImageResource(R.drawable.pendant_choose)
        }else{
            // Resource id 0 clears the image, so inactive rows show no mark.
            itemView.findViewById<SkinImageView>(R.id.iv_active).setImageResource(0)
        }

        if(data?.choose==1){
            itemView.findViewById<View>(R.id.view).background=context.resources.getDrawable(R.drawable.shape_pendant_choose)
        }else{
            itemView.findViewById<View>(R.id.view).background=null
        }

        // position is captured at bind time, so changeChoose receives the index this row had when
        // it was last bound.
        RxUtils.rxClick(itemView.findViewById(R.id.view)) {
            (context as PendantActivity).changeChoose(position)
        }
    }
}
