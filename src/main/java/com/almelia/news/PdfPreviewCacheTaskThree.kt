/*
 * Runnable that downloads the bean's fileNameUrl into the app files directory and then records the
 * resulting path in the default MMKV store.
 */
package com.almelia.news

import com.tencent.mmkv.MMKV
import com.almelia.news.model.MagPdfBean
import java.io.File

// 下载pdf文件到文件目录
internal class PdfPreviewCacheTaskThree(
    private val activity: PdfDetailsActivity,
    private val bean: MagPdfBean?,
    private val id: Int?
) : Runnable {
    override fun run() {
        activity.downloadFile(bean?.magPdf?.fileNameUrl, File(activity.filesDir, "PDF" + id))
        // The key matches the file name: id 3 gives "PDF3", and a null id gives "PDFnull".
        MMKV.defaultMMKV()
            .putString("PDF" + id, File(activity.filesDir, "PDF" + id).path)
    }
}
