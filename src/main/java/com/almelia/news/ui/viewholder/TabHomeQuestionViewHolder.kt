/*
 * Binds a home-tab row that lists question topics as a strip of cards, each with an image and a
 * title. setData colors the row background by skin state using the same three-way rule as the
 * picture row, then rebuilds the cards from suverQuestionTopics. The "more" link is wired once in
 * init because it opens the topic list and needs no per-item data. Each card's click is wired
 * again on every bind and opens the detail screen for that card's topic.
 */
package com.almelia.news.ui.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.AskQuestionItem
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig

import skin.support.content.res.SkinCompatResources

class TabHomeQuestionViewHolder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_question_layout) {

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        // Gray mode takes precedence, then bgColor for the default skin, then bgColorBlack; a
        // malformed color string is swallowed by the catch so that the cards are still built.
        try {
            if (SkinConfig.isGray()) {
                itemView?.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.GRAY)
            } else if (SkinCompatResources.getInstance().isDefaultSkin) {
                if (!TextUtils.isEmpty(data?.bgColor)) {
                    itemView?.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.parseColor(data?.bgColor))
                }
            } else {
                //                                深色模式背景色
                if (!TextUtils.isEmpty(data?.bgColorBlack)) {
                    itemView?.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.parseColor(data?.bgColorBlack))
                }
            }
        } catch (e: Exception) {
        }
        // A null topics list becomes null after the cast and leaves the strip empty.
        addQuestionData(data?.suverQuestionTopics as ArrayList<AskQuestionItem>?)
    }

    private fun addQuestionData(quetionList: ArrayList<AskQuestionItem>?) {
        // Emptying the container first stops a reused holder from stacking cards from earlier
        // binds.
        itemView?.findViewById<LinearLayout>(R.id.ll_question_content)?.removeAllViews()
        // A null list gives length 0, so null and empty both return right after the clear.
        val length = quetionList?.size?:0
        if (length <= 0) {
            return
        }
        for (i in 0 until length) {
            val item = quetionList?.get(i)
            val questionView = LayoutInflater.from(context).inflate(R.layout.item_question_layout, null)
            if (ImageLoader.getInstance().isInited) {
                // Card images use the application's bannerOptions and are requested only when
                // ImageLoader is initialised.
                ImageLoader.getInstance().displayImage(item?.imgUrl, questionView?.findViewById<SkinImageView>(R.id.iv_question),
                        NewsApplication.bannerOptions)
            }
            questionView?.findViewById<TextView>(R.id.tv_question)?.text = item?.title
            // A null parent was used when inflating, so the params are set here: the width wraps
            // the card and the height fills the strip.
            questionView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            RxUtils.rxClick(questionView) {
                MobclickAgentUtils.mobclick_main_topic_detail(context, item?.title)
                // A missing id or userVoteType falls back to 0 before the call, and the third
                // argument is always 0.
                ActUtil.startTopicDetailsAct(context, item?.id?:0, 0, item?.userVoteType?:0)
            }
            itemView?.findViewById<LinearLayout>(R.id.ll_question_content)?.addView(questionView)
        }
    }

    /**
     * init runs once per holder, so the more-click is registered once instead of on every rebind.
     */
    init {
        RxUtils.rxClick(itemView?.findViewById<SkinTextView>(R.id.tv_more)) {
            ActUtil.startTopicAct(context)
            MobclickAgentUtils.mobclick_main_topic(context)
        }

    }
}
