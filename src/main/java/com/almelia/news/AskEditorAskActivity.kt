/*
 * Lets a logged-in user type a question and post it to the add-ask-editor endpoint. The screen
 * closes once the server accepts the question. getViews labels the top bar and reads the useCard
 * flag from the launching intent. bindListener routes the publish button, back button and close
 * icon to onViewClick, and the publish button calls send. On a network failure the reload view
 * appears, and reloadData calls send again with whatever text is still in the field.
 */
package com.almelia.news

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.BaseModel
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import org.apache.http.Header

class AskEditorAskActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Set once in getViews from the boolean extra "DATA", which defaults to false; when true, send
     * adds required=1 to the request.
     */
    private var useCard = false

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores isNeedChange and always passes true to the base implementation.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_askeditorask)
    }

    override fun getViews() {
        super.getViews()
        val titleView = findViewById<SkinTopBarView>(R.id.top_bar)
        titleView?.findViewById<TextView>(R.id.title)?.text = "我要提问"
        val topRightTv = findViewById<SkinTopBarView>(R.id.top_bar)
        topRightTv?.findViewById<TextView>(R.id.right_text)?.text = "发布问题"
        val topRightTvView = findViewById<SkinTopBarView>(R.id.top_bar)
        topRightTvView?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE

        if (intent != null) {
            useCard = intent.getBooleanExtra("DATA", false)
        }

    }


    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text), this)
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_close), this)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            com.shuyu.gsyvideoplayer.lib.R.id.back -> finish()
            R.id.img_close -> {

                // Hides view01, view02, tv_title, tv_content and the close icon itself as one
                // group; nothing in this class shows them again.
                findViewById<View>(R.id.view01)?.visibility = View.GONE
                findViewById<TextView>(R.id.view02)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_title)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
                findViewById<SkinImageView>(R.id.img_close)?.visibility = View.GONE
            }
            R.id.right_text -> send()
        }


    }

    override fun reloadData() {
        super.reloadData()
        send()
    }

    private fun send() {
        // Returns silently when UserUtil.isLogin reports no login; the reload view is cleared only
        // after this check passes.
        if (!UserUtil.isLogin(true, this@AskEditorAskActivity))
            return
        setReloadViewGone()

        val editAsk = findViewById<EditText>(R.id.edit_ask)
        // Rejects blank or whitespace-only text, then checks the untrimmed length against the
        // minimum of 5. For example, "abcd" (4) fails, while "  ab  " (6) passes because the
        // padding counts.
        if (TextUtils.isEmpty(editAsk?.text?.toString()) || TextUtils.isEmpty(editAsk?.text?.toString()?.trim()) || editAsk?.text.toString().length < 5) {
            ToastUtil.showToast("您发的文字太短了，请再写点吧~")
            return
        }

        // No request is made while isShowNoNet is set, and no toast is shown for this case.
        if (isShowNoNet) {
            return
        }
        val params = RequestParams()
        params.put("question", editAsk?.text?.toString())
        if (useCard) {
            params.put("required", 1)
        }
        HttpUtil.post(API.API_POST_add_ask_editor, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, model: BaseModel?) {
                // The loading view is removed before the status is read, on both outcomes.
                removeLoadingView(false)

                // Only status 1 counts as accepted. Any other status, or a null model, shows the
                // server's msg and keeps the screen open with the text intact.
                if (model != null && model.status == 1) {
                    ToastUtil.showToast("提交成功,谢谢~")
                    finish()
                } else {
                    ToastUtil.showToast(model?.msg)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, response: String?, model: BaseModel?) {
                removeLoadingView(false)
                // Shows the reload view; tapping it reaches reloadData, which runs send again.
                setReloadViewVisible(SHOHWRELOAD)
            }

            override fun parseResponse(response: String?, isArray: Boolean): BaseModel {
                // Any deserialization error becomes a default BaseModel instead of an exception,
                // so the outcome is decided by the status check in onSuccess.
                return try {
                    val `object` = JSonHelper.DeserializeJsonToObject(BaseModel::class.java, response)
                    `object` as BaseModel
                } catch (e: Exception) {
                    BaseModel()
                }

            }
        }, this)


    }
}
