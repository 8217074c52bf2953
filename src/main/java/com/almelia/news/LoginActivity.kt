/*
 * Runs the login screen, which offers three ways in: phone number plus SMS code, one-tap carrier
 * verification through FlyVerify, and sign-in with WeChat, Sina Weibo, QQ or a Huawei account.
 * Every third-party path collects a profile, then calls login(), which turns a type number into a
 * login-type string and passes everything to APIHelper.userReg. The screen closes when a
 * RefreshEvent tagged 100004 arrives on the EventBus. The SMS flow depends on
 * GlobleData.SMSConfig: with "0", MessageUtils sends and checks codes and reports back through the
 * tagged Callback; with "1", the activity posts to the server itself and runs its own 60-second
 * timer. MessageUtils is registered in onResume, unregistered in onPause, and destroyed together
 * with the timer in onDestroy.
 */
package com.almelia.news

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.fly.FlySDK
import cn.fly.verify.FlyVerify
import cn.fly.verify.GetTokenCallback
import cn.fly.verify.PreVerifyCallback
import cn.fly.verify.UiLocationHelper
import cn.fly.verify.common.exception.VerifyException
import cn.fly.verify.datatype.UiSettings
import cn.fly.verify.datatype.VerifyResult
import cn.fly.verify.ui.component.CommonProgressDialog

