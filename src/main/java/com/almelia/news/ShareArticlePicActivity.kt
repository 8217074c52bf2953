/*
 * Shows an article excerpt card built from the intent's ShareArticlePic: title, tidied body, cover
 * image, today's date and a QR code for the article and current user. It then captures the scroll
 * view as a bitmap, either to save it to the system album or to share it to WeChat, QQ or Weibo.
 * Clicks go through RxUtils.rxClick to onViewClick, which sends each share button to shareContent
 * with a numeric type code. shareContent captures and stores the image on the IO dispatcher, then
 * returns to the main dispatcher and calls shareOtherApp. The save and share paths share the
 * content field.
 */
package com.almelia.news

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import androidx.lifecycle.lifecycleScope
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.tauth.Tencent
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.ShareArticlePic
import com.almelia.news.sns.ShareContent
import com.almelia.news.sns.SinaLoginUtil
import com.almelia.news.sns.WeixinLoginUtil
import com.almelia.news.util.BitmapUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.QQShareManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShotViewUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.TwoCodeUtils
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareArticlePicActivity : BaseActivity(), RxUtils.OnClickInterf, ShotViewUtils {
    /**
     * The current capture. A successful share keeps it so later shares reuse the same file, and
     * the save path sets it back to null when done.
     */
    var content: ShareContent? = null

    var data: ShareArticlePic? = null
    /**
     * Mirrors the selected state of the img_save icon. shareContent resets it to false.
     */
    var isSave = false
    override fun setActivityContentView() {
        setContentView(R.layout.activity_sharearticlepic)
    }

    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {}


    override fun fitSystemWindow() {
    }

    override fun getViews() {
        val intent = getIntent()
        // Stays null when the intent has no DATA extra, and every later read goes through
        // null-safe calls.
        data = intent?.getSerializableExtra("DATA") as ShareArticlePic?
        findViewById<View>(R.id.view_dash_line)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val contentView = findViewById<SkinTextView>(R.id.tv_title)
        contentView?.text = data?.title
        val mContentView = findViewById<SkinTextView>(R.id.tv_content)
        // Turns a run of two or more line breaks, including whitespace-only lines, into one
        // paragraph break. For example "a\n\n\nb" becomes "a\r\n\nb", while a single "\n" is left
        // unchanged.
        mContentView?.text = data?.content?.replace("(\r?\n(\\s*\r?\n)+)".toRegex(), "\r\n\n")


        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        findViewById<SkinTextView>(R.id.tv_time)?.text = "摘录于 ${dateFormat.format(System.currentTimeMillis())}"
        val url = data?.coverUrl
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, findViewById<SkinImageView>(R.id.img_cover), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }

        // The QR target is the share endpoint followed by the article id and the current user id
        // as a query parameter.
        val imgUrl = API.API_SHARE_article_pic + data?.articleId + "&userId=" + GlobleData.user?.id
        // Builds the 400x400 QR bitmap off the main thread. If the result is null, the QR view
        // keeps whatever image it already had.
        lifecycleScope.launch(Dispatchers.IO) {
            // 生成图片
            val qrImage = TwoCodeUtils.createQRImage(mActivity, imgUrl, 400, 400)
            // 回到主线程
            withContext(Dispatchers.Main) {//设置IMG
                if (qrImage != null) {
                    val imgCode: SkinImageView = findViewById(R.id.img_qr)
                    imgCode.setImageBitmap(qrImage)
                }
            }
        }
        var save: SkinImageView? = findViewById(R.id.img_save)
        save?.isSelected = isSave

        // Asks for write-storage permission with request code 4, ahead of the save-to-album path.
        PermissionsUtils.writeStoragePermissions(this, 4)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the Tencent SDK only while a QQ share listener exists, so the QQ
        // share callback can fire.
        if (QQShareManager.getInstance(this).iUiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareManager.getInstance(this).iUiListener)
        }
    }

    override fun bindListener() {
        super.bindListener()
        val wxView = findViewById<View>(R.id.wx_view)
        RxUtils.rxClick(wxView, this)
        val wxcircleView = findViewById<View>(R.id.wxcircle_view)
        RxUtils.rxClick(wxcircleView, this)
        val wbView = findViewById<View>(R.id.wb_view)
        RxUtils.rxClick(wbView, this)
        val qqView = findViewById<View>(R.id.qq_view)
        RxUtils.rxClick(qqView, this)
        val saveView = findViewById<View>(R.id.save_view)
        RxUtils.rxClick(saveView, this)
        val closeView = findViewById<View>(R.id.close_view)
        RxUtils.rxClick(closeView, this)
    }

    /**
     * Returns whatever shotScrollViewWidthStatus produces for the scrollView. This may be null,
     * and both callers run it on the IO dispatcher.
     */
    private fun getCacheBit(): Bitmap? {
        var scrollView = findViewById<ScrollView>(R.id.scrollView)
        return shotScrollViewWidthStatus(scrollView)
    }

    override fun onViewClick(view: View?) {
        // Type codes passed on: 0 is WeChat chat, 1 is WeChat moments, 5 is QQ and 7 is Weibo.
        // shareOtherApp maps them to the share targets.
        when (view?.id) {

            R.id.wx_view -> {
                shareContent(0)
            }
            R.id.wxcircle_view -> {
                shareContent(1)
            }
            R.id.qq_view -> {
                shareContent(5)
            }
            R.id.wb_view -> {
                shareContent(7)
            }
            R.id.save_view -> {
                Log.d("test", "onViewClick: save_view")
                // Starts a fresh capture for saving instead of reusing a share capture.
                content = ShareContent()
                content?.shareContentType = 2
                removeLoadingView(true)
                addLoadingView()
                lifecycleScope.launch(Dispatchers.IO) {
                    // Any exception is swallowed here. A failure then shows up only as an empty
                    // imageUrl, which triggers the toast below.
                    try {
                        content?.bitmap = getCacheBit()
                        // The album file name is "书签" followed by a timestamp in yyyy-MM-dd
                        // HH-mm-ss form.
                        content?.imageUrl = BitmapUtils.SaveImageToSysAlbum(content?.bitmap, "书签" + SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(System.currentTimeMillis()), this@ShareArticlePicActivity, true, true)
                        Log.d("test", "SaveImageToSysAlbum: ${content?.imageUrl}")
                    } catch (e: Exception) {

                    }
                    withContext(Dispatchers.Main) {
                        removeLoadingView(false)
                        // The analytics call reports article id 0 when the id or data is null.
                        MobclickAgentUtils.mobclick_articledetails_sharepic_save(this@ShareArticlePicActivity, data?.title, if (data?.articleId == null) 0 else data!!.articleId)
                        if (TextUtils.isEmpty(content?.imageUrl)) {
                            ToastUtil.showToast("获取分享图片失败！")
                        }
                        // Cleared so the next share does not reuse the album path through the
                        // reuse check in shareContent, and captures its own internal file instead.
                        content = null
                    }
                }
            }
            R.id.close_view -> {
                finish()
            }
        }
    }

    fun shareContent(shareType: Int) {
        this.isSave = false
        MobclickAgentUtils.mobclick_articledetails_sharepic_shareType(shareType, this,  data?.title,   if (data?.articleId == null) 0 else data!!.articleId)
        // WeixinLoginUtil is created lazily and only for WeChat types, because shareOtherApp's
        // WeChat branch does nothing while it is null.
        if ((shareType == 0 || shareType == 1) && weixinLoginUtil == null) {
            weixinLoginUtil = WeixinLoginUtil(this)
        }
        // Reuses an earlier successful capture, so sharing to several apps in a row does not
        // capture the card again.
        if (content != null && !TextUtils.isEmpty(content?.imageUrl) && !isSave) {
            shareOtherApp(shareType)
            return
        }
        // Captures anew into the internal file ".shareapp.jpg". This object replaces content
        // before the coroutine fills it in.
        content = ShareContent()
        content?.shareContentType = 2
        removeLoadingView(true)
        addLoadingView()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                content?.bitmap = getCacheBit()
                content?.imageUrl = BitmapUtils.FileSaveToInside(this@ShareArticlePicActivity, ".shareapp.jpg", content?.bitmap)
            } catch (e: Exception) {
            }
            withContext(Dispatchers.Main) {
                removeLoadingView(false)
                if (isSave) {
                    MobclickAgentUtils.mobclick_articledetails_sharepic_save(this@ShareArticlePicActivity, data?.title, if (data?.articleId == null) 0 else data!!.articleId)


                }
                // Resets the save flag and the icon's selected state after every capture attempt,
                // whether it succeeded or not.
                isSave = false
                findViewById<SkinImageView>(R.id.img_save)?.isSelected = isSave
                // Shares only when a file path came back; otherwise it shows the failure toast.
                if (TextUtils.isEmpty(content?.imageUrl)) {
                    ToastUtil.showToast("获取分享图片失败！")
                } else {
                    shareOtherApp(shareType)
                }
            }
        }
    }

    /**
     * Created on the first WeChat share and kept for the activity's lifetime.
     */
    private var weixinLoginUtil: WeixinLoginUtil? = null

    /**
     * Sends the current content to the target for shareType. Codes other than 0, 1, 5 and 7 do
     * nothing, and every branch also requires content to be non-null.
     */
    fun shareOtherApp(shareType: Int) {
        when (shareType) {
            0, 1 -> {
                if (content != null && weixinLoginUtil != null) {
                    // The boolean picks moments (type 1) over chat (type 0).
                    weixinLoginUtil?.shareContent(content, shareType == 1)
                }
            }
            5 -> {
                if (content != null) {
                    QQShareManager.getInstance(this).shareByWebchat(content!!, shareType)
                }
            }

            7 -> {
                if (content != null) {
                    SinaLoginUtil.getInstance(this).shareContent(content, this)
                }
            }
            else -> {
            }
        }
    }
}
