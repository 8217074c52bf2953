/*
 * Shows the settings screen: four switches mirror boolean preferences in SPUtils, and the account
 * rows follow the login state. getViews loads each switch from its stored value and starts
 * measuring the cache. bindListener then writes each switch change back to storage, and routes row
 * clicks through RxUtils.rxClick to onViewClick. Cache size is read and cleared in lifecycleScope
 * coroutines on the IO dispatcher, with each result posted back on Main. clearJob tracks the
 * latest clear, so that a repeated tap cancels the one still running.
 */
package com.almelia.news

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CacheManager
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.NotificationsUtils
import com.almelia.news.util.PushUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SPUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.downloadmag.PackageDownloadManager

import java.text.DecimalFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * 设置
 */
class SettingActivity : BaseActivity(), RxUtils.OnClickInterf {
    override fun setActivityContentView() {
        setContentView(R.layout.activity_setting_layout)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        val topBarView = findViewById<SkinTopBarView>(R.id.top_bar)
        topBarView?.setTitle("设置")
        // Setting isChecked fires a switch listener only if one is already attached, so restoring
        // a value here writes nothing back while the listeners are still unset.
        findViewById<Switch>(R.id.swith_candownload)?.isChecked = SPUtils.get(mActivity, "Downloadnet", false) as Boolean
        // The push switch shows the inverse of the stored "NoPush" flag, so the default of false
        // shows the switch as on.
        findViewById<Switch>(R.id.swith_canpush)?.isChecked = !(SPUtils.get(mActivity, "NoPush", false) as Boolean)

        findViewById<Switch>(R.id.swith_canarticlescroll)?.isChecked = SPUtils.get(mActivity, "NoArticleScroll", false) as Boolean

        findViewById<Switch>(R.id.switch_lock_direction)?.isChecked = SPUtils.get(mActivity, "LockDirection", false) as Boolean
        getAppCache()
    }

    override fun onResume() {
        super.onResume()
        showShowLogout()
    }

