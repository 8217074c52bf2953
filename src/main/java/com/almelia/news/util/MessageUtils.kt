/*
 * Drives an SMS verification-code flow: it requests a code for a phone number under the chosen
 * country code, runs a one-second countdown, and reports every state change to the caller through
 * one callback as RefreshEvent values. The constructor builds both the countdown Handler and the
 * SMSSDK EventHandler. register must be called before SDK results can reach that handler, and
 * onDestroy unregisters it and stops the countdown. countryData is shared state: getPhoneData and
 * changeCurrentCode fill it, and sendPhoneCode, checkcode and getCountryString read its
 * currentCode.
 */
package com.almelia.news.util

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.mob.MobSDK
import com.mob.OperationCallback
import com.mob.tools.FakeActivity
import com.tencent.mmkv.MMKV
import com.almelia.news.CountryPageActivity
import com.almelia.news.NewsApplication
import com.almelia.news.model.CountryBean
import com.almelia.news.model.RefreshEvent
import org.json.JSONObject

class MessageUtils(callback: Callback<RefreshEvent>?) {
    var countryData: CountryBean?=null
    private var callback: Callback<RefreshEvent>? = null
    private var eventHandler: EventHandler? = null
    /**
     * Seconds left in the countdown. sendPhoneCode starts the ticks, each tick lowers it by one,
     * and reset puts it back to 60.
     */
    private var write = 60
    var codeHandler: Handler? = null
    init {
        // Grants the policy result before any SMSSDK call is made. Both outcomes are ignored.
        MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
            override fun onComplete(result: Void?) {}
            override fun onFailure(throwable: Throwable) {}
        })
        countryData = CountryBean()
        this.callback = callback
        // The no-argument Handler binds to the looper of the thread that constructs this object.
        // Each tick with write > 0 reports the value, lowers it and schedules the next tick 1000
        // ms later. The caller therefore sees 60, 59, …, 1, and the tick that finds 0 calls reset.
        codeHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (write > 0) {
                    callback?.call(RefreshEvent(write))
                    write--
                    codeHandler?.sendEmptyMessageDelayed(
                        0,
                        1000
                    )
                } else {
                    reset()
                }
            }
        }
        eventHandler = object : EventHandler() {
            override fun afterEvent(event: Int, result: Int, data: Any?) {

                // A result of -1 is treated as success, but only event 3 produces a callback.
                // Other successful events are ignored.
                if (result == -1) {
                    // verification code submitted successfully
                    if (event == 3) {
                        try {
                            callback?.call(RefreshEvent(-20000))
                        }catch (e:Exception){}
                    }
                } else {
                    try {
                        // Only Throwable data is reported. Other failure data produces no callback
                        // and leaves the countdown running.
                        if (data is Throwable) {
                        // The failure message should be JSON. If it is not, a fixed failure text
                        // is sent and the countdown is reset.
                        val obj = JSONObject(data.message)
                        var des = obj.optString("detail")
                        // The status defaults to 600 when absent. For example, {"status":477} with
                        // no detail gives the fixed text with 477 appended.
                        val status = if(obj.has("status")) obj.optInt("status") else 600
                        if (TextUtils.isEmpty(des)) {
                            des = "发送验证码失败${status}"
                        }
                        callback?.call(RefreshEvent(-30000, des))
                        // Queued ticks are removed first because reset does not cancel them, so an
                        // old tick cannot keep counting from the restored 60.
                        codeHandler?.removeCallbacksAndMessages(null)
                        reset()
                        }
                    } catch (e: Exception) {
                        callback?.call(RefreshEvent(-30000, "发送验证码失败"))
                        codeHandler?.removeCallbacksAndMessages(null)
                        reset()
                    }
                }
            }
        }
    }
    /**
     * Restores the last saved phone number and country from MMKV.
     */
    fun getPhoneData() {
        val lastNum = MMKV.defaultMMKV().getString("key_lastphonenum", "")
        var phone: String? = null
        if (!TextUtils.isEmpty(lastNum)) {
            // The saved value is "-"-joined with the phone first. currentId needs at least 2
            // fields, currentCode at least 3 and country at least 4. For example, "p-id-c-n" has 4
            // fields, so it sets the id, code and country.
            val datas =lastNum?.split("-")
            if (datas!!.isNotEmpty()) {
                try {
                    phone = datas[0]
                    if (datas.size > 1 && datas[1] != null) {
                        countryData?.currentId = datas[1]
                        if (datas.size > 2)
                        countryData?.currentCode = datas[2]
                        if (datas.size > 3)
                        countryData?.country = datas[3]
                    }
                }catch (e:Exception){}
            }
        }
        // Always reported, even when nothing is saved; phone is then null.
        callback?.call(RefreshEvent(-50000,phone))
    }

    fun register() {
        SMSSDK.registerEventHandler(eventHandler)
    }

    /**
     * Only restores the counter and reports -10000. Stopping queued ticks is left to the caller.
     */
    fun reset() {
        write = 60
        callback?.call(RefreshEvent(-10000))
    }

    fun sendPhoneCode(phone: String) {
        // When offline, it reports -30000 and returns before either requesting a code or starting
        // the countdown.
        if (!NetWorkUtils.dataConnected(NewsApplication.instance)) {
            callback?.call(RefreshEvent(-30000, "网络连接失败"))
            return
        }
        // The countdown starts right away, without waiting for the SDK result. A later failure in
        // eventHandler cancels it. For example, currentCode "86" sends "+86".
        SMSSDK.getVerificationCode("+" + countryData?.currentCode, phone)
        codeHandler?.sendEmptyMessageDelayed(0, 0)
    }

    fun unRegister() {
        SMSSDK.unregisterEventHandler(eventHandler)
    }

    /**
     * Order matters: unregister first so no SDK result arrives, then clear queued ticks. After
     * codeHandler is nulled, every codeHandler?. call does nothing.
     */
    fun onDestroy() {
        unRegister()
        codeHandler?.removeCallbacksAndMessages(null)
        codeHandler = null
    }

    /**
     * Nothing is returned here. The outcome can only reach the caller through eventHandler once it
     * is registered.
     */
    fun checkcode(phone: String?, code: String?) {
        SMSSDK.submitVerificationCode("+" + countryData?.currentCode, phone, code)
    }

    /**
     * Opens the country picker preselected on currentId and applies the picked country to
     * countryData.
     */
    fun changeCurrentCode(context: Context) {
        val countryPage =
            CountryPageActivity()
        countryPage.setCountryId(countryData?.currentId)
        countryPage.showForResult(context, null, object : FakeActivity() {
            override fun onResult(data: HashMap<String, Any>?) {
                super.onResult(data)
                if (data != null) {
                    val page = data["page"] as Int?
                    if (page != null && page == 1) { // 国家区号返回页
                        val id = data["id"]
                        if (id != null) {
                            countryData?.currentId=(id as String)
                            // SMSSDK.getCountry returns an array whose index 1 becomes currentCode
                            // and index 0 becomes country. If it returns null, nothing is changed
                            // except currentId, and no event is sent.
                            val country: Array<String>? = SMSSDK.getCountry(countryData?.currentId)
                            if (country != null) {
                                countryData?.currentCode=(country[1])
                                countryData?.country=(country[0])
                                runOnUIThread {
                                    // Reports -50000 with no phone, on the UI thread.
                                    callback?.call(RefreshEvent(-50000))
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    fun getCountryString(): String {
        return "+" + countryData?.currentCode
    }
}
