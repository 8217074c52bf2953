/*
 * Collects feedback content and a contact string from two EditText fields and posts them to the
 * add-feedback endpoint, closing the screen once the server answers with a status of 1.
 * BaseActivity hooks inflate the layout, set the top bar title and wire the back, my-feedback and
 * send clicks. sendFeedback is reached from the send button and from reloadData, so the reload
 * view resubmits the same form. A loading view is added before the request and removed in both the
 * failure and success callbacks.
 */
package com.almelia.news

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.BaseModel
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import org.apache.http.Header

class FeedbackActivity : BaseActivity() {

    override fun setActivityContentView() {
        setContentView(R.layout.activity_feedback)
    }

    override fun getViews() {
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text="意见反馈"
        findViewById<View>(R.id.view_bottom)?.visibility= View.VISIBLE

    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // The argument is ignored and true is always passed up, so this screen always requests the
        // status bar text colour change.
        super.changeStatusBarTextColor(true)
    }

    override fun bindListener() {
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById(R.id.back)){finish()}
        RxUtils.rxClick(findViewById(R.id.tv_my_feedback)){ActUtil.startMyFeedbackAct(mActivity)}
        RxUtils.rxClick(findViewById(R.id.tv_send)){sendFeedback()}
    }

    override fun onResume() {
        super.onResume()
        // Show the new-reply flag while there are unread feedback replies
        findViewById<SkinImageView>(R.id.iv_news_flag)?.visibility =if ( MMKV.defaultMMKV().getInt("feadback_count",0)<=0)View.GONE else View.VISIBLE
    }

    override fun reloadData() {
        // Reloading here resubmits the form rather than fetching anything.
        sendFeedback()
    }

    private fun sendFeedback() {
        // With no network the method returns before validation, so neither field toast is shown.
        if (isShowNoNet())
            return
        // TextUtils.isEmpty treats a null text as empty. Content is checked before contact, so
        // each attempt shows at most one toast.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.tv_content)?.text)) {
            ToastUtil.showToast("反馈内容不能为空哦~")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.tv_contact)?.text)) {
            ToastUtil.showToast("留个联系方式吧~")
        } else {
            val params = RequestParams()
            params.put("content", findViewById<EditText>(R.id.tv_content)?.text?.toString())
            params.put("contact", findViewById<EditText>(R.id.tv_contact)?.text?.toString())
            // The reload view and any existing loading view are cleared before a fresh loading
            // view is added.
            setReloadViewGone()
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.post(API.API_POST_add_feedback, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                    removeLoadingView(false)
                    ToastUtil.showToast(resources.getString(R.string.no_net))

                }

                override fun parseResponse(response: String?, isFailure: Boolean): BaseModel? {
                    try {
                        return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, response)
                    } catch (e: Exception) {
                        // Any parse exception yields a new BaseModel instead of null, and
                        // onSuccess then reaches the success branch only if that model's status
                        // equals 1.
                        return BaseModel()
                    }
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, model: BaseModel?) {
                    removeLoadingView(false)
                    // A null model or any status other than 1 shows the same message as a network
                    // failure, and the screen stays open so the input is kept.
                    if (model != null && model.status == 1){
                        ToastUtil.showToast("提交成功")
                        finish()
                    } else {
                        ToastUtil.showToast(resources.getString(R.string.no_net))

                    }
                }

            }, this)
        }
    }


}
