/*
 * Builds and shows the app's pop-up dialogs: a captcha check, a bottom-sheet playlist, voice,
 * sleep-timer and playback-speed pickers, privacy and permission notices, confirm prompts, a
 * comment-delete sheet, a points picker, an exchange-item card and a web-page dialog. Most
 * builders follow the same order: create a Dialog with a style, show it, size and place its
 * window, set the content layout, then look up views in that window and wire clicks through
 * RxUtils. Each choice reaches the caller as a Callback value, and the dialog usually dismisses
 * itself at that point. Failures are caught inside each method, which then returns null or
 * whatever dialog already exists.
 */
package com.almelia.news.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.dialog.SubscriptionHomeCouponDialog
import com.almelia.news.model.CodeInfoResult
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.Music
import com.almelia.news.ui.adapter.MusicListAdapter

/**
 * Every method has a body, so an implementer gets the whole set without overriding anything.
 */
interface KTDialogUtils {
    /**
     * The companion implements the interface itself, so callers can write
     * KTDialogUtils.confirmDialog(...) without an instance.
     */
    companion object : KTDialogUtils

    /**
     * Shows a captcha dialog that reports 1 only when the typed text equals GenerateCode's current
     * code; any exception, including a null context, makes it return null.
     */
    fun GenerateCodeDialog(context: Activity?, callback: Callback<Int>): Dialog? {
        try {
            // The !! turns a null context into an exception, which the catch below turns into a
            // null return.
            val dialog = Dialog(context!!, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            // The window is sized and given its layout only after show(), so every findViewById
            // below must come after this block.
            dialog.show()
            dialog.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = context.resources.getDimension(R.dimen.dp_275).toInt()
                layoutParams.height = context.resources.getDimension(R.dimen.dp_270).toInt()
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_generate)
            }

            // A fresh bitmap is drawn when the dialog opens, and each tap on the image draws
            // another, so the code to match is always the one last drawn.
            dialog.findViewById<ImageView?>(R.id.generate_code)?.setImageBitmap(GenerateCode.getInstance().createBitmap())
            dialog.findViewById<ImageView?>(R.id.generate_code)?.setOnClickListener {
                dialog.findViewById<ImageView?>(R.id.generate_code)?.setImageBitmap(GenerateCode.getInstance().createBitmap())
            }
            dialog.findViewById<TextView?>(R.id.tv_close)?.setOnClickListener {
                // The typed text is compared with GenerateCode's code as it stands at the moment
                // of the tap, exactly and case-sensitively.
                if (GenerateCode.getInstance().code == dialog.findViewById<EditText>(R.id.generate).text.toString()) {
                    callback.call(1)
                    dialog.dismiss()
                }else{
                    // After a failed check a new image is drawn and the dialog stays open, so the
                    // old code can't be tried again.
                    dialog.findViewById<ImageView?>(R.id.generate_code)?.setImageBitmap(
                        GenerateCode.getInstance().createBitmap())
                    ToastUtil.showToast("校验失败")
                }
            }
            dialog.setOnDismissListener {

            }
            return dialog
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Shows a full-width bottom sheet listing musicList through MusicListAdapter, with index
     * passed on to the adapter.
     */
    fun articleList(musicList: List<Music>?, index: Int, activity: Activity): Dialog? {
        var dialog: Dialog? = null
        try {
            dialog = Dialog(activity, R.style.ReleaseWorkTypeDialog)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            dialog.window?.let {
                it.attributes=it.attributes.apply {
                    width = -1
                    height = -2
                    gravity = Gravity.BOTTOM
                }
                it.setContentView(R.layout.dialog_articlelist)
            }
            // The adapter gets its data only after the RecyclerView is wired, at the end of the
            // try block.
            var adapter = MusicListAdapter(activity, index)

            // The title shows the list size after a fixed prefix; the title id comes from the
            // cn.smssdk.gui R class, not the app's own.
            dialog.window?.findViewById<TextView>(cn.smssdk.gui.R.id.tv_title)?.text = "当前播放 " + musicList?.size
            dialog.window?.findViewById<RecyclerView>(R.id.list)?.layoutManager =
                LinearLayoutManager(activity)
            dialog.window?.findViewById<RecyclerView>(R.id.list)?.adapter = adapter

            // The close button only dismisses; this sheet has no callback.
            RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_close)) { dialog.dismiss() }
            adapter.setDatas(musicList)
        } catch (e: Exception) {
            // On an exception the dialog that was already created and shown is returned rather
            // than null.
            return dialog
        }
        return dialog
    }

    /**
     * Voice picker bottom sheet; voiceSelect 0 pre-checks female and any other value pre-checks
     * male, and select 1 hides the male option.
     */
    fun chooseVoice(
        select: Int,
        voiceSelect: Int,
        activity: Activity,
        callback: Callback<Int>
    ): Dialog? {
        var dialog: Dialog? = null
        try {
            dialog = Dialog(activity, R.style.ReleaseWorkTypeDialog)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            dialog.window?.let {
                it.attributes=it.attributes.apply {
                    width = -1
                    height = -2
                    gravity = Gravity.BOTTOM
                }
                it.setContentView(R.layout.dialog_voice)
            }
            // Pre-checking only sets the initial state; the reported value comes from the click
            // handlers below, not from which button is checked.
            if (voiceSelect == 0) {
                dialog.window?.findViewById<RadioButton?>(R.id.female)?.isChecked = true
                dialog.window?.findViewById<RadioButton?>(R.id.male)?.isChecked = false
            } else {
                dialog.window?.findViewById<RadioButton?>(R.id.female)?.isChecked = false
                dialog.window?.findViewById<RadioButton?>(R.id.male)?.isChecked = true
            }
            // With select 1 only female and cancel stay tappable.
            if (select == 1) {
                dialog.window?.findViewById<RadioButton?>(R.id.male)?.visibility = View.GONE
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.cancel)) {
                callback.call(0)
                dialog.dismiss()
            }
            // With select 1, tapping female reports 0, the same value as cancel; otherwise it
            // reports 1, and male reports 2.
            RxUtils.rxClick(dialog.window?.findViewById(R.id.female)) {
                if (select == 1) {
                    callback.call(0)
                    dialog.dismiss()
                } else {
                    callback.call(1)
                    dialog.dismiss()
                }
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.male)) {
                callback.call(2)
                dialog.dismiss()
            }
        } catch (e: Exception) {
            return dialog
        }
        return dialog
    }

    /**
     * Sleep-timer bottom sheet: each option reports its duration in milliseconds and then
     * dismisses.
     */
    fun chooseTimer(activity: Activity, callback: Callback<Int>): Dialog? {
        var dialog: Dialog? = null
        try {
            dialog = Dialog(activity, R.style.ReleaseWorkTypeDialog)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            dialog.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = -1
                layoutParams.height = -2
                layoutParams.gravity = Gravity.BOTTOM
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_timer)
            }

            // The first option reports -1 instead of a duration.
            RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_name1)) {
                callback.call(-1)
                dialog.dismiss()
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_name2)) {
                // 15 × 60 × 1000 = 900000 ms; the following options give 1800000, 3600000 and
                // 5400000 ms.
                callback.call(15 * 60 * 1000)
                dialog.dismiss()
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_name3)) {
                callback.call(30 * 60 * 1000)
                dialog.dismiss()
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_name4)) {
                callback.call(60 * 60 * 1000)
                dialog.dismiss()
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_name5)) {
                callback.call(90 * 60 * 1000)
                dialog.dismiss()
            }
        } catch (e: Exception) {
            return dialog
        }
        return dialog
    }

    /**
     * Playback-speed bottom sheet with six options from 0.5x to 2x; it marks the option equal to
     * speed and reports the tapped speed as a Float.
     */
    fun musicSpeed(activity: Activity, speed: Float, callback: Callback<Float>): Dialog? {
        var dialog: Dialog? = null
        try {
            dialog = Dialog(activity, R.style.ReleaseWorkTypeDialog)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            dialog.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = -1
                layoutParams.height = -2
                layoutParams.gravity = Gravity.BOTTOM
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_speed)
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.cancel)) {
                dialog?.dismiss()
            }
            // The six red-point markers and the six labels must appear in the same order, because
            // the same index links a label to its marker and speed.
            var view1: View? = dialog.window?.findViewById<View>(R.id.view_050)
            var view2: View? = dialog.window?.findViewById<View>(R.id.view_075)
            var view3: View? = dialog.window?.findViewById<View>(R.id.view_100)
            var view4: View? = dialog.window?.findViewById<View>(R.id.view_125)
            var view5: View? = dialog.window?.findViewById<View>(R.id.view_150)
            var view6: View? = dialog.window?.findViewById<View>(R.id.view_200)
            // A missing marker or label view makes !! throw; the catch then returns the dialog
            // that is already showing.
            var redPoints = arrayListOf<View>()
            redPoints.add(view1!!)
            redPoints.add(view2!!)
            redPoints.add(view3!!)
            redPoints.add(view4!!)
            redPoints.add(view5!!)
            redPoints.add(view6!!)

            var tv1: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_speed050)
            var tv2: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_speed075)
            var tv3: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_speed100)
            var tv4: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_speed125)
            var tv5: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_speed150)
            var tv6: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_speed200)
            var tvs = arrayListOf<TextView>()
            tvs.add(tv1!!)
            tvs.add(tv2!!)
            tvs.add(tv3!!)
            tvs.add(tv4!!)
            tvs.add(tv5!!)
            tvs.add(tv6!!)

            // The dark-mode flag is read once here and used by both the initial highlight and
            // later taps.
            val isAppDark = PhoneManager.isAppDark()
            resetView(isAppDark, activity, redPoints, tvs)
            // Index 0..5 maps to 0.5, 0.75, 1.0, 1.25, 1.5 and 2.0; the else branch never runs for
            // six markers.
            redPoints.forEachIndexed { t, view ->
                var currentSpeed: Float = when (t) {
                    0 -> {
                        0.5f
                    }
                    1 -> {
                        0.75f
                    }
                    2 -> {
                        1.0f
                    }
                    3 -> {
                        1.25f
                    }
                    4 -> {
                        1.5f
                    }
                    5 -> {
                        2f
                    }
                    else -> {
                        1f
                    }
                }
                // Float equality is exact, so a speed of 1.0f highlights index 2, while a value
                // that matches none of the six leaves nothing highlighted.
                if (currentSpeed == speed) {
                    view.visibility = View.VISIBLE
                    if (isAppDark) {
                        tvs[t].setTextColor(activity.resources.getColor(R.color._hightlightToNight_night))
                    } else {
                        tvs[t].setTextColor(activity.resources.getColor(R.color._hightlightToNight))
                    }
                }
                // Each marker stores its speed as a Float tag, which the click handler reads back
                // and reports.
                view.tag = currentSpeed
            }
            // A single listener serves all six labels; it resets every option, highlights the
            // tapped label and shows its marker.
            val onSpeedClick = RxUtils.OnClickInterf { view ->
                if (view is TextView) {
                    resetView(isAppDark, activity, redPoints, tvs)
                    if (isAppDark) {
                        view.setTextColor(activity.resources.getColor(R.color._hightlightToNight_night))
                    } else {
                        view.setTextColor(activity.resources.getColor(R.color._hightlightToNight))
                    }
                    // The label's Int tag, set in the loop below, is the index into redPoints;
                    // tapping the 1.25x label uses tag 3 and reports 1.25f.
                    redPoints[view.tag as Int].visibility = View.VISIBLE
                    callback.call(redPoints[view.tag as Int].tag as Float?)
                    dialog?.dismiss()
                }
            }
            // 每个速度文字以其下标为 tag，点击时据此找到对应的红点
            tvs.forEachIndexed { t, view ->
                view.tag = t
                // The tags must be set before any click arrives, because the handler casts them to
                // Int.
                RxUtils.rxClick(view, onSpeedClick)
            }
        } catch (e: Exception) {
            return dialog
        }
        return dialog
    }

    /**
     * Hides every marker and gives every label the normal text color for the current theme;
     * exceptions are swallowed.
     */
    fun resetView(
        isAppDark: Boolean,
        activity: Activity,
        redPoints: ArrayList<View>,
        tvs: ArrayList<TextView>
    ) {
        try {
            redPoints.forEach { view ->
                view?.visibility = View.GONE
            }
            tvs.forEach { view ->
                if (isAppDark) {
                    view?.setTextColor(activity.resources.getColor(R.color._909090))
                } else {
                    view?.setTextColor(activity.resources.getColor(R.color._323232))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows a centered VIP notice of about 300 × 282.5 dp; both buttons only dismiss, and a null
     * context does nothing.
     */
    fun vipTipDialog(context: Activity?) {
        context?.let {
            var dialog: Dialog? = null
            try {
                dialog = Dialog(context, R.style.DeleteDialogStyle)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                dialog.show()
                dialog?.window?.let {
                    val layoutParams = it.attributes
                    layoutParams.width = ViewUtils.dip2px(context, 300f)
                    layoutParams.height = ViewUtils.dip2px(context, 282.5f)
                    layoutParams.gravity = Gravity.CENTER
                    it.attributes = layoutParams
                    it.setContentView(R.layout.dialog_vip_tip)
                }
                RxUtils.rxClick(dialog?.window?.findViewById(R.id.cancel)) {
                    dialog?.dismiss()
                }
                RxUtils.rxClick(dialog?.window?.findViewById(R.id.sure)) {
                    dialog?.dismiss()
                }
            } catch (e: Exception) {
                return
            }
        }
    }
    
    
    /**
     * Shows the first-run privacy notice with two tappable agreement links; tv_sure reports 1 and
     * tv_finish reports 2.
     */
    fun privacyDialog(context: Activity?, callback: Callback<Int>): Dialog? {
        context?.let {
            var dialog: Dialog? = null
            try {
                dialog = Dialog(context, R.style.DeleteDialogStyle)
                // Back and outside taps are disabled, so only the two buttons can close it.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
                dialog?.window?.let {
                    val layoutParams = it.attributes
                    layoutParams.width = ViewUtils.dip2px(context, 285f)
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                    layoutParams.gravity = Gravity.CENTER
                    it.attributes = layoutParams
                    it.setContentView(R.layout.item_privacy)
                }
                val tvContent = dialog?.window?.findViewById<TextView?>(R.id.tv_content)
                // The two ClickableSpans below are placed at fixed character offsets in this
                // literal, so any edit to the text must update those offsets.
                var tipSpannable = SpannableStringBuilder("欢迎您使用悦读汇！\n为保证您顺利使用阅读文章、评论、点赞等功能，我们需收集您的设备标识、操作日志等信息，我们将加密存储信息保障安全，您也可以随时查看、更正、删除您的个人信息。请您务必点击《悦读汇APP用户协议》和《悦读汇APP隐私政策》充分阅读并理解各条款。\nApp内访问路径：我的-设置-用户协议/隐私政策")
                val spannableAgreement = object : ClickableSpan() {
                    override fun onClick(p0: View) {
                        ActUtil.startWeb(
                            context,
                            "https://portal.example/aweb?id=13",
                            null,
                            null,
                            null,
                            false,
                            true,
                            null
                        )
                    }

                    // Link spans are drawn in RGB(90, 124, 171) without the default underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.rgb(90, 124, 171)
                        ds.isUnderlineText = false
                    }
                }
                val spannablePolicy = object : ClickableSpan() {
                    override fun onClick(p0: View) {
                        ActUtil.startWeb(
                            context,
                            "https://portal.example/aweb?id=14",
                            null,
                            null,
                            null,
                            false,
                            true,
                            null
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.rgb(90, 124, 171)
                        ds.isUnderlineText = false
                    }
                }

                // Offsets are start-inclusive and end-exclusive; an end past the text length makes
                // setSpan throw, and the catch then returns null.
                tipSpannable.setSpan(
                    spannableAgreement,
                    93,
                    105,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // This second span starts one character after the first one ends.
                tipSpannable.setSpan(
                    spannablePolicy,
                    106,
                    118,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                tvContent?.text = tipSpannable
                // Without LinkMovementMethod the TextView would not send taps to the
                // ClickableSpans.
                tvContent?.movementMethod = LinkMovementMethod.getInstance()

                // The dialog is dismissed after the callback runs, so the caller handles the
                // choice while the dialog is still showing.
                RxUtils.rxClick(dialog?.window?.findViewById(R.id.tv_sure)) {
                    callback.call(1)
                    dialog.dismiss()
                }
                RxUtils.rxClick(dialog?.window?.findViewById(R.id.tv_finish)) {
                    callback.call(2)
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                return null
            }
            return dialog
        }
        return null
    }
    
    /**
     * Reuses the privacy layout as a follow-up notice with plain text and a retitled decline
     * button; it reports 1 or 2 like privacyDialog and can't be dismissed any other way.
     */
    fun jumpPrivacyDialog(context: Activity?, callback: Callback<Int>): Dialog? {
        context?.let {
            var dialog: Dialog? = null
            try {
                dialog = Dialog(context, R.style.DeleteDialogStyle)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
                dialog?.window?.let {
                    val layoutParams = it.attributes
                    layoutParams.width = ViewUtils.dip2px(context, 285f)
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                    layoutParams.gravity = Gravity.CENTER
                    it.attributes = layoutParams
                    it.setContentView(R.layout.item_privacy)
                }
                val tvContent = dialog.window?.findViewById<TextView?>(R.id.tv_content)
                tvContent?.text = SpannableStringBuilder(
                    "需同意《悦读汇APP用户协议》和《悦读汇APP隐私政策》后我们才能继续为你提供完整服务。\n我们尊重你的选择权，如你不同意悦读汇用户服务协议与基础服务数据处理规则、希望我们仅收集你的必要信息以履行法定义务，我们仅能向你提供基本功能。\n如你不同意向我们提供必要信息，很遗憾,你将无法继续使用悦读汇。")
                // The text here carries no spans, so this movement method has nothing to click.
                tvContent?.movementMethod = LinkMovementMethod.getInstance()
                dialog.window?.findViewById<TextView?>(cn.smssdk.gui.R.id.tv_title)?.text =
                    "温馨提示"
                // Only the label changes; tv_finish still reports 2.
                dialog.window?.findViewById<TextView?>(R.id.tv_finish)?.text = "不同意但仅使用基本功能模式"
                RxUtils.rxClick(dialog?.window?.findViewById(R.id.tv_sure)) {
                    callback.call(1)
                    dialog.dismiss()
                }
                RxUtils.rxClick(dialog?.window?.findViewById(R.id.tv_finish)) {
                    callback.call(2)
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                return null
            }
            return dialog
        }
        return null
    }

    /**
     * Allows long-press deletion on clickView only when the current user wrote commentData; on
     * success delCallback receives the same comment.
     */
    fun delCommentDialog(
        context: Activity?,
        clickView: View?,
        commentData: CommentListBean?,
        delCallback: Callback<CommentListBean>?
    ) {
        try {
            // Without a context or a view there is nothing to bind, so the method returns without
            // changing the view.
            if (context == null || clickView == null) return
            val userId = UserUtil.getUserId()
            val commentUserId = commentData?.user?.id?.toString()
            // IDs are compared as strings; a null comment or user gives a null commentUserId, and
            // long-press is then turned off on the view.
            if (!userId.equals(commentUserId)) {
                clickView.isLongClickable = false
                return
            }
            clickView?.isLongClickable = true
            clickView?.isClickable = true
            // A new bottom sheet is built on every long press; nothing is built ahead of time.
            RxUtils.rxLongClicks(clickView) {
                MobclickAgentUtils.mobclick_delcomment(context)
                // An analytics event is logged before the sheet appears, once per long press.
                val dialog = Dialog(context, R.style.DeleteDialogStyle)
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
                dialog.window?.let {
                    val layoutParams = it.attributes
                    layoutParams.width = -1
                    layoutParams.height = -2
                    layoutParams.gravity = Gravity.BOTTOM
                    it.attributes = layoutParams
                    it.setContentView(R.layout.view_delcomment)
                }
                // The sheet closes before the delete request is sent, so the result shows up only
                // as the callback or a toast.
                RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_del)) {
                    dialog.dismiss()
                    commentData?.let { data ->
                        APIHelper.deleteComment(
                            context,
                            data.id,
                            object : APIHelper.APIResultListener {
                                override fun onSuccess(value: Any?) {
                                    // The callback receives commentData, not the server's value,
                                    // so the caller can remove that item locally.
                                    delCallback?.call(commentData)
                                }

                                override fun onSuccess(value: Any?, pageNumber: Int) {}
                                // Any failure shows the no-network string whatever the cause.
                                override fun onFailure(throwable: Throwable?) {
                                    ToastUtil.showToast(context.getString(R.string.no_net))
                                }
                            })
                    }
                }
                RxUtils.rxClick(dialog.window?.findViewById(R.id.tv_cancel)) {
                    dialog.dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Permission notice whose title is the fixed prefix plus title, parsed as HTML; sure reports 1
     * and cancel reports 2.
     */
    fun showISeeDialog(
        context: Activity?,
        title: String,
        clickListener: Callback<Int>
    ): Dialog? {
        try {
            // Without a context the method reports 1 at once, as if the user had agreed, and
            // returns null.
            if (context == null) {
                clickListener.call(1)
                return null
            }
            val dialog = Dialog(context, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            dialog.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = ViewUtils.dip2px(context, 275f)
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_see)
            }
            var see: TextView? = dialog.window?.findViewById(R.id.sure)
            // Because of Html.fromHtml, markup in title is rendered and not shown as literal text.
            dialog.window?.findViewById<TextView?>(cn.smssdk.gui.R.id.tv_title)?.text =
                Html.fromHtml("为保证您的正常使用，我们将开启以下权限：" + title)
            // Here the dialog is dismissed before the callback runs, the reverse of the cancel
            // handler.
            RxUtils.rxClick(see) {
                dialog.dismiss()
                clickListener.call(1)
            }
            RxUtils.rxClick(dialog.window?.findViewById(R.id.cancel)) {
                clickListener.call(2)
                dialog.dismiss()
            }
            return dialog
        } catch (e: Exception) {
            return null
        }
    }


    /**
     * 提示
     */
    fun confirmDialog(context: Activity?, title: String, clickListener: Callback<Int>): Dialog? {
        // Uses the default button labels and no tip line.
        return confirmDialog(context, title, null, null, clickListener)
    }


    /**
     * Custom button labels and no tip; null or empty labels keep the layout defaults.
     */
    fun confirmDialog(
        context: Activity?,
        title: String,
        leftName: String?,
        rightName: String?,
        clickListener: Callback<Int>
    ): Dialog? {
        return confirmDialog(context, title, leftName, rightName, null, clickListener)
    }

    /**
     * Centered confirm prompt that reports 1 only on the confirm button; the cancel button and
     * outside taps close it silently.
     */
    fun confirmDialog(
        context: Activity?,
        title: String,
        leftName: String?,
        rightName: String?,
        tip: String?,
        clickListener: Callback<Int>
    ): Dialog? {
        try {
            // A null context reports 1 at once, so the caller acts as if the user had confirmed.
            if (context == null) {
                clickListener.call(1)
                return null
            }
            val dialog = Dialog(context, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            dialog?.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = ViewUtils.dip2px(context, 275f)
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.item_clear_cache)
            }
            var cancel: TextView? = dialog.window?.findViewById<TextView>(R.id.cancel)
            var tvTip: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_tip)
            var sure: TextView? = dialog.window?.findViewById<TextView>(R.id.sure)
            var tvTitle: TextView? = dialog.window?.findViewById<TextView>(cn.smssdk.gui.R.id.tv_title)
            tvTitle?.text = title
            if (!TextUtils.isEmpty(leftName)) {
                cancel?.text = leftName
            }
            if (!TextUtils.isEmpty(rightName)) {
                sure?.text = rightName
            }

            // With a tip the title keeps the dp_20 padding on three sides and half of it at the
            // bottom, so the tip sits closer under it.
            if (!TextUtils.isEmpty(tip)) {
                var padding = context.resources.getDimension(R.dimen.dp_20).toInt()
                tvTip?.visibility = View.VISIBLE
                tvTitle?.setPadding(padding, padding, padding, padding / 2)
                tvTip?.text = tip
            } else {
                tvTip?.visibility = View.GONE
            }

            // Cancel sends no callback, unlike in confirmcancelDialog.
            RxUtils.rxClick(cancel) {
                dialog.dismiss()
            }
            RxUtils.rxClick(sure) {
                dialog.dismiss()
                clickListener.call(1)
            }
            return dialog
        } catch (e: Exception) {
            return null
        }
    }


    /**
     * Same prompt as confirmDialog, except that cancel reports 0; an outside tap still closes it
     * with no callback.
     */
    fun confirmcancelDialog(
        context: Activity?,
        title: String,
        leftName: String?,
        rightName: String?,
        tip: String? = null,
        clickListener: Callback<Int>
    ): Dialog? {
        try {
            if (context == null) {
                clickListener.call(1)
                return null
            }
            val dialog = Dialog(context, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            dialog?.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = ViewUtils.dip2px(context, 275f)
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.item_clear_cache)
            }
            var cancel: TextView? = dialog.window?.findViewById<TextView>(R.id.cancel)
            var tvTip: TextView? = dialog.window?.findViewById<TextView>(R.id.tv_tip)
            var sure: TextView? = dialog.window?.findViewById<TextView>(R.id.sure)
            var tvTitle: TextView? = dialog.window?.findViewById<TextView>(cn.smssdk.gui.R.id.tv_title)
            tvTitle?.text = title
            if (!TextUtils.isEmpty(leftName)) {
                cancel?.text = leftName
            }
            if (!TextUtils.isEmpty(rightName)) {
                sure?.text = rightName
            }

            if (!TextUtils.isEmpty(tip)) {
                var padding = context.resources.getDimension(R.dimen.dp_20).toInt()
                tvTip?.visibility = View.VISIBLE
                tvTitle?.setPadding(padding, padding, padding, padding / 2)
                tvTip?.text = tip
            } else {
                tvTip?.visibility = View.GONE
            }

            // Reporting 0 here lets the caller tell an explicit refusal from a tap outside.
            RxUtils.rxClick(cancel) {
                dialog.dismiss()
                clickListener.call(0)
            }
            RxUtils.rxClick(sure) {
                dialog.dismiss()
                clickListener.call(1)
            }
            return dialog
        } catch (e: Exception) {
            return null
        }
    }


    /**
     * Three-button prompt: tv_open reports 1, tv_pause reports 2 and tv_stop reports -1; a null
     * context reports 1 at once.
     */
    fun openMarketDialog(
        context: Activity?,
        clickListener: Callback<Int>
    ): Dialog? {
        try {
            if (context == null) {
                clickListener.call(1)
                return null
            }
            val dialog = Dialog(context, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()

            var layoutParams: WindowManager.LayoutParams?
            dialog?.window?.let {
                layoutParams = it.attributes
                layoutParams?.width = ViewUtils.dip2px(context, 275f)
                layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams?.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.item_openmarket)
            }


            // Each button dismisses first and then calls back.
            RxUtils.rxClick(dialog.window?.findViewById<TextView>(R.id.tv_open)) {
                dialog.dismiss()
                clickListener.call(1)
            }
            RxUtils.rxClick(dialog.window?.findViewById<TextView>(R.id.tv_pause)) {
                dialog.dismiss()
                clickListener.call(2)
            }
            RxUtils.rxClick(dialog.window?.findViewById<TextView>(R.id.tv_stop)) {
                dialog.dismiss()
                clickListener.call(-1)
            }
            return dialog
        } catch (e: Exception) {
            return null
        }
    }


    /**
     * Shows an exchange item's optional image and text; sure reports 1, cancel only dismisses, and
     * a null context reports 1 at once.
     */
    fun exchangeSingleDialog(
        context: Activity?,
        data: CodeInfoResult.ExchangeCodeBean.ExchangeCodeTypeBean?,
        clickListener: Callback<Int>
    ): Dialog? {
        try {
            if (context == null) {
                clickListener.call(1)
                return null
            }
            val dialog = Dialog(context, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            dialog?.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = ViewUtils.dip2px(context, 270f)
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_exchangesingle)
            }
            var cancel: TextView? = dialog.window?.findViewById<TextView>(R.id.cancel)
            var sure: TextView? = dialog.window?.findViewById<TextView>(R.id.sure)

            // The image view stays hidden unless iconUrl is non-empty.
            if (!TextUtils.isEmpty(data?.iconUrl)) {
                var imgBg: ImageView? = dialog.window?.findViewById(R.id.img_bg)
                data?.let {
                    var layoutParams = imgBg?.layoutParams
                    // 图片最大显示高度
                    var roundHeight =
                        context.resources.getDimension(R.dimen.dp_150).toInt()
                    val maxBgHeight =
                        context.resources.getDimension(R.dimen.dp_220)
                    // The height scales a 220 dp width by iconHeight / iconWidth in float math;
                    // for a 400 × 300 icon, 220 × 300 / 400 = 165 dp.
                    layoutParams?.height = (maxBgHeight * data.iconHeight / data.iconWidth).toInt()
                    // The height is capped at dp_150, so the 165 dp example above ends up 150 dp
                    // tall and wider images keep their computed height.
                    if (layoutParams != null && roundHeight < layoutParams.height) {
                        layoutParams.height = roundHeight
                    }
                    imgBg?.layoutParams = layoutParams
                }
                imgBg?.visibility = View.VISIBLE
                ImageLoader.getInstance().displayImage(data?.iconUrl, imgBg, NewsApplication.unImageOnLoadingNoDisplayerOptions)
            }

            // The content line appears only for non-empty content; otherwise it keeps the
            // visibility set by the layout.
            if (!TextUtils.isEmpty(data?.content)) {
                var tip: TextView? = dialog?.window?.findViewById(R.id.tv_content)
                tip?.visibility = View.VISIBLE
                tip?.text = data?.content
            }

            RxUtils.rxClick(cancel) {
                dialog.dismiss()
            }
            RxUtils.rxClick(sure) {
                dialog.dismiss()
                clickListener.call(1)
            }
            return dialog
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Wraps the SubscriptionHomeCouponDialog constructor and returns null if it throws; whether it
     * is shown is left to that class.
     */
    fun subscriptionHomeCouponDialog(
        context: Activity?,
        vaildPoint: Int,
        totalPoint: Int,
        clickListener: RxUtils.OnClickInterf,
        pointCallback: Callback<Int>
    ): SubscriptionHomeCouponDialog? {
        try {
            var dialog =
                SubscriptionHomeCouponDialog(context, vaildPoint, totalPoint, clickListener, pointCallback)
            return dialog
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Points picker in steps of 200 that reports the chosen amount; every 200 points counts as one
     * unit, using integer division.
     */
    fun changePointDialog(
        context: Activity?,
        uPoint: Int,
        vaildPoint: Int,
        totalPoint: Int,
        callback: Callback<Int>
    ): Dialog? {
        try {
            // usePoint is captured by the click lambdas below, so it holds the running value
            // between taps.
            var usePoint = uPoint
            var dialog = Dialog(context!!, R.style.ReleaseWorkTypeDialog)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            dialog.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = -1
                layoutParams.height = context.resources.getDimension(R.dimen.dp_243).toInt()
                layoutParams.gravity = Gravity.BOTTOM
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_changepoint)
            }
            var tvUsePoint: TextView? = dialog.findViewById(R.id.tv_usepoint)
            var tvChangePoint: TextView? = dialog.findViewById(R.id.tv_changepoint)
            var tvHavePoint = dialog.findViewById<TextView>(R.id.tv_haspoint)
            tvHavePoint.text = "当前积分："+totalPoint
            // Integer division drops the remainder: 450 points counts as 2 units.
            tvUsePoint?.text = "本次使用：" + usePoint + "，抵扣" + usePoint / 200 + "元"
            tvChangePoint?.text = usePoint.toString()
            RxUtils.rxClick(dialog.findViewById(R.id.img_subtract)) {
                // The value can't go below 200: from 300, one tap gives 100, which is raised back
                // to 200.
                usePoint -= 200
                usePoint = Math.max(usePoint, 200)
                tvUsePoint?.text = "本次使用：" + usePoint + "，抵扣" + usePoint / 200 + "元"
                tvChangePoint?.text = usePoint.toString()
            }
            RxUtils.rxClick(dialog.findViewById(R.id.img_addpoint)) {
                // The value can't exceed vaildPoint: with vaildPoint 700, 600 + 200 = 800 is cut
                // to 700, shown as 3 units.
                usePoint += 200
                usePoint = Math.min(usePoint, vaildPoint)
                tvUsePoint?.text = "本次使用：" + usePoint + "，抵扣" + usePoint / 200 + "元"
                tvChangePoint?.text = usePoint.toString()
            }
            // Only the done button reports; a tap outside closes the sheet without a callback.
            RxUtils.rxClick(dialog.findViewById(R.id.tv_done)) {
                callback.call(usePoint)
                dialog.dismiss()
            }
            return dialog
        } catch (e: Exception) {
        }
        return null
    }


    /**
     * Shows a centered 275 × 330 dp dialog with a WebView; webUrlType 1 or 2 picks the page, and
     * dark mode adds black=1 to the query.
     */
    fun webDialog(context: Activity?,
                  title: String = "邀请攻略",
                  webUrlType: Int = 1): Dialog? {
        try {
            var dialog = Dialog(context!!, R.style.DeleteDialogStyle)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            dialog.window?.let {
                val layoutParams = it.attributes
                layoutParams.width = context.resources.getDimension(R.dimen.dp_275).toInt()
                layoutParams.height = context.resources.getDimension(R.dimen.dp_330).toInt()
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
                it.setContentView(R.layout.dialog_shareapp)
            }


            var tvTitle: TextView? = dialog.findViewById(cn.smssdk.R.id.title)
            tvTitle?.text = title

            var webView: WebView? = dialog.findViewById(R.id.webview)
            // A transparent WebView background lets the dialog's own background show through while
            // the page loads.
            webView?.setBackgroundColor(0)
            webView?.background?.alpha = 0
            webView?.settings?.javaScriptEnabled = true //支持js
            webView?.settings?.pluginState = WebSettings.PluginState.ON //设置使用插件
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true // 设置允许JS弹窗
            webView?.webChromeClient = WebChromeClient()
            webView?.settings?.setSupportZoom(false)
            webView?.settings?.displayZoomControls = false
            webView?.settings?.builtInZoomControls = false
            webView?.settings?.useWideViewPort = false
            webView?.settings?.loadWithOverviewMode = true
            webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL



            webView?.settings?.domStorageEnabled = true

            // Any webUrlType other than 1 or 2 loads no page and leaves the WebView empty.
            when (webUrlType) {
                1 -> {
                    if (PhoneManager.isAppDark()) {
                        webView?.loadUrl(API.Host + "v3/api/index/ad_web?id=9&black=1")
                    } else {
                        webView?.loadUrl(API.Host + "v3/api/index/ad_web?id=9")
                    }
                }
                2 -> {
                    if (PhoneManager.isAppDark()) {
                        webView?.loadUrl(API.Host + "v3/api/index/ad_web?id=16&black=1")
                    } else {
                        webView?.loadUrl(API.Host + "v3/api/index/ad_web?id=16")
                    }
                }
            }
            // The WebView is paused and destroyed when the dialog closes, so a dismissed dialog
            // can't show the page again; errors during this are ignored.
            dialog.setOnDismissListener {
                try {
                    webView?.onPause()
                    webView?.destroy()
                }catch (e:Exception){

                }
            }

            // tv_close only dismisses; this dialog sends no callback.
            RxUtils.rxClick(dialog.findViewById(R.id.tv_close)) {
                dialog.dismiss()
            }
            return dialog
        } catch (e: Exception) {
        }
        return null
    }


}
