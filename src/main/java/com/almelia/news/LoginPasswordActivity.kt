/*
 * Phone-number password login screen. getViews creates a MessageUtils whose callback fills in the
 * country code label and can prefill the phone field, and it builds the agreement line with two
 * tappable links. bindListener sends clicks from the login, forgot-password, agreement and
 * country-code views to onViewClick, which starts the login or toggles the agreement. phoneLogin
 * sends the phone number, the MD5 of the password and the current country code to
 * APIHelper.phoneLogin. On a good reply it stores the user through UserUtil.login and closes the
 * screen.
 */
package com.almelia.news

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MessageUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.wxapi.MD5

import org.apache.http.Header

class LoginPasswordActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Starts false, so login is refused until the agreement image has been tapped an odd number of
     * times. Only onViewClick changes it, and phoneLogin reads it.
     */
    private var isAgrment = false//是否同意协议
    /**
     * Null until getViews runs. phoneLogin and the country-code click both check for null before
     * using it.
     */
    private var messageUtils: MessageUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true to the base class.
        val boolean = true
        super.changeStatusBarTextColor(boolean)
    }

    override fun getViews() {
        // Handles callback tags this way: -30000 with String data shows that text on the UI thread
        // and returns; -50000 refreshes the country code label and prefills a non-empty String
        // phone; -10000, -20000 and all other tags change nothing.
        val mCallback = Callback<RefreshEvent> { data ->
            if (data.tag == -10000 || data.tag == -20000) {

            } else if (data.tag == -30000) {
                if (data.data != null) {
                    val info = data.data
                    // info cannot be null here because of the check above, so only String data
                    // returns early. Other data falls through to the tag < 0 block, which does
                    // nothing for -30000.
                    if (info == null || info is String) {
                        runOnUiThread { ToastUtil.showToast(data.data as String?) }
                        return@Callback
                    }
                }
            }
            if (data.tag < 0) {
                if (data.tag == -50000) {
                    val tvCurrentcode = findViewById<TextView>(R.id.tv_currentCode)
                    tvCurrentcode.text = messageUtils?.getCountryString()
                    if (data.data is String) {
                        var phone = data.data as String
                        if (!TextUtils.isEmpty(phone)) {
                            val et_phone = findViewById<EditText>(R.id.et_phone)
                            if (et_phone != null) {
                                et_phone.setText(phone)
                            }
                        }
                    }
                }
            }
        }
        messageUtils = MessageUtils(mCallback)
        // Runs only after messageUtils is assigned, because the callback reads messageUtils when a
        // -50000 tag arrives.
        messageUtils!!.getPhoneData()
        findViewById<View>(R.id.img_delete).visibility = View.GONE
        findViewById<SkinTopBarView>(R.id.top_bar)?.setLeftIconClickLisener(this)
        findViewById<SkinTopBarView>(R.id.top_bar)?.setTitle("手机账号登录")
        findViewById<SkinTopBarView>(R.id.top_bar)?.setLeftIcon(R.drawable.black_back)

        // The span offsets below depend on this exact text of 19 characters: 7 to 13 covers the
        // first bracketed title and 13 to 19 covers the second. If you edit the text, update both
        // ranges.
        val style = SpannableStringBuilder("登录即表明同意《用户协议》《隐私政策》")



        // Both spans draw the link in the same blue-grey with no underline. They differ only in
        // the id passed in the page URL (13 or 14).
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActUtil.startWeb(this@LoginPasswordActivity,"https://news.example/aweb?id=13",null,null,null,false,true,null)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.rgb(90, 124, 171)
                ds.isUnderlineText = false
            }
        }
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActUtil.startWeb(this@LoginPasswordActivity,"https://news.example/aweb?id=14",null,null,null,false,true,null)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.rgb(90, 124, 171)
                ds.isUnderlineText = false
            }
        }
        //加入高亮部分
        style.setSpan(clickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //加入高亮部分
        style.setSpan(clickableSpan2, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The LinkMovementMethod set on the next line is what lets the ClickableSpans receive
        // taps. Without it the text shows in color but does nothing when tapped.
        findViewById<TextView>(R.id.tv_agrment)?.setText(style)
        // 配置给TextView
        findViewById<TextView>(R.id.tv_agrment)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bindListener() {
        val listener = this
        // Each view registered here reports its clicks to onViewClick. The top bar's left icon was
        // registered in getViews instead.
        RxUtils.rxClick(findViewById(R.id.tv_login),listener)
        RxUtils.rxClick(findViewById(R.id.tv_forget),listener)
        RxUtils.rxClick(findViewById(R.id.img_agrment),listener)
        RxUtils.rxClick(findViewById(R.id.tv_currentCode),listener)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_loginpassword)
    }


    /**
     * 判断EditText是否有值
     */
    private fun isHasString(editText: EditText?): Boolean {
        // Returns true only if some character is above a space after trimming. For example, "  "
        // gives false and " 1 " gives true.
        if (editText != null && !TextUtils.isEmpty(editText.text.toString())) {
            val str = editText.text.toString()
            if (!TextUtils.isEmpty(str.trim { it <= ' ' })) {
                return true
            }
        }
        return false
    }

    /**
     * 手机登陆
     */
    private fun phoneLogin() {
        // Checks run in this order: agreement, phone present, phone format, password present,
        // network. The first one that fails shows a toast and returns before any loading view is
        // added.
        if (!isAgrment) {
            ToastUtil.showToast("请阅读并同意下方条款")
            return
        }
        if (!isHasString(findViewById<EditText>(R.id.et_phone))) {
            ToastUtil.showToast("请输入手机号")
            return
        }
        if (!UserUtil.checkMobile(findViewById<EditText>(R.id.et_phone)!!.text.toString())) {
            ToastUtil.showToast("请输入正确手机号")
            return
        }
        if (!isHasString(findViewById<EditText>(R.id.et_post))) {
            ToastUtil.showToast("请输入密码")
            return
        }
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        // Only the MD5 hash of the password is sent. The country code is "" when messageUtils is
        // null, and null when countryData is null.
        APIHelper.phoneLogin(this, findViewById<EditText>(R.id.et_phone)!!.text.toString(), MD5.md5(findViewById<EditText>(R.id.et_post)!!.text.toString()), if (messageUtils != null) messageUtils!!.countryData?.currentCode else "", object : CustomerJsonHttpResponseHandler<com.almelia.news.model.UserRegResult?>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonData: String?, response: com.almelia.news.model.UserRegResult?) {
                removeLoadingView(true)
                // Login counts as successful only with status 1 and a non-null user. Otherwise the
                // server's msg is shown if it is non-empty, or else a generic failure toast.
                if (response != null && response.status == 1 && response.user != null) {
                    UserUtil.login(this@LoginPasswordActivity, response.user, "PHONE_LOGIN", messageUtils?.countryData)
                    finish()
                } else if (response != null && !TextUtils.isEmpty(response.msg)) {
                    ToastUtil.showToast(response.msg)
                } else {
                    ToastUtil.showToast("登录失败！")
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, rawJsonData: String?, errorResponse: com.almelia.news.model.UserRegResult?) {
                removeLoadingView(true)
                ToastUtil.showToast("登录失败！")
            }


            // An empty body gives a null result, which onSuccess reports as a failure toast.
            override fun parseResponse(rawJsonData: String, isFailure: Boolean): com.almelia.news.model.UserRegResult? {
                return if (TextUtils.isEmpty(rawJsonData)) {
                    null
                } else JSonHelper.DeserializeJsonToObject(com.almelia.news.model.UserRegResult::class.java, rawJsonData)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Clears any loading view still showing when the screen comes back to the front.
        removeLoadingView(true)
    }


    override fun onViewClick(view: View) {
        when (view.id) {
            com.shuyu.gsyvideoplayer.lib.R.id.back -> finish()
            R.id.tv_login -> phoneLogin()
            R.id.img_agrment -> {
                // Toggles the agreement flag. icon_selected1 is shown while it is agreed and
                // icon_selected2 while it is not.
                isAgrment = !isAgrment
                findViewById<SkinImageView>(R.id.img_agrment).setImageResource(if (isAgrment) R.drawable.icon_selected1 else R.drawable.icon_selected2)
            }
            R.id.tv_forget -> ActUtil.startRegisteAct(this, "forget_type")
            // Does nothing if messageUtils is still null. The selection is passed the application
            // context, not this activity.
            R.id.tv_currentCode -> if (messageUtils != null) messageUtils!!.changeCurrentCode(applicationContext)
            else -> {
            }
        }
    }
}
