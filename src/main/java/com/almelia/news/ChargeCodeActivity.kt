/*
 * Screen for redeeming a code. A WebView shows a page, and a text field takes the code to submit.
 * getViews sets the title and sets up the WebView, which loads one of two URLs depending on
 * whether the app is in dark mode; changeSkin and reloadData load it again. Tapping the submit
 * view first asks for the code's details, then shows a dialog, and only that dialog's callback
 * performs the exchange. A loading view is added before each request and removed in each of its
 * callbacks.
 */
package com.almelia.news

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.almelia.news.common.API
import com.almelia.news.model.CodeInfoResult
import com.almelia.news.util.APIHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import kotlinx.android.synthetic.main.activity_charge_code_layout.*

class ChargeCodeActivity : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils {
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // The isNeedChange argument is ignored; the superclass always receives true.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_charge_code_layout)
    }

    override fun getViews() {
        super.getViews()
        top_bar.setTitle("兑换码")
        setWebView()
    }

    fun setWebView() {
        // When isShowNoNet() reports true, the WebView is left unconfigured and unloaded;
        // reloadData runs this whole method again later.
        if (isShowNoNet()) return
        setReloadViewGone()
        webview?.setBackgroundColor(Color.TRANSPARENT)
        webview?.background?.alpha = 0
        webview?.settings?.javaScriptEnabled = true
        webview?.settings?.pluginState = WebSettings.PluginState.ON

        webview?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webview?.webChromeClient = WebChromeClient()

        webview?.settings?.setSupportZoom(false)
        webview?.settings?.displayZoomControls = false
        webview?.settings?.builtInZoomControls = false
        webview?.settings?.setUseWideViewPort(false)
        webview?.settings?.setLoadWithOverviewMode(true)
        webview?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webview?.settings?.domStorageEnabled = true

        // The page loads only after all settings above are applied, so the first page already uses
        // them.
        loadUrlWidthMode()
    }

    override fun onDestroy() {
        // Any exception during cleanup is swallowed, so super.onDestroy() always runs.
        try {
            if (webview != null) {
                webview?.clearCache(true)
                webview?.clearHistory()
                // removeAllViews on the parent clears every child of that parent, not only the
                // WebView.
                if (webview.parent != null) {
                    (webview.parent as? ViewGroup)?.removeAllViews()
                }

                webview?.visibility = View.GONE
                webview?.removeAllViews()
                webview?.destroy()
            }

        } catch (e: Exception) {

        }

        super.onDestroy()
    }

    override fun changeSkin(isDark: Boolean) {
        super.changeSkin(isDark)
        // Reloading after a skin change makes the page follow the new light or dark mode.
        loadUrlWidthMode()
    }

    private fun loadUrlWidthMode() {
        // Both URLs use id=7; dark mode only adds black=1.
        if (PhoneManager.isAppDark()) {
            webview?.loadUrl(API.Host + "v3/api/index/ad_web?id=7&black=1")
        } else {
            webview?.loadUrl(API.Host + "v3/api/index/ad_web?id=7")
        }
    }


    override fun reloadData() {
        super.reloadData()
        setWebView()
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(back, this)
        RxUtils.rxClick(tv_registe, this)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.tv_registe -> {
                getChargeCodeInfo()
            }
            else -> {

            }

        }
    }

    /**
     * 获取 兑换码
     */
    private fun getChargeCodeInfo() {
        var charge_code = et_charge_code
        // An empty field shows a prompt and sends nothing. This check and the network check both
        // return before addLoadingView, so they have nothing to remove.
        if (TextUtils.isEmpty(charge_code?.text.toString())) {
            ToastUtil.showToast("请输入兑换码")
            return
        }

        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        addLoadingView()
        // A successful call with null data only removes the loading view. Non-null data is cast to
        // CodeInfoResult. The paged onSuccess overload does nothing.
        APIHelper.getChargeCodeInfo(mActivity as BaseActivity, et_charge_code?.text.toString(), object : APIHelper.APIResultListener {
            override fun onSuccess(data: Any?) {
                removeLoadingView(false)
                if (data != null) {
                    showChargeCodeInfo(data as CodeInfoResult)
                }
            }

            override fun onSuccess(data: Any?, pageNumber: Int) {

            }

            override fun onFailure(throwable: Throwable?) {
                removeLoadingView(false)
            }
        })
    }

    /**
     * 展示 兑换码详细信息
     */

    private fun showChargeCodeInfo(data: CodeInfoResult?) {

        // Details without exchangeCode.exchangeCodeType show an error toast, and no dialog opens.
        if (data?.exchangeCode?.exchangeCodeType != null) {

            // The exchange request is sent only from this dialog callback.
            exchangeSingleDialog(this, data?.exchangeCode?.exchangeCodeType) {
                exChangeCode()
            }
        } else {
            ToastUtil.showToast("兑换码数据错误，请联系客服")
        }

    }

    private fun exChangeCode() {
        addLoadingView()

        // The code is read from the field again here rather than passed along from the details
        // request.
        APIHelper.exChangeCode(mActivity as BaseActivity, et_charge_code?.text.toString(), object : APIHelper.APIResultListener {
            override fun onSuccess(data: Any?) {
                // Success passes true to removeLoadingView and failure passes false; the field is
                // cleared only on success.
                removeLoadingView(true)
                ToastUtil.showToast("兑换成功～")
                et_charge_code?.setText("")
            }

            override fun onSuccess(data: Any?, pageNumber: Int) {

            }

            override fun onFailure(throwable: Throwable?) {
                removeLoadingView(false)
                ToastUtil.showToast("兑换失败～")
            }
        })

    }
}
