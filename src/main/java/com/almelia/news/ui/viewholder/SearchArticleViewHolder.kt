/*
 * Binds one search result to a row. Title and content are rendered as HTML after each <b>
 * highlight tag is rewritten as a colored <font> tag. The magazine label's color and text depend
 * on magType. Tapping the label may open the magazine, and tapping the rest of the row opens the
 * article. setData runs on each bind, after the base holder's setData.
 */
package com.almelia.news.ui.viewholder

import android.text.Html
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Article_search
import com.almelia.news.util.ActUtil
import com.almelia.news.util.StringUtils

class SearchArticleViewHolder(viewGroup : ViewGroup): BaseRecyclerViewHolder<Article_search.ArticleEsListBean>(viewGroup,R.layout.item_search_article) {

    override fun setData(data: Article_search.ArticleEsListBean?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_title)?.apply {
            // The <b> and </b> tags become <font color='#ea4c44'> and </font>, so Html.fromHtml
            // shows matched words in that color. For example, "a<b>b</b>" becomes "a<font
            // color='#ea4c44'>b</font>". A null title yields "", so the view is cleared rather
            // than keeping a reused row's text.
            val sourceString = data?.title
                    ?.replace("<b>","<font color='#ea4c44'>")
                    ?.replace("</b>","</font>") ?: ""
            text = Html.fromHtml(sourceString)
        }
        itemView?.findViewById<TextView>(R.id.tv_content)?.apply {
            val sourceString = data?.content
                    ?.replace("<b>","<font color='#ea4c44'>")
                    ?.replace("</b>","</font>") ?: ""
            text = Html.fromHtml(sourceString)
        }
        // Only magType 0 to 3 set the label, and any other value or a null item leaves the label
        // untouched. Types 1 and 2 put vol, passed through StringUtils.noLastZero, into their
        // text.
        when(data?.magType){
            0->{
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    setTextColor(context.resources.getColor(R.color._909090))
                }
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    text = "App专稿"
                }
            }
            1->{
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    setTextColor(context.resources.getColor(R.color._5a7cab))
                }
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    text = "《看天下》总第${StringUtils.noLastZero(data.vol)}期 >"
                }
            }
            2->{
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    setTextColor(context.resources.getColor(R.color._5a7cab))
                }
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    text = "《V课》第${StringUtils.noLastZero(data.vol)}期 >"
                }
            }
            3->{
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    setTextColor(context.resources.getColor(R.color._5a7cab))
                }
                itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
                    text = ""
                }
            }
        }
        // The listener reads the data captured at this bind. Types 1 and 2 open the magazine by
        // magId with the same arguments, and every other type ignores the tap.
        itemView?.findViewById<TextView>(R.id.tv_mag)?.apply {
            setOnClickListener{
                when(data?.magType){
                    0->{

                    }
                    1->{
                        ActUtil.getMagZine(context, data?.magId.toString(), 2, null)
                    }
                    2->{
                        ActUtil.getMagZine(context, data?.magId.toString(), 2, null)
                    }
                }
            }
        }
        itemView?.apply {
            setOnClickListener {
                // Opens article detail using the item's id and articleType. The item and its id
                // are expected to be present when the row is tapped.
                ActUtil.getNewsDetailsDataForStart(context, data?.id!!, data.articleType, null)
            }
        }
    }
}
