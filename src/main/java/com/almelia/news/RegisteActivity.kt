/*
 * Drives one screen that registers, binds, rebinds, resets a password or verifies a phone number,
 * picking the mode from the "call_type" extra into callType, which nearly every later step
 * switches on. Asking for a code runs getPhoneCode, then checkPhone (skipped in reset mode), then
 * the sendPhoneCode dialog, which sends the SMS through MessageUtils or through HTTP depending on
 * GlobleData.SMSConfig. Submitting runs submit, which verifies the code by the same route and then
 * reaches registeOrChange to post the form to the mode's endpoint. MessageUtils answers through
 * the callback field, whose RefreshEvent tags update the code button and area code label and can
 * start the final submission.
 */
package com.almelia.news

import android.app.Dialog
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.model.BaseModel
import com.almelia.news.model.OtherRegiste
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UserRegResult
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MessageUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.wxapi.MD5
import kotlinx.android.synthetic.main.activity_registe.*

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * Clicks on every view passed to RxUtils.rxClick arrive through onViewClick from
 * RxUtils.OnClickInterf.
 */
class RegisteActivity : BaseActivity(), RxUtils.OnClickInterf {


    /**
     * Read only once, when countDownTimer is built during construction, so assigning it later does
     * not change that timer's length.
     */
    var totalTime: Long = 60000
    /**
     * Drives the code button only in the HTTP SMS path (SMSConfig "1"): one tick per second for 60
     * seconds keeps the button dimmed and disabled, and onFinish restores it.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(totalTime, 1000) {
        override fun onFinish() {
            tv_getcode.text = "重新获取"
            tv_getcode.isEnabled = true
            tv_getcode.alpha = 1f
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_getcode.alpha = 0.3f
            // Whole seconds are truncated: with 45,300 ms left the label shows 45s.
            tv_getcode.text = "${millisUntilFinished / 1000}s重新获取"
            tv_getcode.isEnabled = false
        }
    }


    /**
     * Created in bindListener and null before it, so the ?. calls in the lifecycle methods do
     * nothing until then.
     */
    private var messageUtils: MessageUtils? = null
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Always passes true, whatever the caller asked for.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_registe)
    }

    /**
     * Third-party account data from the "other" extra; read only in other_register mode, when
     * posting and when logging in after success.
     */
    private var other: OtherRegiste? = null

    private var callType: String? = null
    override fun bindListener() {
        view_bottom?.visibility = View.GONE
        top_bar?.setLeftIcon(R.drawable.black_back)
        // A missing or unknown value matches no branch, so the title and button text are set empty
        // below.
        callType = intent.getStringExtra("call_type")

        var tip: String = ""
        var name: String = ""
        when (callType) {
            "regist_type" -> {
                name = "注册"
                tip = "注册"
            }
            "change_type" -> {
                // Hiding the password field also switches off the password checks in submit, which
                // test this field's visibility.
                et_postword?.visibility = View.GONE
                view_passworld_line?.visibility = View.GONE
                name = "更换绑定手机号"
                tip = "更换绑定"
            }

            "bind_type", "other_register", "login_after_bind_type" -> {
                tv_bind_content?.visibility = View.VISIBLE
                et_postword?.visibility = View.GONE
                view_passworld_line?.visibility = View.GONE
                name = "绑定手机号"
                tip = "立即绑定"
            }

            "forget_type" -> {
                name = "找回密码"
                tip = "确认"
            }
            "phone_number_verification" -> {
                tv_bind_content?.text = "为了您的账号安全，请验证已绑定的手机号"
                tv_bind_content?.visibility = View.VISIBLE
                et_postword?.visibility = View.GONE
                view_passworld_line?.visibility = View.GONE
                name = "手机号验证"
                tip = "验证手机号"
            }

        }
        if (intent != null && intent.hasExtra("other")) {
            other = intent.getSerializableExtra("other") as OtherRegiste?

        }
        top_bar.setTitle(name)
        tv_registe?.text = tip
        RxUtils.rxClick(tv_getcode, this)
        RxUtils.rxClick(tv_registe, this)
        RxUtils.rxClick(back, this)
        RxUtils.rxClick(right_text, this)
        // MessageUtils reports through this as tagged RefreshEvents: the listed negative tags are
        // fixed signals, and any tag of zero or more is the seconds left on the code button, e.g.
        // tag 12 shows 12s and keeps it disabled.
        callback = com.almelia.news.util.Callback<RefreshEvent> {
            if (it.tag == -10000) {
                runOnUiThread {
                    tv_getcode.text = "重新获取"
                    tv_getcode.isEnabled = true
                    tv_getcode.alpha = 1f
                }
            } else if (it.tag == -20000)//验证成功
            {
                //请求注册接口
                runOnUiThread { registeOrChange() }
            } else if (it.tag == -30000)//验证失败
            {
                // Only String payloads are shown; a failure carrying any other data type produces
                // no message.
                if (it.data is String) {
                    runOnUiThread { ToastUtil.showToast(it.data as String) }
                }
            } else if (it.tag == -50000)//获取用户区号成功
            {
                tv_currentCode.text = messageUtils?.getCountryString()
            } else//倒数时间
            {
                if (it.tag >= 0) {
                    tv_getcode.alpha = 0.3f
                    tv_getcode.text = "${it.tag}s重新获取"
                    tv_getcode.isEnabled = false
                }
            }
        }
        // MessageUtils receives the value callback holds at this moment, so the assignment above
        // must come first.
        messageUtils = MessageUtils(callback)
        messageUtils?.getPhoneData()
        RxUtils.rxClick(tv_currentCode) {
            // Tapping the area code label hands the choice of code to MessageUtils.
            messageUtils?.changeCurrentCode(applicationContext)
        }
    }

    var callback: com.almelia.news.util.Callback<RefreshEvent>? = null

    /**
     * Reached only after the code is verified, through tag -20000 or a successful usePhoneCode. In
     * verification mode nothing is posted: the screen reopens itself in change_type mode and this
     * instance closes.
     */
    private fun registeOrChange() {
        if (callType == "phone_number_verification") {
            ActUtil.startRegisteAct(mActivity, "change_type")
            finish()
            return
        }
        addLoadingView()
        val params = RequestParams()
        // The typed number passes through UserUtil.phone before sending, as it does in checkPhone
        // and both SMS requests.
        params.put("phone", UserUtil.phone(et_phone.text.toString()))
        // The password is hashed and sent in every mode, including those where its field is hidden
        // and left empty.
        params.put("password", MD5.md5(et_postword.text.toString()))
        if (messageUtils != null) {
            val countryData = messageUtils?.countryData
            // Added only when messageUtils exists; the value itself is null if no country data has
            // been loaded.
            params.put("interCode", countryData?.currentCode) //手机号码的国际区号
        }

        val url = when (callType) {
            "regist_type" -> {
                API.API_POST_phone_register
            }
            "other_register" -> {
                params.put("srcId", other?.srcId)
                params.put("nick", other?.nick)//用户昵称
                params.put("sex", other?.sex)// 用户性别
                params.put("image", other?.image)//用户头像地址
                params.put("userLoginStyle", other?.userLoginStyle)
                params.put("deviceUnique", other?.deviceUnique)
                API.API_POST_other_register

            }
            "change_type" -> {
                API.API_POST_rebind_phone
            }
            "forget_type" -> {
                // Reset requests add a sign made by hashing a fixed prefix joined with the typed
                // number.
                params.put("sign", MD5.md5("ktx" + et_phone.text))
                API.API_POST_forget_password
            }
            "bind_type", "login_after_bind_type" -> {
                API.API_POST_bind_phone
            }
            else -> {
                ""
            }
        }
        HttpUtil.post(url, params, object : CustomerJsonHttpResponseHandler<UserRegResult>() {
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                rawResponse: String?,
                errorResponse: UserRegResult?
            ) {
                removeLoadingView(true)
                fallTips()

            }

            // An empty body becomes a default UserRegResult; if deserialization returns null, the
            // !! throws.
            override fun parseResponse(content: String?, flag: Boolean): UserRegResult {
                return if (TextUtils.isEmpty(content)) {
                    UserRegResult()
                } else {
                    JSonHelper.DeserializeJsonToObject(UserRegResult::class.java, content)
                }!!
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                response: UserRegResult?
            ) {
                removeLoadingView(true)
                // Status 1 is the only success; closing the screen then also runs the finish
                // override below.
                if (response != null && response.status == 1) {
                    successTips(response)
                    finish()
                } else {
                    // A server message is preferred; the generic per-mode failure toast is the
                    // fallback.
                    if (response != null && !TextUtils.isEmpty(response.msg)) {
                        ToastUtil.showToast(response.msg)
                    } else {
                        fallTips()
                    }

                }
            }

        }, this)
    }

    private fun successTips(data: UserRegResult?) {
        when (callType) {
            "regist_type" -> {
                ToastUtil.showToast("注册成功")
            }
            "other_register", "bind_type", "login_after_bind_type" -> {
                // The bookkeeping runs before the toast, so the cached or logged-in user is
                // updated first.
                bindOrChangeSuccessAfter(data)
                ToastUtil.showToast("绑定成功")
            }
            "change_type" -> {
                bindOrChangeSuccessAfter(data)
                ToastUtil.showToast("更换成功")
            }

            "forget_type" -> {
                ToastUtil.showToast("重置成功")
            }
            "phone_number_verification" -> {
                ToastUtil.showToast("验证成功")
            }

        }
    }

    /**
     * other_register logs in with the user returned by the server; every other mode that reaches
     * here edits the cached GlobleData.user, and only when one exists.
     */
    private fun bindOrChangeSuccessAfter(data: UserRegResult?) {
        if (callType == "other_register") {
            UserUtil.login(this, data?.user, other?.userLoginStyle, messageUtils?.countryData)
        } else if (GlobleData.user != null) {
            // Stores the typed text as is, not the UserUtil.phone form that was sent to the
            // server.
            GlobleData.user.phone = et_phone.text.toString()
            GlobleData.user.hasBindPhone = 1
            UserUtil.saveUser(this@RegisteActivity)
            if (callType == "login_after_bind_type") {
                // The same 100004 event is posted from finish when a forced logout happens.
                EventBus.getDefault().post(RefreshEvent(100004))
            }
        }
    }

    private fun fallTips() {
        when (callType) {
            "regist_type" -> {
                ToastUtil.showToast("注册失败")
            }
            "other_register", "bind_type", "login_after_bind_type" -> {
                ToastUtil.showToast("绑定失败")
            }
            "change_type" -> {
                ToastUtil.showToast("更换失败")
            }
            "forget_type" -> {
                ToastUtil.showToast("重置失败")
            }
            "phone_number_verification" -> {
                ToastUtil.showToast("验证失败")
            }


        }
    }

    /**
     * True only for a non-null field whose text has a non-blank character: "  " gives false, " 1 "
     * gives true.
     */
    private fun isHasString(editText: EditText?): Boolean {
        return if (editText != null && !TextUtils.isEmpty(editText.text.toString())) {
            val s = editText.text.toString()
            !TextUtils.isEmpty(s.trim())
        } else {
            false
        }
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.tv_getcode -> {
                getPhoneCode()
            }

            // Back is matched both by the video player library's id and, below, by the app's own
            // id; either closes the screen.
            com.shuyu.gsyvideoplayer.lib.R.id.back -> {
                finish()
            }

            R.id.tv_registe -> {
                submit()
            }

            R.id.back -> {
                finish()
            }

        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast; the password checks apply
     * only while its field is visible, so in change mode only phone, code and network are checked.
     */
    private fun submit() {
        if (!isHasString(et_phone)) {
            ToastUtil.showToast("请输入手机号")
            return
        }
        if (!UserUtil.checkMobile(et_phone.text.toString())) {
            ToastUtil.showToast("请输入正确手机号")
            return
        }
        if (!isHasString(et_code)) {
            ToastUtil.showToast("请输入验证码")
            return
        }

        if (et_postword?.visibility == View.VISIBLE && !isHasString(et_postword)) {
            ToastUtil.showToast("请输入密码")
            return
        }
        // Only the lower bound is tested here: "abc" stops, "abcd" passes.
        if (et_postword?.visibility == View.VISIBLE && et_postword?.text.toString().length < 4) {
            ToastUtil.showToast("请输入4到20位密码")
            return
        }

        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }

        // With "0", MessageUtils checks the code and answers by tag -20000 or -30000; with "1",
        // the server checks it through usePhoneCode. Any other value leaves submit doing nothing
        // after the checks.
        if (GlobleData.SMSConfig.equals("0")) {
            messageUtils?.checkcode(et_phone?.text?.toString(), et_code?.text?.toString())
        } else if (GlobleData.SMSConfig.equals("1")) {
            usePhoneCode(et_phone?.text?.toString(), et_code?.text?.toString())
        }
    }


    private var bindPhoneDialog: Dialog? = null


    /**
     * Uses the same phone and network checks as submit; reset mode skips checkPhone and goes
     * straight to the code dialog.
     */
    private fun getPhoneCode() {
        if (!isHasString(et_phone)) {
            ToastUtil.showToast("请输入手机号")
            return
        }
        if (!UserUtil.checkMobile(et_phone.text.toString())) {
            ToastUtil.showToast("请输入正确手机号")
            return
        }
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }

        when (callType) {
            "regist_type" -> {
                checkPhone()
            }
            "other_register" -> {
                checkPhone()
            }
            "change_type" -> {
                checkPhone()
            }
            "bind_type" -> {
                checkPhone()

            }
            "forget_type" -> {
                sendPhoneCode()
            }
            "login_after_bind_type" -> {
                checkPhone()
            }
            "phone_number_verification" -> {
                checkPhone()
            }


        }
    }

    /**
     * Registration modes use API_GET_check_phone, bind and change modes API_bind_check_phone,
     * verification API_GET_checkCurrentPhone; only status 1 lets the code dialog open.
     */
    private fun checkPhone() {
        val url = when (callType) {
            "regist_type" -> {
                API.API_GET_check_phone
            }
            "other_register" -> {
                API.API_GET_check_phone
            }
            "change_type" -> {
                API.API_bind_check_phone
            }
            "bind_type" -> {
                API.API_bind_check_phone
            }
            "phone_number_verification" -> {
                API.API_GET_checkCurrentPhone
            }
            "login_after_bind_type" -> {
                API.API_bind_check_phone
            }
            else -> {
                ""
            }
        }
        val params = RequestParams()
        params.put("phone", UserUtil.phone(et_phone.text.toString()))
        if (messageUtils != null) {
            val interCode = messageUtils?.countryData?.currentCode
            params.put("interCode", interCode)
        }

        addLoadingView()
        HttpUtil.get(url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                response: BaseModel?
            ) {
                removeLoadingView(true)
                if (response != null && response.status == 1) {
                    sendPhoneCode()
                } else {
                    // A 401 in the bind or change modes gets a fixed "number already registered"
                    // toast; otherwise the server's message, or a generic failure toast, is shown.
                    if (response?.status == 401
                        && (callType == "change_type"
                                || callType == "bind_type"
                                || callType == "login_after_bind_type"
                                || callType == "other_register")
                    ) {
                        ToastUtil.showToast("当前手机号已注册，请更换新的手机号码")
                        return
                    }
                    if (!TextUtils.isEmpty(response?.msg)) {
                        ToastUtil.showToast(response?.msg)
                    } else {
                        ToastUtil.showToast("获取失败")
                    }
                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                rawResponse: String?,
                errorResponse: BaseModel?
            ) {
                ToastUtil.showToast("获取失败")
                removeLoadingView(true)
            }

            // Same empty-body and !! handling as the UserRegResult parser in registeOrChange.
            override fun parseResponse(content: String?, flag: Boolean): BaseModel {
                return if (TextUtils.isEmpty(content)) {
                    BaseModel()
                } else {
                    JSonHelper.DeserializeJsonToObject(BaseModel::class.java, content)
                }!!
            }

        }, this)

    }

    /**
     * The code goes out only when the dialog reports 1; any other result, null included, sends
     * nothing.
     */
    private fun sendPhoneCode() {
        var d = KTDialogUtils.GenerateCodeDialog(this) {
            if (it != null && it == 1) {
                if (GlobleData.SMSConfig.equals("0")) {
                    // In this path the countdown comes from MessageUtils through the non-negative
                    // callback tags.
                    messageUtils?.sendPhoneCode(et_phone.text.toString())
                } else if (GlobleData.SMSConfig.equals("1")) {
                    sendPhoneCode(et_phone.text.toString())
                    // The local timer starts as soon as the request is fired, without waiting for
                    // the server's answer.
                    countDownTimer.start()
                }
            }

        }
        d?.show()
    }

    /**
     * Unlike the checkPhone and registeOrChange parsers, an empty body parses to null here, so
     * onSuccess falls to its else branch.
     */
    private fun sendPhoneCode(phoneNum: String?) {
        val param = RequestParams()
        param.put("phone", UserUtil.phone(phoneNum))
        HttpUtil.post(API.API_POST_SMS, param, object : CustomerJsonHttpResponseHandler<BaseModel?>() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                responseString: String?,
                response: BaseModel?
            ) {
                if (response != null && response.status == 1) {
                    ToastUtil.showToast("验证码已发送，请注意查收")
                } else {
                    ToastUtil.showToast(response?.msg)
                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                throwable: Throwable?,
                rawResponse: String?,
                errorResponse: BaseModel?
            ) {
                // Shows the transport error's message directly.
                ToastUtil.showToast(throwable?.message)

            }

            override fun parseResponse(s: String, b: Boolean): BaseModel? {
                return if (TextUtils.isEmpty(s)) null else JSonHelper.DeserializeJsonToObject(
                    BaseModel::class.java,
                    s
                )
            }
        }, this)
    }

    /**
     * Server-side code check for SMSConfig "1": status 1 goes straight on to registeOrChange;
     * otherwise the server's message is shown.
     */
    fun usePhoneCode(phoneNum: String?, code: String?) {
        val param = RequestParams()
        param.put("phone", UserUtil.phone(phoneNum))
        param.put("code", code)
        HttpUtil.post(API.API_POST_USE_SMS, param, object : CustomerJsonHttpResponseHandler<BaseModel?>() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                responseString: String?,
                response: BaseModel?
            ) {
                if (response != null && response.status == 1) {
                    registeOrChange()

                } else {
                    ToastUtil.showToast(response?.msg)
                }
            }

            override fun parseResponse(s: String, b: Boolean): BaseModel? {
                return if (TextUtils.isEmpty(s)) null else JSonHelper.DeserializeJsonToObject(
                    BaseModel::class.java,
                    s
                )
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                throwable: Throwable?,
                rawResponse: String?,
                errorResponse: BaseModel?
            ) {
                // Transport failure shows the mode's failure toast from fallTips.
                fallTips()
            }
        }, this)
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from writing to views after the screen is gone.
        countDownTimer.cancel()
        messageUtils?.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        // Registered on resume and unregistered on pause, so MessageUtils is hooked up only while
        // the screen is in the foreground.
        messageUtils?.register()
        super.onResume()
    }

    override fun onPause() {
        messageUtils?.unRegister()
        super.onPause()
    }

    /**
     * Runs on every close: back, success and the verification-mode handoff. In
     * login_after_bind_type mode, when UserUtil.isUserBindBlock() is true, the user is logged out,
     * a 100004 RefreshEvent is posted and the login screen opens before this one closes.
     */
    override fun finish() {
        if (callType == "login_after_bind_type" && UserUtil.isUserBindBlock()) {

            UserUtil.logout(mActivity)
            ToastUtil.showToast("已退出")
            EventBus.getDefault().post(RefreshEvent(100004))
            ActUtil.startLoginAct(mActivity)
        }
        super.finish()
    }
}
