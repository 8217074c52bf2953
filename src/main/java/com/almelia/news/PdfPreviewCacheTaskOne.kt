/*
 * Runnable that downloads the bean's fileNameUrl into a preview file in the app files directory,
 * then records that file's path in the default MMKV store under the same name.
 */
package com.almelia.news

import com.tencent.mmkv.MMKV
import com.almelia.news.model.MagPdfBean
import java.io.File

// 下载pdf预览并记录文件路径
internal class PdfPreviewCacheTaskOne(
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
        // This runs only after downloadFile returns. Id 7 gives the key and file "PDF7Preview",
        // which stays apart from the "PDF7" entry.
        MMKV.defaultMMKV().putString(
            "PDF" + id + "Preview",
            File(activity.filesDir, "PDF" + id + "Preview").path
        )
    }
}
