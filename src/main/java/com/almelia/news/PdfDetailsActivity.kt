/*
 * Shows a magazine issue as a PDF. It asks the server for the issue's PDF details, then downloads
 * the preview or full file into filesDir, or reuses a cached copy. The file is opened twice:
 * through PdfiumCore for the page count and thumbnails, and in pdf_view for reading. Cached paths,
 * the derived password, the preview flag and the last page are kept in MMKV under keys built from
 * the magazine id, so checkPdf can reopen a file without a request when the network type is 0.
 * Page changes drive the thumbnail strip, the title bar and read reports. Much of this state sits
 * in the companion object, which ThumbAdapter and setTitle read directly.
 */
package com.almelia.news

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.pdfviewer.util.FitPolicy
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.MagPdfBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.android.synthetic.main.activity_pdf_details.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen lifecycle: setActivityContentView starts checkPdf, downloadFinish builds the viewer, and
 * onDestroy closes the Pdfium document and stores the page. Clicks come through
 * RxUtils.OnClickInterf into onViewClick.
 */
@Suppress("DEPRECATION", "UNREACHABLE_CODE", "UNSAFE_CALL_ON_PARTIALLY_DEFINED_RESOURCE")
class PdfDetailsActivity : BaseActivity(), RxUtils.OnClickInterf {
    val TAG = "PdfDetailsActivity"

    var mMagData: All_mag_page.MagListBean? = null
    /**
     * Stays -1 until the server answers. showMagisFavorite treats every value other than 1 as not
     * collected.
     */
    var isFavorite: Int = -1               //1是已收藏

    /**
     * Empty for preview files. For full files it holds the double-MD5 value built in checkPdf, or
     * the copy cached under "PDF{id}PSD" when no request is made.
     */
    private var pdfPassword: String = ""

