/*
 * Shows which of three external account types (keys 1, 2, 3) and which phone number belong to the
 * signed-in user, and lets the user bind or unbind each account. getData fetches the account map
 * into userAccountMap, and setAccountData paints the three rows from it. A row click either calls
 * unBind or starts that type's SDK login, whose user info goes to chackBind and then to bind,
 * possibly after a confirm dialog. A successful bind or unbind edits userAccountMap in place and
 * repaints; a refusal from the server refetches through getData.
 */
package com.almelia.news

import android.app.Dialog
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.User_accounts
import com.almelia.news.sns.SinaLoginUtil
import com.almelia.news.sns.SinaWeiboUser
import com.almelia.news.sns.WeixinLoginUtil
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.QQLoginUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述    ： 手机绑定状态
 */

class PhoneBindStatusActivity : SinaShareActivityBase(), RxUtils.OnClickInterf, KTDialogUtils {
    /**
     * Bound accounts keyed by type as a string ("1", "2", "3"). It stays null until the first
     * successful fetch. While it is null every lookup yields null, so all rows read as unbound,
     * and the ?. put/remove calls in bind and unBind do nothing.
     */
    var userAccountMap: HashMap<String, User_accounts.UserAccountMapBean>? = null

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true to the base class.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_phone_bind_status_layout)
    }

    override fun getData() {
        super.getData()
        val map = RequestParams()
        HttpUtil.get(API.API_GET_user_accounts, map, object : CustomerJsonHttpResponseHandler<User_accounts>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString:
            String?, data: User_accounts?) {
                // Both status 1 and a non-null map are required. Otherwise the toast appends the
                // status, for example "null" when parsing produced no model.
                if (data?.status == 1 && data?.userAccountMap != null) {
                    userAccountMap = data?.userAccountMap
                    setAccountData()
                    // The three row listeners are attached only after a successful fetch, so the
                    // rows react to clicks only once data exists. Every later successful fetch,
                    // including refetches after a refused bind or unbind, calls rxClick on them
                    // again.
                    RxUtils.rxClick(findViewById<TextView>(R.id.wx_tv), this@PhoneBindStatusActivity)
                    RxUtils.rxClick(findViewById<TextView>(R.id.qq_tv), this@PhoneBindStatusActivity)
                    RxUtils.rxClick(findViewById<TextView>(R.id.sina_tv), this@PhoneBindStatusActivity)

                } else ToastUtil.showToast("获取绑定信息失败" + data?.status)
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: User_accounts?) {
                ToastUtil.showToast("获取绑定信息失败")
            }

            // A parse failure returns null, which reaches onSuccess as data and ends in the
            // failure toast.
            override fun parseResponse(responseString: String?, flag: Boolean): User_accounts? {
                try {
                    return JSonHelper.DeserializeJsonToObject(User_accounts::class.java, responseString)
                } catch (e: Exception) {
                    return null
                }

            }
        }, this)
    }

    // 账号类型键：1 微信，2 新浪微博，3 QQ
    private fun setAccountData() {
        val wx_tv = findViewById<TextView>(R.id.wx_tv)
        wx_tv?.visibility = View.VISIBLE
        val qq_tv = findViewById<TextView>(R.id.qq_tv)
        qq_tv?.visibility = View.VISIBLE
        val sina_tv = findViewById<TextView>(R.id.sina_tv)
        sina_tv?.visibility = View.VISIBLE
        // selected is true when the type is absent, i.e. unbound. The text shows the unbind label
        // when the type is bound and the bind label otherwise. Example: a map holding only "1"
        // gives the Weixin row unselected with "解绑", and the other two rows selected with "绑定".
        wx_tv?.isSelected = userAccountMap?.get("1") == null
        sina_tv?.isSelected = userAccountMap?.get("2") == null
        qq_tv?.isSelected = userAccountMap?.get("3") == null
        wx_tv?.text = if (userAccountMap?.get("1") != null) "解绑" else "绑定"
        sina_tv?.text = if (userAccountMap?.get("2") != null) "解绑" else "绑定"
        qq_tv?.text = if (userAccountMap?.get("3") != null) "解绑" else "绑定"


    }


    override fun getViews() {
        super.getViews()
        val top_bar = findViewById<SkinTopBarView>(R.id.top_bar)
        top_bar?.setTitle("账号")

        // Registered here and unregistered in onDestroy before super, so onEventMain only runs
        // while the activity exists.
        registerEventBus()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(  data: RefreshEvent?) {
        try {
            when (data?.tag) {
                // A RefreshEvent tagged 100004 closes this screen. Other tags are ignored, and any
                // exception is swallowed.
                100004 -> finish()
            }
        } catch (e: Exception) {

        }

    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.logout), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.count_manger), this)


    }

    private var changeDialog: Dialog? = null

    override fun onViewClick(view: View?) {

        when (view?.id) {
            R.id.back -> finish()
            // When UserUtil reports the bind block, the registration screen opens with
            // "bind_type". Otherwise the change-phone dialog is used. It is built once, on the
            // first click, with a callback that opens "phone_number_verification", and later
            // clicks re-show that same instance.
            R.id.count_manger -> if (UserUtil.isUserBindBlock()) {
                ActUtil.startRegisteAct(mActivity, "bind_type")
            } else {
                if (changeDialog == null) {
                    changeDialog = DialogUtil.changePhoneDialog(mActivity, {
                        ActUtil.startRegisteAct(mActivity, "phone_number_verification")
                    });
                } else {
                    changeDialog?.show();
                }
            }
            // Uses the same key mapping as setAccountData, with Weibo under key 2 and QQ under key
            // 3. A bound type goes to unBind; an unbound one starts that login flow.
            R.id.wx_tv -> if (userAccountMap?.get("1") != null) unBind(1) else weixinLogin()
            R.id.qq_tv -> if (userAccountMap?.get("3") != null) unBind(3) else qqLogin()
            R.id.sina_tv -> if (userAccountMap?.get("2") != null) unBind(2) else sinaLogin()
            R.id.logout -> ActUtil.startLogoutAct(mActivity)

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so any loading overlay is cleared. The phone row is re-read from
        // UserUtil and GlobleData each time, so state changed in the registration screens shows on
        // return.
        removeLoadingView(true)
        if (!UserUtil.isUserBindBlock()) {
            findViewById<TextView>(R.id.tv_phone_status)?.text = GlobleData.user.phone;
            findViewById<TextView>(R.id.tv_tips)?.text = "手机号绑定只支持更换，不支持解绑";
            // toInt() is needed because an ARGB literal with the top byte set does not fit in Int,
            // so it is typed as Long.
            findViewById<TextView>(R.id.tv_tips)?.setTextColor(0xff909090.toInt());
        } else {
            findViewById<TextView>(R.id.tv_phone_status)?.text = "未绑定";
            findViewById<TextView>(R.id.tv_tips)?.text = "为了您的账号安全，请尽快完成手机号绑定";
            findViewById<TextView>(R.id.tv_tips)?.setTextColor(0xffea0021.toInt())
        }
    }


    private fun sinaLogin() {
        // The network check comes before addLoadingView, so going offline never leaves an overlay
        // showing.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        with(getSinaLoginUtil()) {

            this?.getUserInfo(object : SinaLoginUtil.ResultListener {
                override fun onFinish(`object`: Any?) {
                    // A gender of "m" maps to sex 0. Anything else, including null, maps to 1. The
                    // numeric id is turned into a String for srcId.
                    var user = `object` as SinaWeiboUser?
                    chackBind(2, if ("m" != user?.gender) 1 else 0, user?.screen_name, "" + user?.id, user?.avatar_large)
                }

                override fun onCancel() {
                    removeLoadingView(true)
                }

                override fun onException() {
                    removeLoadingView(true)
                }
            }, this@PhoneBindStatusActivity)
        }

    }

    private fun qqLogin() {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        with(getQqLoginUtil()) {
            // Works in two steps. QQLogin authorizes, and its onComplete then calls getUserInfo.
            // Every error and cancel path on either step toasts and clears the overlay.
            this?.QQLogin(object : QQLoginUtils.LoginListener {
                override fun onError() {
                    ToastUtil.showToast("登录失败")
                    removeLoadingView(true)
                }

                override fun onComplete(json: HashMap<String, String>?) {
                    with(getQqLoginUtil()) {
                        this?.getUserInfo(object : QQLoginUtils.LoginListener {
                            override fun onError() {
                                ToastUtil.showToast("获取用户信息失败，登陆失败")
                                removeLoadingView(true)
                            }

                            override fun onComplete(map: HashMap<String, String>?) {
                                if (map == null) {
                                    ToastUtil.showToast("获取用户信息失败，登陆失败");
                                    removeLoadingView(true);
                                    return
                                }
                                // The nickname is held in a val named id and sent as the nickname.
                                // unionid becomes srcId. A sex of "0" maps to 0, and any other
                                // value maps to 1.
                                val id = map.get("nickname")
                                val headurl = map.get("figureurl")
                                val sex = map.get("sex")
                                val qqId = map.get("unionid")

                                chackBind(3, if ("0" != sex) 1 else 0, id, "" + qqId, headurl)
                            }

                            override fun onCancel() {
                                ToastUtil.showToast("取消登录")
                                removeLoadingView(true)

                            }
                        })

                    }


                }

                override fun onCancel() {
                    ToastUtil.showToast("取消登录")
                    removeLoadingView(true)
                }
            })
        }
    }

    /**
     * 微信登录
     */
    private fun weixinLogin() {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        // The listener is set before WeixinLogin starts, so the result reaches it. In the
        // five-argument onFinish, sex 1 maps to 1 and anything else to 0, unionid becomes srcId,
        // and openid is not used. The no-argument onFinish only clears the overlay.
        getWeixinLoginUtil()?.setFinishInterface(object : WeixinLoginUtil.AuthFinishInterface {

            override fun onFinish(headimgurl: String?, nickname: String?, openid: String?, sex: Int, unionid: String?) {

                chackBind(1, if (sex == 1) 1 else 0, nickname, "" + unionid, headimgurl)

            }

            override fun onFinish() {
                removeLoadingView(true)
            }
        })
        getWeixinLoginUtil()?.WeixinLogin()
    }
    fun chackBind(type:Int,sex: Int, nickname: String?, srcId: String?, avatar: String?) {
        // Maps the type to the userStyle parameter. Any type other than 1 to 3 yields "".
        val userStyle = when (type) {
            1 -> "WX_LOGIN"
            2 -> "SINA_LOGIN"
            3 -> "QQ_LOGIN"
            else -> ""
        }
        addLoadingView()
        val map = RequestParams()
        map.put("srcId", srcId)
        map.put("userStyle", userStyle)
        map.put("nickname", nickname)
        map.put("avatar", avatar)
        // Asks the server whether this external id may be bound. Status 1 binds at once. Status
        // 401 clears the overlay and shows the server message in a confirm dialog, whose callback
        // binds. Any other status just toasts the message.
        HttpUtil.get(API.API_GET_other_bind_check,map , object : CustomerJsonHttpResponseHandler<BaseModel>() {

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, data: BaseModel?) {
                if (data?.status == 1) {
                    // Passes the same RequestParams along, so bind posts exactly srcId, userStyle,
                    // nickname and avatar as checked.
                    bind(type, map, nickname, srcId, avatar)
                } else if(data?.status == 401) {
                    // 需要用户确认后再绑定
                    removeLoadingView(true)
                    confirmDialog(this@PhoneBindStatusActivity, data?.msg ?: "", Callback<Int> {
                        bind(type, map, nickname, srcId, avatar)
                    })


                } else {
                    removeLoadingView(true)
                    ToastUtil.showToast("${data?.msg}")

                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
                removeLoadingView(true)
                ToastUtil.showToast("绑定失败")

            }

            // A parse failure yields an empty BaseModel instead of null, so onSuccess still
            // receives a model.
            override fun parseResponse(responseString: String?, flag: Boolean): BaseModel? {

                try {
                    return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                    return BaseModel()
                }
            }

        }, this)

    }
    fun bind( type:Int,map:RequestParams, nickname: String?,  srcId: String?,avatar: String?) {


        // The overlay is added again here because the 401 path removed it before the dialog.
        addLoadingView()
        HttpUtil.post(API.API_POST_other_bind, map, object : CustomerJsonHttpResponseHandler<BaseModel>() {

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, data: BaseModel?) {
                removeLoadingView(true)

                if (data?.status == 1) {
                    ToastUtil.showToast("绑定成功")
                    // Records the new binding locally under the type's string key, matching the
                    // keys setAccountData reads, so the row flips to "解绑" without a refetch.
                    userAccountMap?.put(type.toString(), User_accounts.UserAccountMapBean(type, srcId, nickname, avatar))
                    setAccountData()
                } else {
                    // On a refusal, the full map is refetched so the rows match the server again.
                    getData()
                    ToastUtil.showToast(data?.msg + "")

                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
                removeLoadingView(true)
                ToastUtil.showToast("绑定失败")

            }

            override fun parseResponse(responseString: String?, flag: Boolean): BaseModel? {

                try {
                    return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                    return BaseModel()

                }
            }

        }, this)
    }

    private fun unBind( type :Int) {
        val userStyle = when (type) {
            1 -> "WX_LOGIN"
            2 -> "SINA_LOGIN"
            3 -> "QQ_LOGIN"
            else -> ""
        }
        addLoadingView()
        val map = RequestParams()
        map.put("userStyle", userStyle)
        // Sends only userStyle, with no srcId, as a DELETE request.
        HttpUtil.delete(API.API_DELETE_other_unbind, map , object : CustomerJsonHttpResponseHandler<BaseModel>() {

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, data: BaseModel?) {
                removeLoadingView(true)

                if (data?.status == 1) {
                    ToastUtil.showToast("解绑成功")
                    // Removing the key makes setAccountData show that row as unbound and selected.
                    userAccountMap?.remove(type.toString())
                    setAccountData()
                } else {
                    ToastUtil.showToast("${data?.msg}")
                    getData()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
                removeLoadingView(true)
                ToastUtil.showToast("解绑失败")

            }

            override fun parseResponse(responseString: String?, flag: Boolean): BaseModel? {

                try {
                    return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                    return BaseModel()
                }
            }

        }, this)
    }
}
