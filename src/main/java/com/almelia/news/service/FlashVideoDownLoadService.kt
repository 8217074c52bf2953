/*
 * Downloads a video whose URL and file name come as intent extras into a cache folder, then copies
 * it to the video folder. onHandleIntent clears the old video, checks the extras, calls download,
 * and removes the cache only after a successful copy. download resumes a partial cached file with
 * an HTTP Range request, retries opening the stream, and writes chunks while updating
 * floatPercent.
 */
package com.almelia.news.service

import android.app.IntentService
import android.content.Intent
import com.almelia.news.util.FileUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class FlashVideoDownLoadService : IntentService("DownLoadService") {

    /**
     * Time of the last progress update; because it starts at 0, the first measured elapsed time is
     * very large, so the second pass through the read loop already updates progress.
     */
    private var timeRecorderStart: Long = 0
    /**
     * Whole-number percent (0 to 100) of bytes saved out of the total file length.
     */
    var floatPercent: Int = 0

    override fun onHandleIntent(intent: Intent?) {

        val str_url = intent?.getStringExtra("KEY_url")
        val str_name = intent?.getStringExtra("KEY_name")

        // The old video is deleted before the extras are checked, so even an intent without a URL
        // or name clears it.
        FileUtil.deleteFile(File(FileUtil.getFlashVideo(applicationContext)))//首先删除之前的缓存视频
        try {
            if(str_url.isNullOrEmpty()||str_name.isNullOrEmpty()){
                return
            }else{
                // Any exception from download is caught below, which skips the copy and leaves the
                // cache in place.
                download(str_url!!,str_name!!)
                //下载完后，将缓存的视频拷贝到视频文件夹
                if(FileUtil.copyFile(FileUtil.getCacheFlashVideo(applicationContext)+"/"+str_name,FileUtil.getFlashVideo(applicationContext)+"/"+str_name)){
                    // The cache folder is removed only when copyFile reports success.
                    FileUtil.deleteFile(File(FileUtil.getCacheFlashVideo(applicationContext)))
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun download(strUrl: String, strName: String) {

        var buffer = ByteArray(1024 * 10)
        var url = URL(strUrl)
        var saveFile = File(FileUtil.getCacheFlashVideo(applicationContext),strName)
        var conn: HttpURLConnection = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("Accept-Encoding", "identity")
        conn.setRequestProperty("User-Agent", "android")

        // Starts as the resume offset and then becomes the running count of bytes on disk.
        var beforeFileSize: Long = 0//已下载文件大小

        var nFileLen: Long = 0
        var nUpdateCount: Long = 0
        var nElapsed: Long = 0//距上次更新进度的毫秒数
        var nTotalRead: BufferedInputStream? = null
        var nLen: Int

        if (saveFile.exists()) {
            beforeFileSize = saveFile.length()
        }

        if (beforeFileSize > 0) {
            // For example, if 4000 bytes are already saved this requests "bytes=4000-".
            conn.setRequestProperty("RANGE", "bytes=" + beforeFileSize + "-")
        }
        //打开输入流，最多尝试3次
        var nconn: Int = 0;
        // Up to three attempts, and each failure rebuilds the connection with the same headers.
        while (nTotalRead == null && nconn < 3) {
            try {
                nTotalRead = BufferedInputStream(conn.inputStream)
                nconn = nconn + 1
            } catch (e: IOException) {
                nconn = nconn + 1
                conn.disconnect()
                conn = url.openConnection() as HttpURLConnection
                conn.setRequestProperty("Accept-Encoding", "identity")
                conn.setRequestProperty("User-Agent", "android")
                if (beforeFileSize > 0) {
                    conn.setRequestProperty("RANGE", "bytes=" + beforeFileSize + "-")
                }
            }
        }
        // After three failures, one last connection is made without Range headers and the file is
        // rewritten from zero; any exception here propagates.
        if (nTotalRead == null) {
            conn.disconnect()
            conn = url.openConnection() as HttpURLConnection
            nTotalRead = BufferedInputStream(conn.inputStream)
            beforeFileSize = 0
        }
        // A server that ignores Range and does not answer 206 sends the whole file, so saving
        // restarts from zero.
        if (beforeFileSize > 0 && conn.responseCode != HttpURLConnection.HTTP_PARTIAL) {
            beforeFileSize = 0
        }
        //从服务器读取文件长度
        nLen = conn.contentLength
        //检查是否已经下载完毕
        if (nLen == 0) {
            nTotalRead!!.close()
            conn.disconnect()
            return
        }
        if (nLen < 0) {
            nTotalRead!!.close()
            conn.disconnect()
            return
        }

        // Total equals the bytes remaining plus the bytes saved, e.g. 6000 + 4000 = 10000.
        nFileLen = nLen + beforeFileSize//文件的总字节数

        var outStream: FileOutputStream? = null
        var outStreamfinal: BufferedOutputStream? = null


        try {
        // The file is appended to only when resuming, otherwise it is overwritten.
        outStream = FileOutputStream(saveFile, beforeFileSize > 0)//在之前下载的文件后面追加数据
        outStreamfinal = BufferedOutputStream(outStream)

        // nUpdateCount starts at 0, so the first pass writes nothing, and the loop ends when read
        // returns -1.
        while (nUpdateCount != -1L) {
            outStreamfinal.write(buffer, 0, nUpdateCount.toInt())
            outStreamfinal.flush()
            beforeFileSize = beforeFileSize + nUpdateCount
            // Progress is updated when more than 50 ms have passed or when the last byte is
            // written.
            if (nElapsed > 50 || beforeFileSize == nFileLen) {
                //计算百分比
                var loadingFloat: Float = beforeFileSize * 100f / nFileLen
                floatPercent = loadingFloat.toInt()
                timeRecorderStart = System.currentTimeMillis()

            }
            nElapsed = (System.currentTimeMillis() - timeRecorderStart)
            nTotalRead!!.read(buffer).also { nUpdateCount = it.toLong() }
        }
        //下载完毕
        outStreamfinal!!.flush()
        } finally {
        // The buffered stream is closed first so it can flush into the file stream beneath it.
        outStreamfinal?.close()
        outStream?.close()
        nTotalRead!!.close()
        conn.disconnect()
        }
    }



    override fun onDestroy() {
        super.onDestroy()
    }

}
