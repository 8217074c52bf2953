/*
 * Binds one home-feed card for a magazine issue, showing a cover image and the first three
 * articles of a TabItem. Each call to setData does the whole bind: it styles and loads the cover,
 * fills three title and subtitle pairs, then attaches five click handlers. The cover and the more
 * link both log an event and open the magazine details screen. Each article row logs its title and
 * article id, then opens that article's detail screen. Every handler captures the data passed to
 * this bind.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import kotlinx.android.synthetic.main.item_tab_home_new_magazine.view.*
import java.util.HashMap

class TabHomeNewMagazineViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_new_magazine){

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        // The cover is flagged and skinned on every bind. The image load is skipped while the
        // ImageLoader singleton is not initialized, so a recycled view keeps whatever cover it
        // already shows.
        itemView.iv_cover?.isNeedGray = true
        itemView.iv_cover?.applyCoverSkin()
        if (ImageLoader.getInstance().isInited){
            ImageLoader.getInstance().displayImage(data?.newMag?.coverUrl,itemView.iv_cover,NewsApplication.bannerOptions)
        }
        // Rows are read by fixed index 0, 1 and 2, so a non-null articleList must hold at least
        // three articles. A null data or list sets these texts to null.
        itemView.article_title1.text = data?.articleList?.get(0)?.title
        itemView.article_subtitle1.text = data?.articleList?.get(0)?.subtitle
        itemView.article_title2.text = data?.articleList?.get(1)?.title
        itemView.article_subtitle2.text = data?.articleList?.get(1)?.subtitle
        itemView.article_title3.text = data?.articleList?.get(2)?.title
        itemView.article_subtitle3.text = data?.articleList?.get(2)?.subtitle


        RxUtils.rxClick(itemView.iv_cover){
            val map = HashMap<String,String>()
            // The title key is added only for a non-empty magazine title, so the event may carry
            // an empty map. The tv_more handler below does the same thing.
            if (!TextUtils.isEmpty(data?.newMag?.title))map.put("title",data?.newMag?.title!!)
            MobclickAgentUtils.mobclick_main_newmag(context,map)
            ActUtil.startMagzineDetailsAct(context,data?.newMag,itemView.findViewById<ImageView>(R.id.item_image),true,null,false)
        }

        RxUtils.rxClick(itemView.tv_more){
            val map = HashMap<String,String>()
            if (!TextUtils.isEmpty(data?.newMag?.title))map.put("title",data?.newMag?.title!!)
            MobclickAgentUtils.mobclick_main_newmag(context,map)
            ActUtil.startMagzineDetailsAct(context,data?.newMag,itemView.findViewById<ImageView>(R.id.item_image),true,null,false)
        }

        RxUtils.rxClick(itemView.article_view1){
            val map = HashMap<String,String>()
            // The event logs articleId, but the detail screen is opened with id. Title, articleId,
            // id and articleType must all be non-null here.
            map.put("title",data?.articleList?.get(0)?.title!!)
            map.put("id",data?.articleList?.get(0)?.articleId!!.toString())
            MobclickAgentUtils.mobclick_main_newmag_art(context,map)
            // Every article row passes KTX_FEATURED as the source tag.
            ActUtil.getNewsDetailsDataForStart(context, data?.articleList?.get(0)?.id!!, data?.articleList?.get(0)?.articleType!!, "KTX_FEATURED")
        }

        RxUtils.rxClick(itemView.article_view2){
            val map = HashMap<String,String>()
            map.put("title",data?.articleList?.get(1)?.title!!)
            map.put("id",data?.articleList?.get(1)?.articleId!!.toString())
            MobclickAgentUtils.mobclick_main_newmag_art(context,map)
            ActUtil.getNewsDetailsDataForStart(context, data?.articleList?.get(1)?.id!!, data?.articleList?.get(1)?.articleType!!, "KTX_FEATURED")
        }

        RxUtils.rxClick(itemView.article_view3){
            val map = HashMap<String,String>()
            map.put("title",data?.articleList?.get(2)?.title!!)
            map.put("id",data?.articleList?.get(2)?.articleId!!.toString())
            MobclickAgentUtils.mobclick_main_newmag_art(context,map)
            ActUtil.getNewsDetailsDataForStart(context, data?.articleList?.get(2)?.id!!, data?.articleList?.get(2)?.articleType!!, "KTX_FEATURED")
        }
    }
}
