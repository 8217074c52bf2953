/*
 * Shows a home-feed card with a two-tab strip: tab 0 shows a survey question topic card and tab 1
 * an ask-the-editor card. The init block runs once per holder and builds the tab strip, attaches
 * it to a FragmentContainerHelper that only moves the indicator, clamps the starting tab and wires
 * both cards to open their screens and log an analytics event. setData fills both cards on every
 * bind, then calls changeSelect. A tab tap stores the new index in selectIndex before calling
 * changeSelect, so the visible card always follows selectIndex.
 */
package com.almelia.news.ui.viewholder

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.ScaleTransitionPagerTitleView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.model.App_index_4
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import kotlinx.android.synthetic.main.item_home_ask_layout.view.*

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * selectIndex is the active tab (0 question card, 1 editor card); it is mutable so a tap persists
 * for later binds of this holder.
 */
class HomeAskViewHolder(viewGroup: ViewGroup, var selectIndex: Int) : BaseRecyclerViewHolder<App_index_4.QuestionAndEditorItem>(viewGroup, R.layout.item_home_ask_layout) {
    val mFragmentContainerHelper = FragmentContainerHelper()

    /**
     * Both cards are filled regardless of the active tab, so switching tabs needs no rebind.
     */
    override fun setData(data: App_index_4.QuestionAndEditorItem?, position: Int) {
        super.setData(data, position)
        if (ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().displayImage(data?.suverQuestionTopic?.imgUrl, itemView.iv_question, NewsApplication.noDisplayerOptions)
        }
        itemView.tv_question?.text = data?.suverQuestionTopic?.title
        // If data or any link in the chain is null, toString on the null result yields the text
        // "null", e.g. "null条观点".
        itemView.tv_question_count?.text = data?.suverQuestionTopic?.commentCount.toString() + "条观点"
        itemView.tv_editor_count?.text = data?.askEditor?.commentCount.toString() + "条留言"
        var user = data?.askEditor?.askUserNick
        var ask = data?.askEditor?.question
        // The nick and question are inserted into the HTML unescaped, so any markup in them is
        // interpreted, and a null value shows as "null".
        itemView.tv_ask?.text = Html.fromHtml("<b>● $user: </b>$ask")
        var editor = data?.askEditor?.editor
        var answer = data?.askEditor?.content
        itemView.tv_answer?.text = Html.fromHtml("<b>● $editor: </b>$answer")
        // Reapplies card visibility on every bind.
        changeSelect()
    }

    /**
     * Property initializers run in declaration order before this block, so
     * mFragmentContainerHelper already exists when the indicator is attached below.
     */
    init {
        // Used for both the header text and the label of tab 0.
        val title="问题调查局"
        itemView.tv_text?.text = title
        itemView.tv_text?.textSize = 23f
        itemView.tv_text?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {

                // Fixed at two tabs, matching the 0..1 clamp below and the two cards in
                // changeSelect.
                return 2
            }

            override fun getTitleView(context1: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context1)
                // Only indexes 0 and 1 are requested because getCount returns 2, so no other
                // branch is needed.
                when (index) {
                    0 -> {
                        simplePagerTitleView.text = title

                    }

                    1 -> {
                        simplePagerTitleView.text = "我爱问编辑"
                    }

                }
                simplePagerTitleView.textSize = 23f
                simplePagerTitleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                simplePagerTitleView.setOnClickListener {
                    // Tapping the tab that is already active does nothing, so the indicator is not
                    // re-animated.
                    if (selectIndex == index) {
                        return@setOnClickListener
                    }
                    // selectIndex is updated before changeSelect, which reads it to choose the
                    // visible card.
                    selectIndex = index
                    mFragmentContainerHelper.handlePageSelected(index)
                    changeSelect()

                }
                return simplePagerTitleView
            }

            override fun getIndicator(context1: Context): IPagerIndicator {
                val indicator = TabIndicator(context1)
                indicator.isNeedGray = true
                indicator.mode = 2
                indicator.lineHeight = context1.resources.getDimension(R.dimen.dp_3)
                indicator.lineWidth = context1.resources.getDimension(R.dimen.dp_30)
                indicator.roundRadius = context1.resources.getDimension(R.dimen.dp_0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.applySkin()
                return indicator
            }


        }
        itemView.magic_indicator?.navigator = commonNavigator
        mFragmentContainerHelper.attachMagicIndicator(itemView.magic_indicator)
        // Clamp the initial tab to the two available pages
        if (selectIndex < 0) {
            selectIndex = 0
            mFragmentContainerHelper.handlePageSelected(0, false)
        } else if (selectIndex > 1) {
            selectIndex = 1
            mFragmentContainerHelper.handlePageSelected(1, false)
        } else {
            mFragmentContainerHelper.handlePageSelected(selectIndex, false)
        }
        // Each card opens its own screen and then logs a matching analytics event with the
        // holder's context.
        RxUtils.rxClick(itemView.cv_question){
            ActUtil.startTopicAct(context)
            MobclickAgentUtils.mobclick_main_topic(context)

        }
        RxUtils.rxClick(itemView.cv_editor){
            ActUtil.startAskEditorAct(context)
            MobclickAgentUtils.mobclick_main_askeditor(context)
        }

    }

    internal fun changeSelect() {
        // INVISIBLE rather than GONE keeps the hidden card taking up its layout space while the
        // other card is shown.
        itemView.cv_question?.visibility = if (selectIndex == 0) View.VISIBLE else View.INVISIBLE
        itemView.cv_editor?.visibility = if (selectIndex == 1) View.VISIBLE else View.INVISIBLE
    }

}
