/*
 * Runnable that downloads the bean's fileNameUrl to a preview file under the app files directory
 * and stores that path in the default MMKV store.
 */
package com.almelia.news

import com.tencent.mmkv.MMKV
import com.almelia.news.model.MagPdfBean
import java.io.File

// 下载pdf预览
internal class PdfPreviewCacheTaskTwo(
    private val activity: PdfDetailsActivity,
    private val bean: MagPdfBean?,
    private val id: Int?
) : Runnable {
    public override fun run() {
        activity.downloadFile(
            bean?.magPdf?.fileNameUrl, File(
                activity.filesDir,
                "PDF" + id + "Preview"
            )
        )
        // This is written after downloadFile returns. Id 12 gives both the key and the file name
        // "PDF12Preview".
        MMKV.defaultMMKV().putString(
            "PDF" + id + "Preview",
            File(activity.filesDir, "PDF" + id + "Preview").path
        )
    }
}
