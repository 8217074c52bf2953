/*
 * Binds the home-feed card for paid articles, which holds a container of article cards built at
 * bind time and a more link. setData fills the container through addContent, then wires the more
 * link to open the main screen on its magazine tab. addContent inflates one card per article and
 * fills its cover, title and magazine texts. Each card gets two click targets: the article itself
 * opens the news detail screen, and the open-paid button opens that magazine's article list.
 */
package com.almelia.news.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.App_index_4
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ViewUtils
import kotlinx.android.synthetic.main.item_paid_subject_layout.view.*
import kotlinx.android.synthetic.main.item_tab_home_paid_subject.view.*
import java.util.HashMap

class TabHomePaidSubjectViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_paid_subject){
    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        addContent(data?.articleList)

        RxUtils.rxClick(itemView.tv_more){
            ActUtil.startMainWithPostion(context,ActUtil.Main_Mag,"KTX_OpenPaidMags")
        }
    }

    private fun addContent(list: List<App_index_4.ArticleFeaturedsBean>?) {
        // Clearing first stops a recycled holder from stacking cards left from an earlier bind. A
        // null or empty list leaves the container empty.
        itemView.ll_paid_subject_content?.removeAllViews()
        val count: Int = list?.size?:0
        if (count>0) for (i in 0 until count) {
            val bean:App_index_4.ArticleFeaturedsBean? = list?.get(i)
            // This local itemView shadows the holder's, which is why the card is added through
            // this.itemView. Inflating with a null parent gives the card no layout parameters, so
            // they are set by hand: wrap width, full height and a 15 dp start margin converted to
            // pixels.
            val itemView:View = LayoutInflater.from(context).inflate(R.layout.item_paid_subject_layout, null)
            if(ImageLoader.getInstance().isInited()){
                ImageLoader.getInstance().displayImage(bean?.coverUrl, itemView.iv_pic, NewsApplication.bannerOptions)
            }

            itemView.tv_title?.text = bean?.title
            itemView.mag_title?.text = bean?.mag?.title
            itemView.mag_subtitle?.text = bean?.mag?.subtitle
            val itemViewLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            itemViewLayoutParams.setMarginStart(ViewUtils.dip2px(15f))
            itemView.layoutParams = itemViewLayoutParams
            this.itemView.ll_paid_subject_content?.addView(itemView)

            RxUtils.rxClick(itemView.findViewById(R.id.article_view)){
                MobclickAgentUtils.mobclick_main_article_detail(context,bean?.title,bean?.id?.toString())
                // The article's id and articleType must be non-null here.
                ActUtil.getNewsDetailsDataForStart(context, bean?.id!!, bean?.articleType!!, "KTX_FEATURED")
            }

            // Nothing happens when the article has no magazine id. Otherwise the event logs the
            // article's title and id before the magazine's article list opens.
            RxUtils.rxClick(itemView.findViewById(R.id.open_paid)){
                val magId = bean?.mag?.id
                if (magId!=null){
                    val map = HashMap<String,String>()
                    map.put("title",bean?.title!!)
                    map.put("id",bean?.id.toString())
                    MobclickAgentUtils.mobclick_main_open_paid(context,map)
                    ActUtil.startMagazineArticleListAct(context, magId)
                }
            }
        }
    }
}