    /**
     * 1 selects the preview file and keys ("PDF{id}Preview"); any other value selects the full
     * file ("PDF{id}"). downloadFinish reads it to pick the file to open.
     */
    private var isPreview: Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus()
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    /**
     * Exceptions from closing are swallowed, so the page is still saved even if Pdfium fails to
     * close.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        try {
            closePdfDocument()
        } catch (e: Exception) {

        }
        // The page saved here is read back as viewPageCurrentItem on the next open of the same
        // magazine, where it becomes defaultPage.
        val page = if (countPrtPage == 1f) {//单页
            pdf_view.currentPage
        } else {
            pdf_view.currentPage
        }
        MMKV.defaultMMKV().putInt("${mMagData?.id}" + "pagenum", page)
    }

    /**
     * The closed flag is set under the same lock the thumbnail loop holds while rendering. The
     * loop then sees closed before its next page and never renders from a closed document.
     */
    private fun closePdfDocument() {
        val document = pdfDocument ?: return
        synchronized(document) {
            (pdf_thumb?.adapter as? ThumbAdapter)?.closed = true
            pdfiumCore?.closeDocument(document)
        }
        // Clearing the field makes later calls return at once, for example when the refresh event
        // has already closed the document and onDestroy calls again.
        pdfDocument = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // Only this tag is handled. It tears down the open document, hides the viewer and
            // strip, shows the progress view, clears the title and reruns checkPdf for the same
            // magazine.
            if (data?.tag != null && data?.tag == 100032) {
                closePdfDocument()
                im_thumb.isSelected = false
                pdf_thumb.visibility = View.INVISIBLE
                progress.visibility = View.VISIBLE
                pdf_view.visibility = View.INVISIBLE
                top_bar?.findViewById<TextView>(R.id.article_title)?.text = ""
                top_bar?.findViewById<TextView>(R.id.article_title_arrow)?.visibility = View.GONE
                checkPdf(mMagData?.id)
                return
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The window gets FLAG_SECURE, so Android keeps its content out of screenshots and non-secure
     * displays. countPrtPage becomes 2 in landscape, which later switches the viewer to
     * double-page fit and changes how pages are reported.
     */
    override fun setActivityContentView() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // The extra may be missing, leaving mMagData null. Later code uses mMagData!! in several
        // places.
        mMagData = intent.getSerializableExtra("data") as All_mag_page.MagListBean?
        setContentView(R.layout.activity_pdf_details)
        countPrtPage =
            if (mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2f else 1f
        // Restores the page stored by onDestroy under "{id}pagenum". It defaults to 0 for a
        // magazine never opened.
        viewPageCurrentItem = MMKV.defaultMMKV().getInt("${mMagData?.id}" + "pagenum", 0)
        pdfImage = findViewById(R.id.pdfimage)
        // The title views go into static fields so the companion's setTitle, called from the tap
        // handler, can update them. The !! requires top_bar to contain both views.
        PdfDetailsActivity.article_title = top_bar?.findViewById<TextView>(R.id.article_title)!!
        PdfDetailsActivity.article_title_arrow = top_bar?.findViewById<TextView>(R.id.article_title_arrow)!!
        RxUtils.rxClick(top_bar?.findViewById<TextView>(R.id.article_title), this)
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(tv_favorite, this)
        RxUtils.rxClick(im_thumb, this)
        checkPdf(mMagData?.id)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }

            R.id.tv_favorite -> {
                // Returns without any request when UserUtil.isLogin reports no login.
                if (!UserUtil.isLogin(true, this)) return
                //收藏
                if (isFavorite == 1) {//取消收藏
                    setBookshelf(false)
                } else {//收藏
                    setBookshelf(true)
                }
            }

            R.id.article_title -> {//
                // articleId is 0 when the current page has no article area, so the title tap does
                // nothing then.
                if (articleId != 0)
                    ActUtil.startNewsDetailsByPDFAct(
                        this,
                        articleId,
                        mMagData?.id!!,
                        1,
                        "KTX_FEATURED"
                    )
            }
            R.id.im_thumb -> {
                // Showing the strip scrolls it so the current page sits centred and marks that
                // page as selected. The adapter is only redrawn when the selection actually moved.
                if (im_thumb.isSelected) {
                    im_thumb.isSelected = false
                    pdf_thumb.visibility = View.GONE
                } else {
                    im_thumb.isSelected = true
                    pdf_thumb.visibility = View.VISIBLE
                    val currentPage = pdf_view.currentPage
                    scroller = MyLinearSmoothScroller(pdf_thumb.context)
                    scroller.setTargetPosition(currentPage)
                    pdf_thumb.layoutManager!!.startSmoothScroll(scroller)
                    val adapter = pdf_thumb.adapter as ThumbAdapter
                    if (adapter.selectedPosition != currentPage) {
                        adapter.selectedPosition = currentPage
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    override fun isNeedStatistical(): Boolean {
        return true;
    }

    override fun isNeedUpdataToNet(): Boolean {
        return true
    }

    /**
     * The add and remove calls send the same params (targetValue and ids are both the magazine
     * id). Only a successful response changes isFavorite; a failure only removes the loading view.
     */
    private fun setBookshelf(isAdd: Boolean) {
        MobclickAgentUtils.mobclick_magdetail_addbookshelf(
            this,
            mMagData?.title.toString() + if (isAdd) "(加入)" else "(移出)"
        )
        // Any loading view already present is removed before a new one is added, so repeated taps
        // do not stack loaders.
        removeLoadingView(true)
        addLoadingView()
        val params = RequestParams()
        params.put("targetValue", mMagData!!.id)
        params.put("isPdf", 1)
        params.put("ids", mMagData!!.id)
        var handler = object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                removeLoadingView(true)
                isFavorite = if (isAdd) 1 else 0
                showMagisFavorite()
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                removeLoadingView(true)
            }
        }
        // Adding posts at once. Removing first asks for confirmation; a cancel (any result other
        // than 1) only drops the loading view.
        if (isAdd) {//加入书架
            HttpUtil.post(API.API_POST_add_bookshelf, params, handler, this)
        } else {//移除书架
            KTDialogUtils.confirmcancelDialog(
                this,
                "确定要移出书架吗?",
                "取消",
                "移出书架"
            ) {
                if (it == 1) {
                    HttpUtil.delete(API.API_DEL_remove_bookshelf, params, handler, this)
                } else {
                    removeLoadingView(true)
                }
            }
        }
    }

    /**
     * Flow: with network type 0, it opens a cached file if its MMKV path key is non-empty,
     * otherwise it shows a toast. With any other type, it fetches the PDF details, stores the
     * preview flag and password, and either opens the cached file or downloads it. Each download
     * coroutine writes the path key only after downloadFile returns normally, so a thrown error
     * leaves the key empty.
     */
    private fun checkPdf(id: Int?) {
        if (GlobleData.gettCurrentNetWorkType() == 0) {
            // The preview flag is cached per user and magazine, because no response arrives on
            // this path. The default of 1 falls back to the preview keys.
            isPreview =
                MMKV.defaultMMKV().getInt("UserID" + UserUtil.getUserId() + "PDF" + id, 1)
            if (isPreview == 1) {
                if (MMKV.defaultMMKV().getString("PDF${id}Preview", "") == "") {
                    ToastUtil.showToast("未下载PDF文件，不能离线浏览")
                } else {
                    downloadFinish()
                }
            } else {

                if (MMKV.defaultMMKV().getString("PDF${id}", "") == "") {
                    ToastUtil.showToast("未下载PDF文件，不能离线浏览")
                } else {
                    pdfPassword = MMKV.defaultMMKV().getString("PDF${id}PSD", "").toString()
                    downloadFinish()
                }
            }
            return
        }

        val params = RequestParams()
        params.put("magId", id)
        HttpUtil.get(
            API.API_GET_mag_pdf_get_mag_pdf,
            params,
            object : CustomerJsonHttpResponseHandler<MagPdfBean>() {
                // A body that fails to parse becomes an empty MagPdfBean. Its null magPdf then
                // hits the isPreview null check in onSuccess and shows the failure toast.
                override fun parseResponse(response: String?, success: Boolean): MagPdfBean {
                    return try {
                        JSonHelper.DeserializeJsonToObject(
                            MagPdfBean::class.java,
                            response
                        )
                    } catch (e: Exception) {
                        MagPdfBean()
                    }
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    rawJsonResponse: String?,
                    response: MagPdfBean?
                ) {
                    if (response?.magPdf?.isPreview == null) {
                        ToastUtil.showToast("网络请求失败，请重试")
                        return
                    }
                    // Stored in the companion so page-change and tap handlers can look up article
                    // areas by page index.
                    data = response
                    isPreview =
                        response?.magPdf?.isPreview!!
                    MMKV.defaultMMKV()
                        .putInt("UserID" + UserUtil.getUserId() + "PDF" + id, isPreview)
                    if (response?.magPdf?.isPreview == 1) {
                        Log.d(TAG, "onSuccess: 预览")
                        isFavorite = response?.magPdf?.isFavorite!!
                        //获取pdf文件
                        if (MMKV.defaultMMKV().getString("PDF${id}Preview", "") == "") {
                            // Only network type 2 asks first, with the file size formatted by
                            // getPrintSize. Cancelling closes the screen; every other type
                            // downloads straight away.
                            if (GlobleData.gettCurrentNetWorkType() == 2) {
                                KTDialogUtils.confirmcancelDialog(
                                    this@PdfDetailsActivity,
                                    "是否下载PDF文件，文件大小${getPrintSize(response?.magPdf?.fileSize!!)}",
                                    "取消",
                                    "下载",
                                ) {
                                    if (it == 1) {
                                        // Event 1 is reported when a download starts;
                                        // downloadFinish reports event 2 once the file is opened.
                                        updatePDFEvent(1)
                                        CoroutineScope(Dispatchers.Default + downloadExceptionHandler).launch {
                                            val saveFile = File(filesDir, "PDF${id}Preview")
                                            downloadFile(response?.magPdf?.pdfUrl, saveFile)
                                            MMKV.defaultMMKV().putString("PDF${id}Preview", saveFile.path)
                                        }
                                    } else {
                                        finish()
                                    }
                                }
                            } else {
                                updatePDFEvent(1)
                                CoroutineScope(Dispatchers.Default + downloadExceptionHandler).launch {
                                    val saveFile = File(filesDir, "PDF${id}Preview")
                                    downloadFile(response?.magPdf?.pdfUrl, saveFile)
                                    MMKV.defaultMMKV().putString("PDF${id}Preview", saveFile.path)
                                }
                            }
                        } else {
                            downloadFinish()
                        }
                    } else {
                        isFavorite = response?.magPdf?.isFavorite!!
                        // The password is the MD5 of the salted server pwd, salted again with the
                        // same string and hashed once more. It is cached so a later open with
                        // network type 0 can pass it to Pdfium.
                        pdfPassword = md5(md5("StringBuffer" + response?.magPdf?.pwd) + "StringBuffer")
                        MMKV.defaultMMKV().putString("PDF${id}PSD", pdfPassword)
                        //获取pdf文件
                        if (MMKV.defaultMMKV().getString("PDF${id}", "") == "") {
                            if (GlobleData.gettCurrentNetWorkType() == 2) {
                                KTDialogUtils.confirmcancelDialog(
                                    this@PdfDetailsActivity,
                                    "是否下载PDF文件，文件大小${getPrintSize(response?.magPdf?.fileSize!!)}",
                                    "取消",
                                    "下载",
                                ) {
                                    if (it == 1) {
                                        updatePDFEvent(1)
                                        CoroutineScope(Dispatchers.Default + downloadExceptionHandler).launch {
                                            val saveFile = File(filesDir, "PDF${id}")
                                            downloadFile(response?.magPdf?.pdfUrl, saveFile)
                                            MMKV.defaultMMKV().putString("PDF${id}", saveFile.path)
                                        }
                                    } else {
                                        finish()
                                    }
                                }
                            } else {
                                updatePDFEvent(1)
                                CoroutineScope(Dispatchers.Default + downloadExceptionHandler).launch {
                                    val saveFile = File(filesDir, "PDF${id}")
                                    downloadFile(response?.magPdf?.pdfUrl, saveFile)
                                    MMKV.defaultMMKV().putString("PDF${id}", saveFile.path)
                                }
                            }
                        } else {
                            downloadFinish()
                        }
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    throwable: Throwable?,
                    rawJsonData: String?,
                    errorResponse: MagPdfBean?
                ) {
                    ToastUtil.showToast("网络请求失败，请重试")
                }
            },
            this
        )
    }

    lateinit var scroller: MyLinearSmoothScroller
    /**
     * Catches anything thrown in the download coroutines, including a failed fallback connection.
     * It logs the error and shows the failure toast on the UI thread; the progress view stays as
     * it was.
     */
    private val downloadExceptionHandler = CoroutineExceptionHandler { _, e ->
        Log.e(TAG, "downloadFile: ", e)
        runOnUiThread { ToastUtil.showToast("网络请求失败，请重试") }
    }
    /**
     * The last percentage shown. time_recorder_start is the time of that update and is used to
     * throttle updates to about one per 50 ms.
     */
    var floatPercent: Int = 0
    private var time_recorder_start: Long = 0
    private var pdfiumCore: PdfiumCore? = null
    private var pdfDocument: PdfDocument? = null
    /**
     * Page passed to the viewer as defaultPage when the document loads.
     */
    private var viewPageCurrentItem: Int = 0
    private var buyDialog: Dialog? = null
    /**
     * Arms the buy dialog: the first scroll callback at offset 1.0 sets it, and a second one while
     * armed shows the dialog.
     */
    private var mIsShowBuy = false
    private var mIsScrolled = false
    /**
     * Page from the previous onPageChange. In two-page mode it tells forward moves from backward
     * ones.
     */
    private var lastViewpage = 0


    fun showMagisFavorite() {

        if (tv_favorite.visibility != View.VISIBLE) tv_favorite.visibility = View.VISIBLE
        if (isFavorite == 1)
            tv_favorite.isSelected = true
        else
            tv_favorite.isSelected = false
    }

    /**
     * Runs on a background coroutine. Any existing file is deleted first, so the transfer always
     * starts from byte 0 and the file is opened in overwrite mode. On success it calls
     * downloadFinish itself, before the caller stores the path key.
     */
    @Throws(Exception::class)
    fun downloadFile(strUrl: String?, saveFile: File) {
        if (saveFile.exists()) {
            saveFile.delete()
        }
        val sUrl = URL(strUrl)
        var conn = sUrl.openConnection() as HttpURLConnection
        conn.setRequestProperty("Accept-Encoding", "identity")
        conn.setRequestProperty("User-Agent", "android")
        var finished = 0L
        if (saveFile.exists()) {
            finished = saveFile.length()
        }
        if (finished > 0) {
            conn.setRequestProperty("RANGE", "bytes=" + finished + "-")
        }
        var inputStream: BufferedInputStream? = null
        // Up to three attempts to open the stream on the first connection. A null result means
        // every attempt threw IOException.
        powerRetryGetInputStream(conn).also { inputStream = it }
        // 重试都失败时改用新的连接从头下载
        if (inputStream == null) {
            conn.disconnect()
            conn = sUrl.openConnection() as HttpURLConnection
            finished = 0
            inputStream = BufferedInputStream(conn.inputStream)
        }
        //根据响应获取文件大小
        val fileSize = conn.contentLength

        // A zero Content-Length returns without writing or opening anything. An unknown length
        // (-1) still downloads, but skips all progress updates.
        if (fileSize == 0) {
            inputStream?.close()
            conn.disconnect()
            return
        }
        // The expected total size. With finished 0 and fileSize 2,000,000, progress after 500,000
        // bytes is 500000*100/2000000 = 25%.
        val contentLength = finished + fileSize
        val fos = FileOutputStream(saveFile, finished > 0)
        val bos = BufferedOutputStream(fos)
        var c: Int
        var timePassed = 0L
        val buffer = ByteArray(10 * 1024)
        try {
            while (inputStream!!.read(buffer).also { c = it } != -1) {
                bos.write(buffer, 0, c)
                bos.flush()
                finished += c
                // Updates happen when more than 50 ms have passed since the last one, or on the
                // final chunk. Because time_recorder_start starts at 0, the second chunk always
                // triggers an update.
                if (fileSize > 0 && (timePassed > 50 || finished == contentLength)) {
                    floatPercent = (finished * 100f / contentLength).toInt()
                    runOnUiThread {
                        progress.progress = floatPercent
                        progress_text.text = "$floatPercent%"
                    }
                    time_recorder_start = System.currentTimeMillis()
                }
                timePassed = System.currentTimeMillis() - time_recorder_start
            }
            bos.flush()
            bos.close()
            fos.close()
            inputStream!!.close()
            conn.disconnect()
            // Reached only after the loop ends and the streams close. The finally block closes
            // them again and disconnects once more.
            downloadFinish()
        } finally {
            inputStream?.close()
            conn.disconnect()
            bos.close()
            fos.close()
        }
    }

    // 最多尝试reconnectionTimes次获取输入流
    private fun powerRetryGetInputStream(conn: HttpURLConnection): BufferedInputStream? {
        // The same connection's inputStream is requested each time. The first call that does not
        // throw ends the loop.
        var result: BufferedInputStream? = null
        val reconnectionTimes = 3
        for (i in 0 until reconnectionTimes) {
            try {
                result = BufferedInputStream(conn.inputStream)
                // 如果能执行下来，说明结果有效，直接跳出循环
                break
            } catch (e: IOException) {
            }
        }
        return result
    }

    /**
     * Runs on the UI thread because downloadFile calls it from a background coroutine. The same
     * file is opened once by PdfiumCore, for page count and thumbnails, and once by pdf_view for
     * display.
     */
    private fun downloadFinish() {
        runOnUiThread {
            updatePDFEvent(2)
            progress.visibility = View.GONE
            val viewpage =
                if (isPreview == 1) {
                    File(filesDir, "PDF${mMagData?.id}Preview")
                } else {
                    File(filesDir, "PDF${mMagData?.id}")
                }
            Log.e(TAG, "downloadFinish: ${viewpage.path} , ${viewpage.exists()}")
            val parcelFileDescriptor =
                ParcelFileDescriptor.open(viewpage, ParcelFileDescriptor.MODE_READ_ONLY)

            pdfiumCore = PdfiumCore(this);
            // A failed open, such as a wrong password or a damaged file, clears both cached path
            // keys so the next visit downloads again, then closes the screen.
            try {
                pdfDocument = pdfiumCore!!.newDocument(parcelFileDescriptor, pdfPassword)
            } catch (e: Exception) {
                ToastUtil.showToast(e.message)
                parcelFileDescriptor.close()

                MMKV.defaultMMKV().putString("PDF${mMagData?.id}", "")
                MMKV.defaultMMKV().putString("PDF${mMagData?.id}Preview", "")
                finish()
                return@runOnUiThread
            }

            // PDFPageCount is static and must be set before ThumbAdapter is built; its init loop
            // and getItemCount both read it.
            PDFPageCount = pdfiumCore!!.getPageCount(pdfDocument)
            // Opens pages 0 through the last page in Pdfium, so renderPageBitmap in the thumbnail
            // loop can draw any of them.
            pdfiumCore!!.openPage(pdfDocument, 0, PDFPageCount - 1);

            val configurator = pdf_view.fromFile(viewpage)
                .password(pdfPassword)
                .swipeHorizontal(true)
                .pageSnap(true)
                .pageFling(true)
                .autoSpacing(true)
                .defaultPage(viewPageCurrentItem)
                .onPageChange { page, pageCount ->
                    scroller = MyLinearSmoothScroller(pdf_thumb!!.context)
                    // Each page change centres the strip on that page and moves the highlight,
                    // even while the strip is hidden.
                    scroller.setTargetPosition(page)
                    pdf_thumb!!.layoutManager!!.startSmoothScroll(scroller)
                    val adapter = pdf_thumb!!.adapter as ThumbAdapter
                    if (adapter.selectedPosition != page) {
                        adapter.selectedPosition = page
                        adapter.notifyDataSetChanged()
                    }

                    if (GlobleData.gettCurrentNetWorkType() == 0) return@onPageChange
                    // Reporting is skipped with network type 0. In single-page mode page 3 is
                    // reported as pageNo 4; in two-page mode it is reported as 3*2+1, sent as 8
                    // after updataPDFRead adds one.
                    if (countPrtPage == 1f) {//单页
                        updataPDFRead(page)
                    } else {//2页
                        //上报第一页和第二页的
                        updataPDFRead(page*2 + 1)
                    }
                    if (data?.magPdf?.pdfPageList!!.size > 0) {
                        val pdfPageAreaListDTO =
                            if (countPrtPage == 1f) {//单页
                                data?.magPdf?.pdfPageList!![page]
                            } else {//2页
                                // In two-page mode, moving forward or staying put reads the
                                // article list at page; moving back reads page+1. The title comes
                                // from the first area of that entry.
                                if(page>=lastViewpage){
                                    data?.magPdf?.pdfPageList!![page]
                                }else{
                                    data?.magPdf?.pdfPageList!![page+1]
                                }
                             }
                        if(pdfPageAreaListDTO!!.pdfPageAreaList!!.size>0) {
                            val dataPdfPageAreaListDTO =
                                pdfPageAreaListDTO?.pdfPageAreaList!![0]
                            top_bar?.findViewById<TextView>(R.id.article_title)?.text =
                                dataPdfPageAreaListDTO?.articleTitle.toString()
                            top_bar?.findViewById<TextView>(R.id.article_title_arrow)?.visibility =
                                View.VISIBLE
                            articleId = dataPdfPageAreaListDTO?.articleId!!
                            // The "PDF_Gui_3" flag is cleared on first use, so this guide screen
                            // opens only once, on the first page that has an article.
                            if (MMKV.defaultMMKV().getBoolean("PDF_Gui_3", true)) {
                                MMKV.defaultMMKV().putBoolean("PDF_Gui_3", false)
                                startActivity(
                                    Intent(
                                        this,
                                        GuiActivity2::class.java
                                    ).putExtra("gui", 5)
                                )
                            }
                        }else{
                            top_bar?.findViewById<TextView>(R.id.article_title)?.text =
                               ""
                            top_bar?.findViewById<TextView>(R.id.article_title_arrow)?.visibility =
                                View.GONE
                            articleId = 0
                        }
                    } else {
                        top_bar?.findViewById<TextView>(R.id.article_title)?.text =
                            ""
                        top_bar?.findViewById<TextView>(R.id.article_title_arrow)?.visibility =
                            View.GONE
                        articleId = 0
                    }
                   // Must be stored after the lookup above, which compares the new page with the
                   // previous one.
                   lastViewpage = page
                }
                .onTap {
                    val x = it.x
                    val y = it.y
                    val tapPage = pdf_view.getPageAtOffset(
                        x + -if (pdf_view.isSwipeVertical) pdf_view.currentYOffset else pdf_view.currentXOffset,
                        pdf_view.zoom
                    )
                    Log.e(
                        TAG,
                        "downloadFinish: $x , $y, $tapPage"
                    )
                    // The tap's x plus the scroll offset, taken as positive, gives a position
                    // along the document. For example, x 200 with currentXOffset -1500 looks up
                    // position 1700 at the current zoom. tapPage is computed the same way but only
                    // logged.
                    val pageAtOffset =
                        pdf_view.getPageAtOffset(
                            -(if (pdf_view.isSwipeVertical) pdf_view.currentYOffset else pdf_view.currentXOffset) + x,
                            pdf_view.zoom
                        )
                    // Returning false in every path tells the viewer the tap was not consumed.
                    // With network type 0 the title is left as it is.
                    if (GlobleData.gettCurrentNetWorkType() == 0) return@onTap false
                    if (data?.magPdf?.pdfPageList != null && data?.magPdf?.pdfPageList!!.size > 0) {
                        val pdfPageAreaListDTO =
                            data?.magPdf?.pdfPageList!![pageAtOffset]
                        if (pdfPageAreaListDTO?.pdfPageAreaList != null && pdfPageAreaListDTO?.pdfPageAreaList!!.size > 0) {
                            Companion.setTitle(pdfPageAreaListDTO?.pdfPageAreaList!![0]!!)
                        }
                    }
                    return@onTap false
                }

            // Landscape uses double-page fit to match countPrtPage 2, which the page-change and
            // reporting logic assume.
            if (countPrtPage == 2f)
                configurator.pageFitPolicy(FitPolicy.DOUBLEPAGE)

            if (isPreview == 1) {
                Log.e(TAG, "downloadFinish: isPreview")
                // Only preview files get the scroll listener. Any offset other than exactly 1.0
                // disarms mIsShowBuy, so the dialog needs two callbacks in a row at 1.0.
                configurator.onPageScroll { i, fl ->
                    Log.e(TAG, "downloadFinish: $i, $fl")
                    if (fl != 1.0f) {
                        mIsShowBuy = false
                    } else if (fl == 1.0f && !mIsShowBuy) {
                        mIsShowBuy = true
                    } else if (fl == 1.0f && mIsShowBuy) {
                        // No buy dialog is shown with network type 0, and none is shown while the
                        // viewer is zooming or the dialog is already open.
                        if (GlobleData.gettCurrentNetWorkType() == 0) return@onPageScroll
                        // The dialog is created once and reused. Its size, layout and click
                        // handlers are set again each time it is shown.
                        if (buyDialog == null)
                            buyDialog = Dialog(this, R.style.DeleteDialogStyle)
                        if (!buyDialog!!.isShowing && !pdf_view.isZooming) {

                            buyDialog!!.setCanceledOnTouchOutside(true)
                            buyDialog!!.show()
                            buyDialog!!.setOnDismissListener {// 设置dialog退出事件
                            }
                            val window: Window = buyDialog!!.window!!
                            val lp = window.getAttributes()
                            lp.width = ViewUtils.dip2px(this, 275f)
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            lp.gravity = Gravity.CENTER
                            window.setAttributes(lp)
                            window.setContentView(R.layout.dialog_preview_pdf)
                            // view1 opens the buy-magazine screen and view3 opens the subscription
                            // home. Both also close this screen; view4 only dismisses the dialog.
                            RxUtils.rxClick(window.findViewById(R.id.view1)) {
                                ActUtil.startBuyMagzineAct(this, mMagData, "MAG_PDF", null)
                                buyDialog!!.dismiss()
                                finish()
                            }
                            RxUtils.rxClick(window.findViewById(R.id.view3)) {
                                ActUtil.startSubscriptionHomeAct(this)
                                buyDialog!!.dismiss()
                                finish()
                            }
                            RxUtils.rxClick(window.findViewById(R.id.view4)) {
                                buyDialog!!.dismiss()
                            }
                        }

                    }
                }
            }
            configurator.load()
            im_thumb.visibility = View.VISIBLE
            pdf_view.visibility = View.VISIBLE
            showMagisFavorite()
            // A new horizontal layout manager and adapter replace any previous ones, as happens
            // after the refresh event.
            pdf_thumb.layoutManager = LinearLayoutManager(this@PdfDetailsActivity)
            (pdf_thumb.layoutManager as LinearLayoutManager).orientation =
                LinearLayoutManager.HORIZONTAL
            // The adapter begins rendering thumbnails in its init block, so pdfDocument and
            // PDFPageCount must already be set here.
            val adapter = ThumbAdapter(pdfiumCore!!, pdfDocument!!)
            pdf_thumb.adapter = adapter
            adapter.setOnItemClickListener(object : ThumbAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    pdf_view.jumpTo(position);
                }
            })
        }
        // The "PDF_Gui_2" flag is cleared on first use, so this guide opens only once. It runs
        // right away, not inside the runOnUiThread block.
        if (MMKV.defaultMMKV().getBoolean("PDF_Gui_2", true)) {
            MMKV.defaultMMKV().putBoolean("PDF_Gui_2", false)
            startActivity(
                Intent(
                    this,
                    GuiActivity2::class.java
                ).putExtra("gui", 3)
            )
        }
    }

    /**
     * Thumbnail strip. A background loop renders each page into a small bitmap and adds it to
     * thumbSet; binding looks up the page's bitmap there and marks selectedPosition. The item
     * count is PDFPageCount from the companion.
     */
    class ThumbAdapter(val pdfiumCore: PdfiumCore, val pdfDocument: PdfDocument) :
        RecyclerView.Adapter<ThumbAdapter.ThumbAdapterHolder>() {
        var selectedPosition: Int = 0
        /**
         * Every thumbnail uses page 0's size, whatever the size of the other pages.
         */
        var pageSize = pdfiumCore.getPageSize(pdfDocument, 0)
        private var listener: OnItemClickListener? = null
        /**
         * Only added to on the main thread, inside withContext(Dispatchers.Main), and read on the
         * main thread while binding.
         */
        var thumbSet = mutableSetOf<Thumb>()
        /**
         * Set by closePdfDocument under the document lock. The render loop checks it under the
         * same lock before each page.
         */
        @Volatile
        var closed = false

        /**
         * Equality compares only id, so bindBitmap can find a page's entry with a probe Thumb that
         * has no bitmap.
         */
        inner class Thumb(var id: Int, var thumb: Bitmap?){
            override fun equals(other: Any?): Boolean {
                return id==(other as Thumb).id
            }
        }

        /**
         * Pages render in order. A null result means the document was closed, and it ends the
         * coroutine at once; each finished page triggers a full redraw on the main thread.
         */
        init {
            CoroutineScope(Dispatchers.IO).launch {
                if (PDFPageCount > 0) {
                    for (i in 0 until PDFPageCount) {
                        Log.e("TAG", "onCreateViewHolder: $i")
                        val renderPage = synchronized(pdfDocument) {
                            if (closed) null else renderPage(pdfiumCore, pdfDocument, i)
                        } ?: return@launch
                        val thumb = Thumb(i, renderPage)
                        withContext(Dispatchers.Main) {
                            thumbSet.add(thumb)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbAdapterHolder {
            return ThumbAdapterHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pdf_thumb, parent, false)
            )
        }

        /**
         * Linear search through thumbSet. If the page is not rendered yet, the ImageView is left
         * unchanged.
         */
        fun bindBitmap(imageView: ImageView, position: Int) {
            val thumb = Thumb(position, null)

            for (item in thumbSet) {
                if (item == thumb) {
                    imageView.setImageBitmap(item.thumb)
                    break
                }
            }
        }

        /**
         * Position numbers are shown 0-based. The selected position gets the checked backgrounds;
         * the others get the unchecked number background and no image background.
         */
        override fun onBindViewHolder(holder: ThumbAdapterHolder, position: Int) {
            bindBitmap(holder.itemView.findViewById(R.id.thumbImage),position)

            holder.itemView.findViewById<TextView>(R.id.thumb_num).text = "$position"
            if (this.selectedPosition == position) {
                holder.itemView.findViewById<TextView>(R.id.thumb_num).background =
                    holder.itemView.context?.getDrawable(R.drawable.thumb_num_check)
                holder.itemView.findViewById<ImageView>(R.id.thumbImage).background =
                    holder.itemView.context?.getDrawable(R.drawable.thumb_image_check)
            } else {
                holder.itemView.findViewById<TextView>(R.id.thumb_num).background =
                    holder.itemView.context?.getDrawable(R.drawable.thumb_num_uncheck)
                holder.itemView.findViewById<ImageView>(R.id.thumbImage).background = null
            }
            // The listener passes the adapter position to pdf_view.jumpTo.
            holder.itemView.setOnClickListener { listener?.onItemClick(position) }
        }

        /**
         * Reads the static page count, so the strip shows every page before its thumbnail exists.
         */
        override fun getItemCount(): Int {
            return PDFPageCount
        }

        class ThumbAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        interface OnItemClickListener {
            fun onItemClick(position: Int)
        }

        fun setOnItemClickListener(listener: OnItemClickListener) {
            this.listener = listener
        }

        /**
         * Draws the page at a tenth of page 0's size, then crops a 12-pixel margin from each side.
         * For a 600x800 size the page is drawn at 60x80, shifted by -12,-12, into a 36x56 bitmap.
         */
        fun renderPage(pdfiumCore: PdfiumCore, pdfDocument: PdfDocument, position: Int): Bitmap {
            val width = pageSize.width / 10 - 24
            val height = pageSize.height / 10 - 24
            val pageMargin = 12
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            pdfiumCore.renderPageBitmap(
                pdfDocument,
                bitmap,
                position,
                -pageMargin,
                -pageMargin,
                pageSize.width / 10,
                pageSize.height / 10
            )

            return bitmap
        }
    }

    /**
     * Smooth scroller that centres the target item in the list instead of stopping at an edge.
     */
    class MyLinearSmoothScroller constructor(context: Context) :
        LinearSmoothScroller(context) {
        /**
         * Replaces the default target handling with a move of distanceToCenter. It decelerates
         * over the time the base class calculates, and no move is queued when that time is 0.
         */
        override fun onTargetFound(
            targetView: View,
            state: RecyclerView.State,
            action: Action
        ) {
            val layoutManager = getLayoutManager()
            val orientationHelper: OrientationHelper = this.getOrientationHelper(layoutManager!!)!!
            // A positive result scrolls forward and a negative one scrolls back. A child starting
            // at 300 and 100 wide has centre 350; in a 1000-wide list with no padding the
            // container centre is 500, giving -150.
            val distance = distanceToCenter(layoutManager, targetView, orientationHelper)
            val timeForDeceleration = calculateTimeForDeceleration(distance)
            if (timeForDeceleration > 0) {
                if (layoutManager.canScrollVertically()) {
                    action.update(0, distance, timeForDeceleration, mDecelerateInterpolator)
                } else {
                    action.update(distance, 0, timeForDeceleration, mDecelerateInterpolator)
                }
            }
        }

        private fun distanceToCenter(
            layoutManager: RecyclerView.LayoutManager,
            targetView: View,
            helper: OrientationHelper
        ): Int {
            var childCenter =
                helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2
            var containerCenter: Int
            // With clipToPadding the centre of the area inside the padding is used. Otherwise it
            // is half of helper.end.
            if (layoutManager.clipToPadding) {
                containerCenter = helper.startAfterPadding + helper.totalSpace / 2
            } else {
                containerCenter = helper.end / 2
            }
            return childCenter - containerCenter
        }

        /**
         * Returns null for a layout manager that scrolls neither way. onTargetFound applies !! to
         * the result.
         */
        private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
            return if (layoutManager.canScrollVertically()) {
                OrientationHelper.createVerticalHelper(layoutManager)
            } else if (layoutManager.canScrollHorizontally()) {
                OrientationHelper.createHorizontalHelper(layoutManager)
            } else {
                null
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes. Empty input returns ""
     * without hashing, and so does a missing MD5 algorithm.
     */
    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        val md5: MessageDigest
        try {
            md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(string.toByteArray())
            var result = ""
            // Each byte becomes two hex digits. For example, -1 gives "ff" and 10 gives "a",
            // padded to "0a".
            for (b in bytes) {
                var temp = Integer.toHexString(b.toInt() and 0xff)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                result += temp
            }
            return result
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Integer division at each step. Example: 5,000,000 becomes 4882 KB; the remainder 786 and 4
     * MB give 786*100/1024 = 76, so the result is "4.76MB".
     */
    fun getPrintSize(size: Int): String {
        var size = size
        if (size < 1024) {
            return size.toString() + "B"
        } else {
            size = size / 1024
        }
        if (size < 1024) {
            return size.toString() + "KB"
        }
        // The decimal digits come from the KB left over after whole MB, scaled to hundredths and
        // padded to two digits.
        val remainder = size % 1024
        size = size / 1024
        if (size < 1024) {
            //以MB为单位时保留小数，
            //因此，把余数乘以100之后再取余
            return (size * 100 / 100).toString() + "." + (remainder * 100 / 1024 % 100).toString().padStart(2, '0') + "MB"
        } else {
            //否则如果要以GB为单位的，先除于1024再作同样的处理
            size = size * 100 / 1024
            // For 2,147,483,647 bytes: 2047 MB times 100 over 1024 gives 199, shown as "1.99GB".
            return (size / 100).toString() + "." + (size % 100).toString().padStart(2, '0') + "GB"
        }
    }


    //更新pdf 用户事件
    private fun updatePDFEvent(pdfUserEventType: Int) {
        // Fire-and-forget: the response is ignored either way. The type is 1 when a download
        // starts and 2 when downloadFinish opens the file.
        val params = RequestParams()
        params.put("magId", mMagData?.id)
        params.put("pdfUserEventType", pdfUserEventType)
        HttpUtil.post(
            API.API_GET_mag_pdf_user_pdf_event,
            params,
            object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                }
            },
            this
        )
    }

    //更新pdf 用户阅读详情
    private fun updataPDFRead(pageNo: Int) {
        val params = RequestParams()
        params.put("magId", mMagData?.id)
        // The page index is sent one-based; the caller has already doubled the index and added one
        // in two-page mode.
        params.put("pageNo", pageNo+1)
        HttpUtil.post(
            API.API_GET_mag_pdf_user_pdf_read,
            params,
            object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                }
            },
            this
        )
    }

    /**
     * Static state shared with ThumbAdapter and the tap handler. It outlives each instance until
     * replaced: data is set by each successful response, and the title views by each
     * setActivityContentView.
     */
    companion object {
        var data: MagPdfBean? = null
        private lateinit var article_title: TextView
        private lateinit var article_title_arrow: TextView
        private lateinit var pdfImage: ImageView
        /**
         * 1 in portrait and 2 in landscape, set from the orientation in setActivityContentView.
         */
        private var countPrtPage: Float = 1f    //屏幕单页2页
        private var articleId: Int = 0
        private var PDFPageCount: Int = 0
        /**
         * Called from the tap handler with the first article area of the tapped page. It sets the
         * title, shows the arrow and stores articleId for the title click; the !! requires the
         * area to have an articleId.
         */
        fun setTitle(data: MagPdfBean.MagPdfDTO.PdfPageListDTO.PdfPageAreaListDTO){
            article_title.text = data.articleTitle.toString()
            article_title_arrow.visibility = View.VISIBLE
            articleId = data.articleId!!
        }
    }

}
