/*
 * Screen for requesting account deletion. It shows the consequences text and an agreement line
 * whose quoted part opens a web page, and it lets the user toggle agreement. Tapping the logout
 * row is refused with a toast until agreement is on; otherwise a confirm dialog runs logout(),
 * which sends a DELETE request with empty params. The handler parses the body into a BaseModel. On
 * status 1 it logs the user out locally, posts a RefreshEvent, opens the main screen on its Mine
 * tab and finishes; any other outcome shows the server message or the no-network string.
 */
package com.almelia.news

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class LogoutActivity : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils {

    /**
     * Agreement toggle. It starts false, so deletion stays blocked until the checkbox image has
     * been tapped an odd number of times.
     */
    private var isAgrment = false

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true to the base implementation.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_logout)

    }

    override fun getViews() {
        super.getViews()
        findViewById<SkinTopBarView>(R.id.top_bar)?.setTitle("申请注销账户")
        findViewById<TextView>(R.id.tv_content)?.text = "1、您将无法再次登录此账号，且不可找回；\n\n2、您账号的个人资料和历史信息将全部清空，且无法找回；\n\n3、通过本账号购买的虚拟权益等财产性利益视为您自动放弃，将无法继续使用。您理解并同意，墨读无法协助您重新恢复上述服务和利益。"


        // The span set below covers indices 7 to 12 of this 13-character string, which is the
        // quoted agreement title with both quote marks. The leading consent words stay plain text.
        var builder = SpannableStringBuilder("我已阅读并同意“注销协议”")
        //设置部分文字点击事件
        var clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the agreement page through ActUtil.startWeb; that helper defines what the
                // positional null and boolean arguments mean.
                ActUtil.startWeb(
                    this@LogoutActivity,
                    "https://news.example/aweb?id=15",
                    null,
                    null,
                    null,
                    false,
                    true,
                    null
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Calls super first so the default link styling is applied, then overrides the
                // color and turns off the underline.
                super.updateDrawState(ds)
                ds.color = Color.rgb(90, 124, 171);       //设置文字颜色
                ds.isUnderlineText = false;      //不显示下划线
            }
        }
        // End index 13 is exclusive, so characters 7 through 12 are clickable. EXCLUSIVE_EXCLUSIVE
        // keeps the span from growing when text is inserted at either edge.
        builder.setSpan(clickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        findViewById<TextView>(R.id.tv_agrment)?.setText(builder)

        //开始响应点击事件
        findViewById<TextView>(R.id.tv_agrment)?.setMovementMethod(LinkMovementMethod.getInstance());

    }

    override fun bindListener() {
        super.bindListener()
        // All three views report to this activity's onViewClick through RxUtils.rxClick.
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_agrment), this)
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.rl_logout), this)

    }

    override fun onViewClick(view: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (view?.id) {
            R.id.back -> finish()
            R.id.img_agrment -> {
                // Flips the flag and swaps the icon to match: icon_selected1 when agreed,
                // icon_selected2 when not.
                isAgrment = !isAgrment
                findViewById<SkinImageView>(R.id.img_agrment).setImageResource(
                    if (isAgrment) R.drawable.icon_selected1 else R.drawable.icon_selected2
                )
            }
            R.id.rl_logout -> {
                // The request is never sent unless agreement is on.
                if (!isAgrment) {
                    ToastUtil.showToast("请阅读并同意注销协议")
                    return
                }
                // logout() runs only from the dialog's confirm callback.
                confirmDialog(mActivity, "确定申请注销？") {
                    logout()
                }
            }
        }
    }

    override fun reloadData() {
        super.reloadData()

        // Reload only clears the reload and loading views; it does not fetch anything.
        setReloadViewGone()
        removeLoadingView(true)

    }

    private fun logout() {
        // Returns when isShowNoNet() is true, before any loading view is added.
        if (isShowNoNet()) {
            return
        }
        val params = RequestParams()
        setReloadViewGone()
        // Removes any earlier loading or reload overlay before adding a fresh loading view for
        // this request.
        removeLoadingView(true)
        addLoadingView()
        HttpUtil.delete(
            API.API_DELETE_removeUser,
            params,
            object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    response: BaseModel?
                ) {
                    // The loading view is removed before the response is examined, so it is gone
                    // on both the success and error branches.
                    removeLoadingView(false)
                    // Success needs a non-null model with status 1; every other response goes to
                    // the else branch.
                    if (response != null && response!!.status == 1) {
                        // Local logout runs before the event is posted and the main screen is
                        // opened.
                        UserUtil.logout(mActivity)
                        EventBus.getDefault().post(RefreshEvent(100004))
                        ToastUtil.showToast("注销成功")
                        ActUtil.startMainWithPostion(mActivity, ActUtil.Main_Mine, null)
                        finish()

                    } else {
                        // The server message is shown when present; a null or empty msg falls back
                        // to the no-network string.
                        if (TextUtils.isEmpty(response?.msg)) {
                            ToastUtil.showToast(resources.getString(R.string.no_net))
                        } else {
                            ToastUtil.showToast(response?.msg)
                        }
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    throwable: Throwable?,
                    responseString: String?,
                    errorResponse: BaseModel?
                ) {
                    removeLoadingView(false)
                    // Every failure shows the no-network string, whatever the status code or body.
                    ToastUtil.showToast(resources.getString(R.string.no_net))
                }

                override fun parseResponse(
                    responseString: String?,
                    flag: Boolean
                ): BaseModel {
                    // Deserialization errors are caught and replaced with a new BaseModel, so this
                    // method never throws and never returns null.
                    var bm: BaseModel
                    try {
                        bm = JSonHelper.DeserializeJsonToObject(
                            BaseModel::class.java,
                            responseString
                        ) as BaseModel
                    } catch (e: Exception) {
                        bm = BaseModel()
                    }
                    return bm
                }
            },
            this
        )
    }
}