import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.service.AccountAuthService
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UserRegResult
import com.almelia.news.sns.SinaLoginUtil
import com.almelia.news.sns.SinaWeiboUser
import com.almelia.news.sns.WeixinLoginUtil
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MessageUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.QQLoginUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : SinaShareActivityBase(), RxUtils.OnClickInterf{

    override fun setActivityContentView() {
        setContentView(R.layout.activity_login)
    }
    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    /**
     * Sets up the views once: it hides the bottom bar, shows the Huawei entry only for the Huawei
     * market build, and makes the two agreement titles and the one-tap link clickable.
     */
    override fun getViews() {
        val view=findViewById<View>(R.id.view_bottom)
        if(view!=null)view.visibility=View.GONE
        top_bar.setLeftIconClickLisener(this)
        top_bar.setLeftIcon(R.drawable.logoin_close)
        // Only when this check is true do the Huawei button, icon and label become visible.
        // Otherwise they keep whatever visibility the layout gives them.
        var b=PhoneManager.checkIsHuaWeiMarket()
        if(b){
            val view2=findViewById<View>(R.id.huawei)
            if(view2!=null)view2.visibility=View.VISIBLE
            val view3=findViewById<SkinImageView>(R.id.img_huawei)
            if(view3!=null)view3.visibility=View.VISIBLE
            val view4=findViewById<TextView>(R.id.tv_huawei)
            if(view4!=null)view4.visibility=View.VISIBLE
        }

        var span =SpannableStringBuilder("登录即表明同意《用户协议》《隐私政策》");
        var clickSpan1 = object: ClickableSpan(){
            override fun onClick(v: View) {
                ActUtil.startWeb(this@LoginActivity,"https://app.example/aweb?id=13",null,null,null,false,true,null)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.rgb(90, 124, 171));
                ds.setUnderlineText(false);
            }
        }
        var clickSpan2 = object: ClickableSpan(){
            override fun onClick(v: View) {
                ActUtil.startWeb(this@LoginActivity,"https://app.example/aweb?id=14",null,null,null,false,true,null)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.rgb(90, 124, 171));
                ds.setUnderlineText(false);
            }
        }
        // The text is 19 characters long. Indices 7 to 13 cover the first bracketed title,
        // brackets included, and indices 13 to 19 cover the second. EXCLUSIVE_EXCLUSIVE keeps the
        // spans from growing if text is inserted at their edges.
        span.setSpan(clickSpan1, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(clickSpan2, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_agrment?.text=span
        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpans. Without it
        // the two titles would be drawn in colour but would not respond.
        tv_agrment?.movementMethod = LinkMovementMethod.getInstance()

        // The discount text replaces the layout's text only when GlobleData holds a non-empty
        // value.
        if(!TextUtils.isEmpty(GlobleData.RegisterDiscount)){
            tv_registerdiscount?.text=GlobleData.RegisterDiscount
        }
        val span2 =SpannableStringBuilder("收不到验证码？本机一键验证")
        val clickSpan = object: ClickableSpan(){
            override fun onClick(v: View) {
                Log.e("TAG", "onClick: ", )
                // The policy grant is submitted before preVerify so that the SDK may pre-fetch the
                // number. The result arrives in the call object further down.
                FlySDK.submitPolicyGrantResult(true)
                FlyVerify.preVerify(call)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.rgb(138, 167, 252));
                ds.setUnderlineText(false);
            }
        }
        // The string has 13 characters, so indices 7 to 13 make only its last six characters, the
        // one-tap action, clickable. The question before them stays plain text.
        span2.setSpan(clickSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        fly_login.text=span2
        fly_login.movementMethod = LinkMovementMethod.getInstance()
    }
    /**
     * Wires every clickable view to onViewClick through RxUtils.rxClick. It also builds the
     * callback that MessageUtils uses to report events and registers for EventBus.
     */
    override fun bindListener() {
        RxUtils.rxClick(tv_getcode,this)
        RxUtils.rxClick(wechat,this)
        RxUtils.rxClick(weibo,this)
        RxUtils.rxClick(qq,this)
        RxUtils.rxClick(tv_login,this)
        RxUtils.rxClick(img_agrment,this)
        RxUtils.rxClick(tv_forget,this)
        RxUtils.rxClick(huawei,this)
        // This must be assigned before MessageUtils is built on the next lines. The constructor
        // receives the current value, so swapping the order would pass null.
        callback= Callback {
            // MessageUtils signals through the tag. -10000 re-enables the code button, -20000
            // starts phoneLogin, -30000 shows a String message, 0 or more is the seconds left, and
            // -50000 delivers the default country and, optionally, a phone number.
            if(it.tag==-10000){
                runOnUiThread(Runnable {
                    tv_getcode.text="重新获取"
                    tv_getcode.isEnabled=true
                    tv_getcode.alpha=1.0f
                })
            }else if(it.tag==-20000){
                runOnUiThread(Runnable {
                    phoneLogin()
                })
            }else if(it.tag==-30000&&(it.data!=null&&it.data is String)){
                runOnUiThread(Runnable {
                    ToastUtil.showToast(it.data as String)
                })
            }else if(it.tag>=0){
                tv_getcode.alpha=0.3f
                tv_getcode.text="${"${it.tag}s${"重新获取"}"}"
                tv_getcode.isEnabled=false
            }else if(it.tag==-50000){//default country
                tv_currentCode.text=messageUtils?.getCountryString()
                if(it.data!=null&&it.data is String){
                    if(!TextUtils.isEmpty(it.data as String))
                        et_phone?.setText(it.data as String)
                }
            }
        }
        messageUtils= MessageUtils(callback)
        // Asks MessageUtils for the initial phone and country data. The answer comes back through
        // the -50000 branch above.
        messageUtils?.getPhoneData()
        registerEventBus()
        RxUtils.rxClick(tv_currentCode){
            messageUtils?.changeCurrentCode(applicationContext)
        }
    }

    var callback:Callback<RefreshEvent>?=null

    /**
     * Marks the platform used last time, read from MMKV under key_lastuserlogtype. Checks are
     * case-insensitive substring tests in a fixed order: huawei, sina, wx, qq. For example,
     * "WX_LOGIN" lowercases to "wx_login" and shows only the WeChat marker. Null, an empty value
     * or no match hides all four markers.
     */
    private fun setLastUser(){
        val loginType= MMKV.defaultMMKV().getString("key_lastuserlogtype","")
        if(loginType!=null&&loginType.lowercase().indexOf("huawei")>=0){
            last_huawei?.visibility= View.VISIBLE
            last_weibo?.visibility= View.GONE
            last_qq?.visibility= View.GONE
            last_wechat?.visibility= View.GONE
        }else  if(loginType!=null&&loginType.lowercase().indexOf("sina")>=0){
            last_huawei?.visibility= View.GONE
            last_weibo?.visibility= View.VISIBLE
            last_qq?.visibility= View.GONE
            last_wechat?.visibility= View.GONE
        }else  if(loginType!=null&&loginType.lowercase().indexOf("wx")>=0){
            last_huawei?.visibility= View.GONE
            last_weibo?.visibility= View.GONE
            last_qq?.visibility= View.GONE
            last_wechat?.visibility= View.VISIBLE
        }else  if(loginType!=null&&loginType.lowercase().indexOf("qq")>=0){
            last_huawei?.visibility= View.GONE
            last_weibo?.visibility= View.GONE
            last_qq?.visibility= View.VISIBLE
            last_wechat?.visibility= View.GONE
        }else{
            last_huawei?.visibility= View.GONE
            last_weibo?.visibility= View.GONE
            last_qq?.visibility= View.GONE
            last_wechat?.visibility= View.GONE
        }
    }

    /**
     * Delivered on the main thread. Tag 100004 closes the screen, and every other tag is ignored.
     * Registration happens in bindListener and unregistration in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data:RefreshEvent?){
        if(data?.tag==100004){
            finish()
        }
    }
    private var messageUtils: MessageUtils?=null

    /**
     * The last-user marker is refreshed on every resume, so a login type saved elsewhere shows up
     * when the user returns. removeLoadingView clears any spinner left from a third-party flow.
     */
    override fun onResume() {
        messageUtils?.register()
        setLastUser()
        super.onResume()
        removeLoadingView(true)
    }
    override fun onPause() {
        messageUtils?.unRegister()
        super.onPause()
    }

    override fun onDestroy() {
        messageUtils?.onDestroy()
        // Cancelling the timer stops further onTick calls from touching tv_getcode after the
        // activity is gone.
        countDownTimer.cancel()
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Returns false for a null field, for empty text, and for text made only of spaces or control
     * characters. The trim removes every character whose code is at most that of a space, so "  "
     * counts as empty.
     */
    private fun isHasString(editText: EditText?):Boolean{
        if(editText!=null&&!TextUtils.isEmpty(editText?.text.toString())){
            return !TextUtils.isEmpty(editText?.text.toString().trim { it <= ' ' })
        }
        return false
    }
    /**
     * Registers or logs in by phone number alone. It is reached after the code has been accepted,
     * either through the -20000 callback tag or from usePhoneCode. It checks for a non-empty,
     * well-formed number and a data connection before showing the loading view.
     */
    private fun phoneLogin(){
        if(!isHasString(et_phone)){
            ToastUtil.showToast("请输入手机号")
            return
        }
        if(!UserUtil.checkMobile(et_phone.text.toString())){
            ToastUtil.showToast("请输入正确手机号")
            return
        }
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net);
            return
        }
        addLoadingView()
        APIHelper.phoneRegisterAndLogin(
            this,
            et_phone.text.toString(),
            messageUtils?.countryData?.currentCode,
            object : CustomerJsonHttpResponseHandler<UserRegResult?>() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                response: String?,
                userResult: UserRegResult?
            ) {
                removeLoadingView(true)
                // Success needs all three: a parsed result, status 1 and a non-null user. Then
                // UserUtil.login stores the user as PHONE_LOGIN with the country data and the
                // screen closes. Otherwise the server's msg is shown if present, or a generic
                // failure text.
                if (userResult != null && userResult.status == 1 && userResult.user != null) {
                    UserUtil.login(this@LoginActivity, userResult.getUser(), "PHONE_LOGIN",messageUtils?.countryData)
                    finish()
                } else if (userResult != null && !TextUtils.isEmpty(userResult.msg)) {
                    ToastUtil.showToast(userResult.msg)
                } else {
                    ToastUtil.showToast("登录失败！")
                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                throwable: Throwable?,
                response: String?,
                userResult: UserRegResult?
            ) {
                removeLoadingView(true)
                ToastUtil.showToast("登录失败！")
            }

            // An empty body becomes null instead of being deserialized, and onSuccess then falls
            // through to the generic failure toast.
            override fun parseResponse(responseString: String?, isFailure: Boolean): UserRegResult? {
                return if (TextUtils.isEmpty(responseString)) {
                    null
                } else JSonHelper.DeserializeJsonToObject(UserRegResult::class.java, responseString)
            }
        })
    }


    /**
     * Fetches the Weibo user through SinaLoginUtil and forwards it to login with type 2. Cancel
     * and exception only remove the loading view, with no message.
     */
    private fun sinaLogin() {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        getSinaLoginUtil()?.getUserInfo(object : SinaLoginUtil.ResultListener {
            override fun onCancel() {
                removeLoadingView(true)
            }

            override fun onFinish(result: Any?) {
                // Any gender other than "m", including a null user, maps to sex 1. "m" maps to 0.
                // The numeric Weibo id is turned into a string and passed as the identifier.
                var user = result as SinaWeiboUser?
                login(2,
                    if (user?.gender != "m") 1 else 0,
                    user?.screen_name,
                    """${user?.id}""",
                    user?.avatar_large,
                    null)
            }

            override fun onException() {
                removeLoadingView(true)
            }
        }, this)
    }

    /**
     * Runs in two steps: QQ authorization first, then a user-info request made from inside the
     * first onComplete. Each failure or cancel shows a toast and removes the loading view.
     */
    private fun qqLogin() {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        getQqLoginUtil()?.QQLogin(object : QQLoginUtils.LoginListener {
            override fun onError() {
                ToastUtil.showToast("登录失败")
                removeLoadingView(true)
            }

            override fun onComplete(jsonObject: HashMap<String, String>?) {
                getQqLoginUtil()?.getUserInfo(object : QQLoginUtils.LoginListener {
                    override fun onError() {
                        ToastUtil.showToast("获取用户信息失败，登陆失败")
                        removeLoadingView(true)
                    }

                    override fun onComplete(jsonObject: HashMap<String, String>?) {
                        if (jsonObject == null) {
                            ToastUtil.showToast("获取用户信息失败，登陆失败")
                            removeLoadingView(true)
                            return
                        }
                        // Reads the profile from these map keys. Sex "0" maps to 0 and any other
                        // value to 1. The unionid goes in as the identifier and the openid as the
                        // last argument.
                        val nickName = jsonObject["nickname"]
                        val userHeader = jsonObject["figureurl"]
                        val wxOpenid = jsonObject["openid"]
                        val sex = jsonObject["sex"]
                        val unionid = jsonObject["unionid"]
                        login(3,
                            if ("0" == sex) 0 else 1,
                            nickName,
                            "" + unionid!!,
                            userHeader, "" + wxOpenid!!)
                    }

                    override fun onCancel() {
                        ToastUtil.showToast("取消登录")
                        removeLoadingView(true)
                    }
                })
            }

            override fun onCancel() {
                ToastUtil.showToast("取消登录")
                removeLoadingView(true)
            }
        })
    }

    /**
     * The finish interface is attached before WeixinLogin starts, so the result callbacks are
     * already in place. The no-argument onFinish only removes the loading view. The five-argument
     * one forwards the profile to login with type 1.
     */
    private fun weixinLogin() {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        var loginUtil = getWeixinLoginUtil()
        loginUtil?.setFinishInterface(object : WeixinLoginUtil.AuthFinishInterface {
            override fun onFinish() {
                removeLoadingView(true)
            }

            override fun onFinish(avatarUrl: String?, nickName: String?, openid: String?, sex: Int, unionid: String?) {
                // Sex 1 maps to 1 and anything else to 0. The unionid is concatenated into a
                // string, and the openid is passed separately.
                login(1, if (sex == 1) 1 else 0, nickName, "" + unionid, avatarUrl, openid)
            }
        })
        loginUtil = getWeixinLoginUtil()
        loginUtil?.WeixinLogin()
    }

    /**
     * Requests both an ID token and an access token. It then starts the HMS sign-in activity under
     * REQUEST_SIGN_IN_LOGIN, and the result comes back in onActivityResult.
     */
    private fun hwLogin(){
        mAuthParam = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .setAccessToken()
            .createParams()
        mAuthManager = AccountAuthManager.getService(this@LoginActivity, mAuthParam)
        var signInIntent = mAuthManager?.signInIntent
        startActivityForResult(signInIntent, REQUEST_SIGN_IN_LOGIN)
    }

    val REQUEST_SIGN_IN_LOGIN = 1002
    val REQUEST_SIGN_IN_LOGIN_CODE = 1003
    private var mAuthParam: AccountAuthParams? = null
    private var mAuthManager: AccountAuthService? = null
    /**
     * Both request codes get the same handling: parse the HMS result and, on success, call login
     * with type 4 and the account's openId as the identifier. Any unsuccessful task only shows a
     * toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SIGN_IN_LOGIN) {
            // 登录操作
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data)
            if (authAccountTask.isSuccessful) {
                // 登录成功
                val authAccount = authAccountTask.result
                // An unknown gender of -1 is stored as 1. Every other value is passed through
                // unchanged.
                val gender = if (authAccount.gender == -1)1 else  authAccount.gender
                val displayName = authAccount. displayName // 昵称
                val openId=authAccount.openId
                val headerurl=authAccount.avatarUriString
                login(4, gender, displayName, openId, headerurl,null)
                Log.i("tag", "$displayName signIn success ")
            } else {
                ToastUtil.showToast("获取华为登录失败！")
            }
        }else if (requestCode == REQUEST_SIGN_IN_LOGIN_CODE) {
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data)
            if (authAccountTask.isSuccessful) {
                // The sign-In is successful, and the user's ID information and authorization code are obtained.
                val authAccount = authAccountTask.result
                Log.i("tag", "signIn get code success.")
                Log.i("tag", "ServerAuthCode received")
                val gender = if (authAccount.gender == -1)1 else  authAccount.gender
                val displayName = authAccount. displayName // 昵称
                val openId=authAccount.openId
                val headerurl=authAccount.avatarUriString
                login(4, gender, displayName, openId, headerurl,null)
            } else {
                ToastUtil.showToast("获取华为登录失败！")
            }
        }
    }


    private fun hwSignOut() {
    }


     /**
      * The shared end point for third-party sign-in. Type 1 becomes WX_LOGIN, 2 SINA_LOGIN, 3
      * QQ_LOGIN and 4 HUAWEI_LOGIN. Any other type leaves the string empty. The logType parameter
      * actually carries the platform user id chosen by each caller.
      */
     fun login(type: Int, sex: Int, nick: String?, logType: String, headUrl: String?, wxOpenid: String?) {
        var loginType = ""
        if (type == 1) {
            loginType = "WX_LOGIN"
        } else if (type == 2) {
            loginType = "SINA_LOGIN"
        } else if (type == 3) {
            loginType = "QQ_LOGIN"
        } else if (type == 4) {
            loginType = "HUAWEI_LOGIN"
        }
        addLoadingView()
        // The request result is handled inside APIHelper. This screen only closes when the 100004
        // RefreshEvent arrives.
        APIHelper.userReg(this, loginType, sex, nick, logType, headUrl, wxOpenid,messageUtils?.countryData)
    }

    /**
     * Handles clicks by view id. The code-login button and all four platform buttons do nothing
     * until checkAgrment passes. Forgot-password, the get-code button and the back icon work
     * without agreement.
     */
    override fun onViewClick(view: View?) {
        var id=view?.id
        if(id==R.id.tv_forget){
            ActUtil.startLoginPasswordAct(this)
        }else if(id==R.id.img_agrment){
            // Each tap flips the agreement flag and swaps the checkbox image to match.
            isAgrment=!isAgrment
            img_agrment.setImageResource(if(isAgrment)R.drawable.icon_selected1 else R.drawable.icon_selected2)
        }else if(id==R.id.tv_login){
            if(checkAgrment()) {
                checkcode()
            }
        }else if(id==R.id.huawei){
            if(checkAgrment()) {
                hwLogin()
            }
        }else if(id==R.id.weibo){
            if(checkAgrment()) {
                sinaLogin()
            }
        }else if(id==R.id.wechat){
            if(checkAgrment()) {
                weixinLogin()
            }
        }else if(id==R.id.qq){
            if(checkAgrment()) {
                // The Tencent permission flag is set right before qqLogin, so the QQ SDK is only
                // told permission was granted once the user has agreed.
                Tencent.setIsPermissionGranted(true)
                qqLogin()
            }
        }else if(id==com.shuyu.gsyvideoplayer.lib.R.id.back){
            finish()
        }else if(id==R.id.tv_getcode){
            sendPhoneCode()
        }
    }

    /**
     * Starts false each time the activity is created, so the user must tick the box before any
     * login.
     */
    private var isAgrment=false
    private fun checkAgrment():Boolean{
        if(!isAgrment){
            ToastUtil.showToast("请阅读并同意下方条款")
            return false
        }
        return true
    }
    /**
     * TotalTime must stay declared above countDownTimer. Properties initialize in order, and the
     * timer reads TotalTime when it is built.
     */
    var TotalTime = 60000L
    /**
     * A 60-second countdown that ticks each second, used only by the SMSConfig "1" path. For
     * example, 59500 ms left shows "59s" followed by the retry text. onFinish enables the button
     * again at full opacity.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(TotalTime, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_getcode.alpha=0.3f
            tv_getcode.text="${"${(millisUntilFinished / 1000)}s${"重新获取"}"}"
            tv_getcode.isEnabled=false
        }

        override fun onFinish() {
            tv_getcode.text=("重新获取")
            tv_getcode.isEnabled=true
            tv_getcode.alpha=1.0f
        }
    }

    /**
     * Validates the phone number and the entered code, then picks a verifier by SMSConfig. "0"
     * hands the check to MessageUtils and "1" asks the server through usePhoneCode. Any other
     * value does nothing.
     */
    private fun checkcode(){
        if(!isHasString(et_phone)){
            ToastUtil.showToast("请输入手机号")
            return
        }
        if(!UserUtil.checkMobile(et_phone.text.toString())){
            ToastUtil.showToast("请输入正确手机号")
            return
        }
        if(!isHasString(et_code)){
            ToastUtil.showToast("请输入验证码")
            return
        }

        if(GlobleData.SMSConfig.equals("0")){
            messageUtils?.checkcode(et_phone?.text?.toString(),et_code?.text?.toString())
        }else if(GlobleData.SMSConfig.equals("1")){
            usePhoneCode(et_phone?.text?.toString(),et_code?.text?.toString())
        }

    }

    /**
     * Validates the phone number, then shows a dialog. Only a dialog result of 1 sends the code,
     * and how it is sent depends on SMSConfig.
     */
    private fun sendPhoneCode(){
        if(!isHasString(et_phone)){
            ToastUtil.showToast("请输入手机号")
            return
        }
        if(!UserUtil.checkMobile(et_phone.text.toString())){
            ToastUtil.showToast("请输入正确手机号")
            return
        }

        val dialog=KTDialogUtils.GenerateCodeDialog(this){
            if(it!=null&&it==1) {
                if (GlobleData.SMSConfig.equals("0")) {
                    messageUtils?.sendPhoneCode(et_phone.text.toString())
                } else if (GlobleData.SMSConfig.equals("1")) {
                    sendPhoneCode(et_phone.text.toString())
                    // The local timer starts right after the request is sent, without waiting for
                    // the server's answer, so the button stays locked for 60 seconds even if
                    // sending fails.
                    countDownTimer.start()
                }
            }
        }
        dialog?.show()
    }

    /**
     * Posts the phone number, normalized by UserUtil.phone, to the SMS endpoint. Status 1 shows a
     * "sent" message, and any other status shows the server's msg, which may be null.
     */
    private fun sendPhoneCode(phone:String){
        val params = RequestParams()
        params.put("phone", UserUtil.phone(phone))
        HttpUtil.post(
            API.API_POST_SMS,
            params,
            object : CustomerJsonHttpResponseHandler<BaseModel?>() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    response: String?,
                    model: BaseModel?
                ) {
                    if (model != null && model.status == 1) {
                        ToastUtil.showToast("验证码已发送，请注意查收")
                    } else {
                        ToastUtil.showToast(model?.msg)
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    throwable: Throwable?,
                    response: String?,
                    model: BaseModel?
                ) {
                    ToastUtil.showToast(throwable?.message)
                }

                override fun parseResponse(
                    responseString: String,
                    isFailure: Boolean
                ): BaseModel? {
                    return if (TextUtils.isEmpty(responseString)) {
                        null
                    } else JSonHelper.DeserializeJsonToObject(
                        BaseModel::class.java,
                        responseString
                    )
                }
            },
            this
        )
    }

    /**
     * Asks the server to accept the phone and code. Only status 1 continues into phoneLogin. Any
     * other answer shows the server message, and a request failure shows a generic login failure.
     */
    fun usePhoneCode(phone:String?,code:String?) {
        val params = RequestParams()
        params.put("phone",UserUtil.phone(phone))
        params.put("code", code)
        HttpUtil.post(
            API.API_POST_USE_SMS,
            params,
            object : CustomerJsonHttpResponseHandler<BaseModel?>() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    response: String?,
                    model: BaseModel?
                ) {
                    if(model!=null&&model.status==1){
                        phoneLogin()
                    }else{
                        ToastUtil.showToast(model?.msg)
                    }
                }

                override fun parseResponse(
                    responseString: String,
                    isFailure: Boolean
                ): BaseModel? {
                    return if (TextUtils.isEmpty(responseString)) {
                        null
                    } else JSonHelper.DeserializeJsonToObject(
                        BaseModel::class.java,
                        responseString
                    )
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    throwable: Throwable?,
                    response: String?,
                    model: BaseModel?
                ) {
                    ToastUtil.showToast("登录失败！")
                }
            },
            this
        )
    }

    override fun finish() {
        super.finish()
        hwSignOut()
    }

    /**
     * The result of FlyVerify.preVerify. On success it sets the auth page to close by itself,
     * attaches page-event callbacks, applies the UI settings and then calls verify. The settings
     * are applied before verify so they are in place when the page opens.
     */
    val call=object : PreVerifyCallback() {
        override fun onComplete(data: Void?) {//预取号成功
            Log.e("TAG", "onComplete: ", )
            FlyVerify.autoFinishOAuthPage(true);
            FlyVerify.otherLoginAutoFinishOAuthPage(true);
            //页面控件事件回调
            FlyVerify.OtherOAuthPageCallBack { result ->
                //授权页面已展示
                result.pageOpenCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " pageOpened");
                }
                //一键登录按钮被点击
                result.loginBtnClickedCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " loginBtnClicked");
                }
                //隐私协议页被关闭
                result.agreementPageClosedCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " agreementPageClosed");
                }
                //隐私协议页被打开
                result.agreementPageOpenedCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " agreementPageOpened");
                }
                //自定义隐私协议1被点击
                result.cusAgreement1ClickedCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " cusAgreement1ClickedCallback");
                }
                //自定义隐私协议2被点击
                result.cusAgreement2ClickedCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " cusAgreement2ClickedCallback");
                }
                //授权页面复选框状态改变
                result.checkboxStatusChangedCallback { isChecked ->
                    Log.i("TAG", System.currentTimeMillis().toString() + " current status is " + isChecked);
                }
                //授权页面被关闭
                result.pageCloseCallback {
                    Log.i("TAG", System.currentTimeMillis().toString() + " pageClosed");
                    // When the page closes, it reads the recorded view locations. A null map ends
                    // the callback early.
                    val locationHashMap = UiLocationHelper.getInstance().getViewLocations()
                    if (locationHashMap == null) {
                        return@pageCloseCallback
                    }
                    for (i in locationHashMap.keys) {
                        val locationList = locationHashMap[i]
                        if (locationList != null && locationList.size > 0) {
                            for (j in locationList) {
                            }
                        }
                    }
                }
            }
            // The UI settings hide the switch to other login methods and set one custom agreement
            // with its colours, the checkbox selector, and the login button's image and text.
            FlyVerify.setUiSettings(
                UiSettings.Builder()
                    .setCheckboxImgId(R.drawable.fly_verify_demo_checkbox_selector)//复选框选择器（图标图片两个状态的id）
                    .setSwitchAccHidden(true)//隐藏切换到其他登录方式
                    .setCusAgreementNameId1(R.string.privacy)
                    .setAgreementColorId(R.color._hightlight)
                    .setCusAgreementColor1(R.color._hightlight)
                    .setCusAgreementUrl1("https://app.example/aweb?id=14")
                    .setLoginBtnImgId(R.drawable.shape_ec6554toea3b2a_r5) //登录按钮背景
                    .setLoginBtnTextId("本机一键验证")
                    .build()
            )
            //尝试一键授权登录
            FlyVerify.verify({ code, desc ->
                Log.i("TAG", "pageCallback code=${code},desc=$desc");
                // The page callback dismisses the SDK's progress dialog. Token success is only
                // logged here. Token failure shows a toast on the UI thread because the callback
                // may run off it.
                CommonProgressDialog.dismissProgressDialog();
            }, object : GetTokenCallback() {
                override fun onComplete(data: VerifyResult) {
                    Log.i("TAG", "pageCallback 取号成功 " + data.operator);
                }

                override fun onFailure(e: VerifyException) {
                    runOnUiThread { ToastUtil.showToast("登录失败！") }
                }
            })
        }
        // Pre-fetch failed. The toast shows the error code and message, and adds a third line with
        // the cause's message only when that message is non-empty. For example, a cause with no
        // message gives just the two-line text.
        override fun onFailure(e: VerifyException) {
            Log.e("TAG", "onFailure: ", )
            var message: String?=null
            e.cause?.let {
                message=it.message
            }

            var detail = "错误码: " + e.code + "\n错误信息: " + e.message;
            detail = if (!TextUtils.isEmpty(message)) {
                "$detail\n详细信息: $message"
            } else {
                detail
            }
            Toast.makeText(this@LoginActivity, detail, Toast.LENGTH_SHORT).show()
        }
        }
}
