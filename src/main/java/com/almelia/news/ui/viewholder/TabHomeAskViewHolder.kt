/*
 * Binds a home-tab card of editor questions and answers from a TabItem. setData paints the card
 * background, sets the title and a count-bearing label, and passes the item's content list to
 * addAskQuestions. addAskQuestions rebuilds the question container, inflating one row per
 * AskEditorItem with open, like and gray-like click handlers. inflateData draws one row's like
 * state. likeOrdisLike sends the like or unlike request and, on status 1, updates the
 * AskEditorItem the row was built from and redraws that row through inflateData.
 */
package com.almelia.news.ui.viewholder

import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.AskEditorItem
import com.almelia.news.model.BaseModel
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import org.apache.http.Header
import skin.support.content.res.SkinCompatResources

class TabHomeAskViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_ask) {

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)

        try {
            // Gray mode wins over any skin. The default skin uses bgColor and other skins use
            // bgColorBlack. An empty colour string leaves the background as it was, and
            // Color.parseColor's exception on a malformed value lands in the catch below.
            if (SkinConfig.isGray()) {
                itemView.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.GRAY)
            } else if (SkinCompatResources.getInstance().isDefaultSkin) {
                if (!TextUtils.isEmpty(data?.bgColor)) {
                    itemView.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.parseColor(data?.bgColor))
                }
            } else {
                if (!TextUtils.isEmpty(data?.bgColorBlack)) {
                    itemView.findViewById<View>(R.id.view_bg)?.setBackgroundColor(Color.parseColor(data?.bgColorBlack))
                }
            }
        } catch (e: Exception) {
            // an unparsable colour leaves the background unchanged
        }

        itemView.findViewById<TextView>(R.id.tv_tab)?.text = "我爱问编辑"


        var mmore = "更多"
        // Elvis binds tighter than the comparison, so a null count is treated as 0. For example,
        // 1500 gives the label plus "999+", 42 gives the label plus "42", and 0 or null leaves the
        // bare label.
        if (data?.askEditors?.totalElements ?: 0 > 999) {
            mmore += "999+"
        } else if (data?.askEditors?.totalElements ?: 0 > 0) {
            mmore += data?.askEditors?.totalElements
        }

        itemView.findViewById<SkinTextView>(R.id.tv_more)?.text = mmore


        RxUtils.rxClick(itemView.findViewById<SkinTextView>(R.id.tv_more),{
            ActUtil.startAskEditorAct(context)
            MobclickAgentUtils.mobclick_main_askeditor(context)
        })

        addAskQuestions(data?.askEditors?.content)
    }



    private fun addAskQuestions(asks: List<AskEditorItem>?) {

        // Holders are reused, so old rows are cleared first; otherwise rows from an earlier bind
        // would pile up under the new ones.
        itemView.findViewById<LinearLayout>(R.id.ll_question_content)?.removeAllViews()
        val count = asks?.size ?: 0
        // With a null or empty list, count is 0 and the range 0..-1 is empty, so no rows are
        // added.
        for (index in 0..count - 1) {
            val item = asks?.get(index)
            val view = LayoutInflater.from(context).inflate(R.layout.item_ask_layout, null)
            view.findViewById<TextView>(R.id.tv_ask)?.setText(Html.fromHtml("<b>\u25CF " + item?.askUserNick + ": </b>" + item?.question))
            view.findViewById<SkinTextView>(R.id.tv_answer)?.setText(Html.fromHtml("<b>\u25CF " + item?.editor + ": </b>" + item?.content))
            view.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // INVISIBLE rather than GONE, so a zero count still keeps its space in the row layout.
            view.findViewById<TextView>(R.id.tv_comment_count)?.visibility = if (item?.commentCount ?: 0 > 0) View.VISIBLE else View.INVISIBLE
            view.findViewById<TextView>(R.id.tv_comment_count)?.text = "" + (item?.commentCount ?: 0)

            // Like icons and counts are drawn by the same routine used after a like toggle, so the
            // first draw and the redraw stay consistent.
            inflateData(item, view)

            // Each iteration captures its own item and view, so every row's handlers act on that
            // row's question; a null id is sent as 0.
            RxUtils.rxClick(view,{
                ActUtil.startAskEditorDetailAct(context, item?.id ?: 0)
                MobclickAgentUtils.mobclick_main_askeditor_detail(context, item?.question)
            })


            // Both icons trigger the same toggle; inflateData leaves only one of them visible at a
            // time.
            RxUtils.rxClick(view.findViewById<SkinImageView>(R.id.iv_parse),{
                likeOrdisLike(item, view)
            })

            RxUtils.rxClick(view.findViewById<SkinImageView>(R.id.iv_parse_gray),{
                likeOrdisLike(item, view)
            })

            itemView.findViewById<LinearLayout>(R.id.ll_question_content)?.addView(view)
        }


    }

    internal fun inflateData(itemData: AskEditorItem?, questionView: View?) {
        // All four like views are hidden first, so a redraw after a toggle also hides the pair
        // that was shown before.
        questionView?.findViewById<SkinTextView>(R.id.tv_parse_count)?.visibility = View.INVISIBLE
        questionView?.findViewById<SkinTextView>(R.id.tv_parse_gray_count)?.visibility = View.INVISIBLE
        questionView?.findViewById<SkinImageView>(R.id.iv_parse_gray)?.visibility = View.INVISIBLE
        questionView?.findViewById<SkinImageView>(R.id.iv_parse)?.visibility = View.INVISIBLE

        questionView?.findViewById<SkinTextView>(R.id.tv_parse_gray_count)?.text = "" + (itemData?.likeCount ?: 0)
        questionView?.findViewById<SkinTextView>(R.id.tv_parse_count)?.text = "" + (itemData?.likeCount ?: 0)
        // Gray mode always shows the gray pair, even for liked items. Otherwise isLike 0 shows the
        // gray pair and any other value, null included, shows the coloured pair. For example,
        // isLike 1 with likeCount 3 outside gray mode shows iv_parse and "3".
        if (SkinConfig.isGray() || itemData?.isLike == 0) {
            questionView?.findViewById<SkinTextView>(R.id.tv_parse_gray_count)?.visibility = if (itemData?.likeCount ?: 0 > 0) View.VISIBLE else View.INVISIBLE
            questionView?.findViewById<SkinImageView>(R.id.iv_parse_gray)?.visibility = View.VISIBLE
        } else {
            questionView?.findViewById<SkinTextView>(R.id.tv_parse_count)?.visibility = if (itemData?.likeCount ?: 0 > 0) View.VISIBLE else View.INVISIBLE
            questionView?.findViewById<SkinImageView>(R.id.iv_parse)?.visibility = View.VISIBLE
        }
    }

    private fun likeOrdisLike(data: AskEditorItem?, questionView: View?) {
        // Returns without any request when the user is not logged in.
        if (!UserUtil.isLogin(true, context)) {
            return
        }

        if (!NetWorkUtils.dataConnected(context)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }


        var url: String?
        if (data?.isLike == 1) {
            url = API.API_DEL_cancel_like_one_item
        } else {
            url = API.API_POST_like_one_item
        }

        val params = RequestParams()

        params.put("targetStyle", "ASK_EDITOR")
        params.put("targetValue", data?.id)

        HttpUtil.client((if (data?.isLike == 1) 2 else 1), url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {

            // A body that fails to deserialize becomes an empty BaseModel instead of an exception,
            // so onSuccess still runs and its status check decides the outcome.
            override fun parseResponse(responseString: String?, isFailure: Boolean): BaseModel {
                try {
                    return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                    return BaseModel()
                }

            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                ToastUtil.showToast("失败！")
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: BaseModel?) {
                if (response != null && response.status == 1) {

                    // Changes the AskEditorItem the row was built from, with 0 becoming 1 and
                    // anything else becoming 0. likeCount is copied from the server response
                    // instead of being adjusted locally.
                    data?.isLike = if (data?.isLike == 0) 1 else 0
                    data?.likeCount = response.likeCount

                    // Redraws only the tapped row, not the whole card.
                    inflateData(data, questionView)

                } else {
                    ToastUtil.showToast("失败！")
                }
            }
        }, context)
    }
}
