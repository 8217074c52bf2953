/*
 * Binds one ask-editor entry into a row whose layout depends on viewType: 1 selects
 * item_askeditorialoffice and any other value selects the type2 layout. setData writes the
 * question and answer as bulleted HTML lines, formats the counters and sets the like state. An
 * entry with empty content is treated as unanswered, so it hides the answer, the counters and the
 * like row, and shows a delete icon that leads through a confirm dialog to del. Like taps need a
 * login and send a request, and the response updates the bean before redrawing. boundData makes
 * sure that redraw only happens while the holder still shows the same bean.
 */
package com.almelia.news.ui.viewholder

import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Get_ask_editors
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import org.apache.http.Header

/**
 * 编辑部 viewholder
 */

class AskEditorialOfficeViewholder(parent : ViewGroup, var viewType : Int, var delCallback : Callback<Get_ask_editors.AskEditorsBean>?):
        BaseRecyclerViewHolder<Get_ask_editors.AskEditorsBean>(parent, if(viewType == 1) R.layout.item_askeditorialoffice else R.layout.item_askeditorialoffice_type2), KTDialogUtils {

    /**
     * The bean from the latest setData call. Late like responses compare against it by identity,
     * so a recycled holder that now shows another entry is left alone.
     */
    private var boundData: Get_ask_editors.AskEditorsBean? = null

    override fun setData(data: Get_ask_editors.AskEditorsBean?, position: Int) {
        super.setData(data, position)
        boundData = data
        if (data != null) {
            itemView?.findViewById<View>(R.id.view_line)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            itemView?.findViewById<TextView>(R.id.content1)?.text = Html.fromHtml("● <strong><font>" + data.askUserNick + "：</font></strong>" + data.question)
            itemView?.findViewById<TextView>(R.id.content2)?.text = Html.fromHtml("● <strong><font>" + data.editor + "：</font></strong>" + data.content)

            // Both branches set every visibility explicitly because holders are reused. An
            // answered entry bound after an unanswered one needs its answer, counters and like row
            // shown again, and its delete icon hidden.
            if(TextUtils.isEmpty(data.content)){
                itemView?.findViewById<View>(R.id.view_line)?.visibility = View.GONE
                itemView?.findViewById<TextView>(R.id.content2)?.visibility = View.GONE
                itemView?.findViewById<RelativeLayout>(R.id.rl_num)?.visibility = View.GONE
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.GONE
                itemView?.findViewById<SkinImageView>(R.id.img_del)?.visibility = View.VISIBLE

                // Deletion is offered only for unanswered entries. The lambda given to
                // confirmDialog calls del, and the cast requires the holder's context to be an
                // Activity.
                RxUtils.rxClick(itemView?.findViewById<SkinImageView>(R.id.img_del)) {
                    confirmDialog(context as Activity, "确认删除该问题", "取消", "删除") {
                        del(data)
                    }
                }
            }else{
                itemView?.findViewById<View>(R.id.view_line)?.visibility = View.VISIBLE
                itemView?.findViewById<TextView>(R.id.content2)?.visibility = View.VISIBLE
                itemView?.findViewById<RelativeLayout>(R.id.rl_num)?.visibility = View.VISIBLE
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.VISIBLE
                itemView?.findViewById<SkinImageView>(R.id.img_del)?.visibility = View.GONE
            }

            // Counter formatting: a value of zero or less shows empty text, 1 to 999 shows the
            // number, and 1000 or more shows "999+". For example, 1500 shows "999+" and 0 shows
            // nothing. The like counter below follows the same rule.
            if (data.commentCount <= 0) {
                itemView?.findViewById<SkinTextView>(R.id.tv_num)?.text = ""
            } else if (data.commentCount < 1000) {
                itemView?.findViewById<SkinTextView>(R.id.tv_num)?.text = data.commentCount.toString()
            } else {
                itemView?.findViewById<SkinTextView>(R.id.tv_num)?.text = "999+"
            }

            if (data.likeCount <= 0) {
                itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = ""
            } else if (data.likeCount < 1000) {
                itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = data.likeCount.toString()
            } else {
                itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = "999+"
            }

            // A liked entry tints the icon with 0xFFFFFF and any other isLike value uses the
            // _dddddd colour. The like row's selected state mirrors isLike == 1.
            if (data.isLike == 1)
                itemView?.findViewById<SkinImageView>(R.id.img_like)?.setFilterColor(0xFFFFFF)
            else
                itemView?.findViewById<SkinImageView>(R.id.img_like)?.setFilterColor(context.getResources().getColor(R.color._dddddd))

            itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.isSelected = (data.isLike == 1)

            // Tapping the row of an unanswered entry only shows a waiting toast. Once answered, it
            // opens the detail screen by id and logs an analytics event with the question text.
            RxUtils.rxClick(itemView) {
                if(TextUtils.isEmpty(data.content)){
                    ToastUtil.showToast("编辑正在冥想答案，请耐心等待~")
                    return@rxClick
                }
                ActUtil.startAskEditorDetailAct(context, data.id)
                MobclickAgentUtils.mobclick_main_askeditor_allcomments(context, data.question)
            }

            RxUtils.rxClick(itemView?.findViewById<RelativeLayout>(R.id.rl_like)) {
                if (!UserUtil.isLogin(true, context))
                    return@rxClick
                // The endpoint is chosen from the like state at tap time, so the same tap either
                // likes or cancels. HttpUtil.client then gets 1 for the like endpoint and 2 for
                // the cancel endpoint, the same 2 that del passes.
                val url = if (data.isLike == 1) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
                val params = RequestParams()
                params.put("targetStyle", "ASK_EDITOR")
                params.put("targetValue", data.id)
                HttpUtil.client(if (url == API.API_POST_like_one_item) 1 else 2, url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                    // Any exception while deserializing returns a new BaseModel instead of
                    // propagating, so onSuccess acts only when the parsed status equals 1.
                    override fun parseResponse(responseString: String?, isCache: Boolean): BaseModel {
                        try {
                            return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                        } catch (e: Exception) {
                            return BaseModel()
                        }
                    }

                    // The bean is changed before the boundData check so the list data stays right
                    // even if the holder was rebound meanwhile. Cancelling lowers the count and
                    // clamps it at zero, so a count of 0 becomes -1 and then 0. Liking sets isLike
                    // to 1 and adds one.
                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: BaseModel?) {
                        if (response != null && response.status == 1) {
                            if (url == API.API_DEL_cancel_like_one_item) {
                                data.isLike = 0
                                data.likeCount--
                                if (data.likeCount < 0)
                                    data.likeCount = 0
                            } else {
                                data.isLike = 1
                                data.likeCount++
                            }
                            if (boundData !== data) return

                            // This repeats the counter and tint rules from setData, so any change
                            // to the thresholds or colours has to be made in both places.
                            if (data.likeCount <= 0) {
                                itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = ""
                            } else if (data.likeCount < 1000) {
                                itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = data.likeCount.toString()
                            } else {
                                itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = "999+"
                            }

                            if (data.isLike == 1) {
                                itemView?.findViewById<SkinImageView>(R.id.img_like)?.setFilterColor(0xFFFFFF)
                            } else {
                                itemView?.findViewById<SkinImageView>(R.id.img_like)?.setFilterColor(context.getResources().getColor(R.color._dddddd))
                            }
                            itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.isSelected = (data.isLike == 1)
                        }
                    }

                    // A failed like request changes neither the bean nor the views, so the row
                    // keeps its previous state.
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
                    }
                }, context)
            }
        }
    }

    /**
     * Sends the entry id to the delete endpoint with mode 2. Only a response with status 1 passes
     * the bean to delCallback. If delCallback is null, a successful delete causes no visible
     * change here.
     */
    private fun del(data :Get_ask_editors.AskEditorsBean){
        var params = RequestParams().apply {
            put("id", data.id)
        }
        HttpUtil.client(2, API.API_DEL_ask_editor, params, object : CustomerJsonHttpResponseHandler<BaseModel>(){
            override fun parseResponse(responseString: String?, isCache: Boolean): BaseModel {
                try {
                    return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                    return BaseModel()
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: BaseModel?) {
                if(response != null && response.status == 1){
                    delCallback?.call(data)
                }
            }

            // Delete failures are ignored, and the entry stays in place with its delete icon.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
            }
        }, context)
    }
}
