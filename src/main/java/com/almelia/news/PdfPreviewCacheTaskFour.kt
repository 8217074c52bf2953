/*
 * Runnable that downloads the file at the bean's fileNameUrl into the app files directory, then
 * saves that file's path in the default MMKV store.
 */
package com.almelia.news

import com.tencent.mmkv.MMKV
import com.almelia.news.model.MagPdfBean
import java.io.File

// 下载pdf文件到文件目录
internal class PdfPreviewCacheTaskFour(
    private val activity: PdfDetailsActivity,
    private val bean: MagPdfBean?,
    private val id: Int?
) : Runnable {
    override fun run() {
        activity.downloadFile(bean?.magPdf?.fileNameUrl, File(activity.filesDir, "PDF" + id))
        // The key and the file name are the same: id 7 gives "PDF7", and a null id gives
        // "PDFnull".
        MMKV.defaultMMKV()
            .putString("PDF" + id, File(activity.filesDir, "PDF" + id).path)
    }

}