    private fun showShowLogout() {
        // All four rows are recomputed on every resume, so they update after a login or logout on
        // another screen; the logout row and its lines become INVISIBLE and keep their space,
        // while the export row becomes GONE and collapses.
        findViewById<TextView>(R.id.logout_layout)?.visibility = if (!UserUtil.isLogin(false, this)) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.line_logout_layout1)?.visibility = if (!UserUtil.isLogin(false, this)) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.line_logout_layout2)?.visibility = if (!UserUtil.isLogin(false, this)) View.INVISIBLE else View.VISIBLE

        findViewById<RelativeLayout>(R.id.export_acount_view)?.visibility =
            if (!UserUtil.isLogin(false, this)) View.GONE else View.VISIBLE
    }

    override fun bindListener() {
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.licenseAgreement), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.privacyProtocol), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.clear_cache), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.about), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.logout_layout), this)
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.count_manger), this)

        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.export_acount_view), this)

        // The new value is saved before any side effect, so it is stored even if stopping
        // downloads fails.
        findViewById<Switch>(R.id.swith_candownload)?.setOnCheckedChangeListener { compoundButton, isChecked ->
            SPUtils.put(mActivity, "Downloadnet", isChecked)
            // Turning the switch off stops every download only when the device is not on Wi-Fi;
            // any exception from the network check or the download manager is swallowed.
            if (!isChecked) {
                try {
                    if (!NetWorkUtils.isWifi(mActivity)) {
                        PackageDownloadManager.getInstance().stopAll()
                    }
                } catch (e: Exception) {
                }

            }
        }
        // Stored inverted, so "NoPush" is true exactly when the user has switched push off.
        findViewById<Switch>(R.id.swith_canpush)?.setOnCheckedChangeListener { compoundButton, isChecked ->
            SPUtils.put(mActivity, "NoPush", !isChecked)
            if (isChecked) {
                PushUtils.bindPush(this)

                // After binding, a dialog is shown if notifications are disabled at the system
                // level, because bound push would otherwise show nothing.
                if (!NotificationsUtils.isNotificationEnabled(this)) {
                    NotificationsUtils.showDialog(this)
                }
            } else {
                PushUtils.unBindPush(this)
            }

        }

        findViewById<Switch>(R.id.swith_canarticlescroll)?.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.put(mActivity, "NoArticleScroll", isChecked)
        }

        findViewById<Switch>(R.id.switch_lock_direction)?.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.put(mActivity, "LockDirection", isChecked)
        }
        // The lock-direction row is removed from the layout on non-pad devices, but its switch and
        // listener are still set up.
        if (!isPad()) {
            findViewById<RelativeLayout>(R.id.rl_lock_direction).visibility = View.GONE
        }
    }

    /**
     * Holds the most recent clear-cache coroutine so that clearCache can cancel it on a later tap.
     */
    var clearJob: Job? = null

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.licenseAgreement -> ActUtil.startWeb(
                mActivity,
                "https://news.example/aweb?id=13",
                null,
                null,
                null,
                false,
                true,
                null
            )
            R.id.privacyProtocol -> ActUtil.startWeb(
                mActivity,
                "https://news.example/aweb?id=14",
                null,
                null,
                null,
                false,
                true,
                null
            )
            R.id.clear_cache -> clearCache()
            R.id.about -> ActUtil.startAboutAct(mActivity)
            // Order matters: the user is logged out, RefreshEvent(100004) is posted on the default
            // EventBus for other subscribers, then the screen closes.
            R.id.logout_layout -> {
                UserUtil.logout(mActivity)
                ToastUtil.showToast("已退出")
                EventBus.getDefault().post(RefreshEvent(100004))
                this.finish()
            }
            R.id.back -> finish()
            // The phone-binding screen opens only when isLogin(true, …) returns true.
            R.id.count_manger -> if (UserUtil.isLogin(true, mActivity))
                ActUtil.startPhoneBindStatusAct(mActivity)
            R.id.export_acount_view -> {
                // Copies the string form of GlobleData.user; if the clipboard call throws, the
                // error is swallowed and no toast is shown.
                val str = GlobleData.user.toString()
                try {
                    val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", str))
                    ToastUtil.showToast("已复制到剪切板")
                } catch (e: Exception) {
                }
            }
            else -> {
            }
        }
    }

    /**
     * 获取缓存的大小
     */
    private fun getAppCache() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val cache = CacheManager(NewsApplication.instance).getCacheSize()
                // Converts bytes to megabytes in float; for example 1,572,864 bytes gives 1.5 and
                // shows "1.5M", and 1,000,000 bytes gives about 0.954 and shows "0.95M" under the
                // "#.##" pattern.
                val size = cache / (1024 * 1024).toFloat()
                // The label must be set on the main thread, so the result is switched back from IO
                // first.
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.cache_size)?.text =
                        DecimalFormat("#.##").format(size) + "M"
                }
            } catch (e: Exception) {
            }
        }
    }

    /*********************清除缓存  */
    private fun clearCache() {
        try {
            clearJob?.apply {
                // Cancels the previous clear only while it is still running, so a finished or
                // cancelled job is left alone.
                if (isActive && !isCancelled && !isCompleted) {
                    cancel()
                }
            }
        } catch (e: Exception) {
        }
        // Disables the label and shows a working text until the IO job reports back.
        findViewById<TextView>(R.id.cache_size)?.isEnabled = false
        findViewById<TextView>(R.id.cache_size)?.text = "清理中"
        clearJob = lifecycleScope.launch(Dispatchers.IO) {
            val suc = CacheManager(NewsApplication.instance).clearCache()
            withContext(Dispatchers.Main) {
                if (suc) {
                    ToastUtil.showToast("清理完成")
                    // On success the label is set straight to "0.0M" without measuring the cache
                    // again.
                    findViewById<TextView>(R.id.cache_size)?.text = "0.0M"
                } else {
                    ToastUtil.showToast("清理失败")
                }
                // Re-enabled in both branches, so a failed clear still leaves the label usable.
                findViewById<TextView>(R.id.cache_size)?.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
