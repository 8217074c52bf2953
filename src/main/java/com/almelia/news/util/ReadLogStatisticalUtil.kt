/*
 * Keeps a read log on disk, one file per user and server environment, and sends it to the backend
 * when a data connection exists. Both public methods build the same cache key, so they always work
 * on the same file: an optional user id prefix, then read_log_flag_, then the tag from
 * serviceFlag. savaReadLogToCache adds an entry to the stored ReadCacheLog, or moves an existing
 * one to the end. uploadReadLogToNet posts the whole log, and its success callback trims or
 * deletes the file. Both methods and the callback lock on this object, so file reads and writes
 * never overlap.
 */
package com.almelia.news.util

import android.app.Activity
import android.content.Context

import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.model.ReadCacheLog
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * 阅读日志上传
 *  网络可用时再上传给后台
 */
class ReadLogStatisticalUtil {
    /**
     * 根据当前 API.Host 判定服务环境
     */
    val serviceFlag: String
        @Synchronized get() {
            // The result is test when API.Host matches none of the listed hosts. It becomes the
            // last part of the cache key, so logs from different environments are kept in separate
            // files.
            var serviceFlag = "test"
            when (API.Host) {
                "https://news.example/beta/" -> serviceFlag = "beat"
                "https://news.example/" -> serviceFlag = "prodect"
                "http://test.news.example/" -> serviceFlag = "test"
                "http://test2.news.example/" -> serviceFlag = "test2"
            }
            return serviceFlag
        }

    /**
     * 保存阅读日志到本地缓存，已存在的记录移到末尾
     */
    @Synchronized
    fun savaReadLogToCache(context: Context, uploadLogBean: UploadLogBean) {
        try {
            // Key example: user id 42 on a host that maps to test gives 42_read_log_flag_test.
            // With no user, the key is read_log_flag_test.
            var read_log_flag = "read_log_flag_"
            read_log_flag = if (GlobleData.user == null) {
                "read_log_flag_"
            } else {
                GlobleData.user.id.toString() + "_" + read_log_flag
            }
            read_log_flag += serviceFlag
            var cachelog: ReadCacheLog? = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, read_log_flag), ReadCacheLog::class.java)
            // When the load yields null, a fresh ReadCacheLog is started and then saved under the
            // key.
            if (cachelog == null) {
                cachelog = ReadCacheLog()
            }
            var list = cachelog.articleReads
            if (list == null) {
                list = ArrayList()
                list.add(uploadLogBean)
            } else {
                // indexOf and remove use UploadLogBean equality. A matching entry is removed and
                // the new bean is appended, so it sits last. For example, with [A, B], saving A
                // again gives [B, A].
                val index = list.indexOf(uploadLogBean)
                if (index != -1) {
                    list.remove(uploadLogBean)
                    list.add(uploadLogBean)
                } else {
                    list.add(uploadLogBean)
                }
            }
            cachelog.articleReads = list
            // Any exception while loading or saving is caught here. In that case the entry is not
            // recorded and the caller is not told.
            JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, read_log_flag), cachelog)
        } catch (e: Exception) {
        }
    }

    /**
     * 上传阅读日志
     *  网络可用时把本地缓存的日志上传给后台，上传成功后删除本地文件
     */
    @Synchronized
    fun uploadReadLogToNet(actvity: Activity) {
        try {
            // With no data connection the method returns at once, and the logs stay on disk for a
            // later call.
            val networkConnected = NetWorkUtils.dataConnected(actvity)
            if (!networkConnected) {
                return
            }
            var read_log_flag = "read_log_flag_"
            read_log_flag = if (GlobleData.user == null) {
                "read_log_flag_"
            } else {
                GlobleData.user.id.toString() + "_" + read_log_flag
            }
            read_log_flag += serviceFlag
            val cachePagePath = FileUtil.getCachePagePath(actvity, read_log_flag)
            val cachelog = JSonHelper.LoadFromFile(cachePagePath, ReadCacheLog::class.java)
            // Nothing is posted when no log is loaded or its list is empty.
            if (cachelog == null) {
                return
            }
            val list = cachelog.articleReads
            if (list == null || list.size == 0) {
                return
            }
            // The whole cache object is sent. The sent entries are removed from the file only in
            // onSuccess, so on failure the logs stay on disk for the next call.
            APIHelper.postReadCacheLog(actvity, JSonHelper.SerializeToJson(cachelog), object : APIHelper.APIResultListener {
                override fun onSuccess(data: Any?) {
                    synchronized(this@ReadLogStatisticalUtil) {
                        // The file is read again here instead of reusing cachelog, because entries
                        // may have been saved while the request was in flight. Only entries that
                        // are equal to a sent one and have the same createTime are dropped, so
                        // entries that differ in createTime are kept.
                        val current = JSonHelper.LoadFromFile(cachePagePath, ReadCacheLog::class.java)
                        val remaining = current?.articleReads
                        remaining?.removeAll { r -> list.any { it == r && it.createTime == r.createTime } }
                        // The file is written back only while entries remain. Otherwise it is
                        // deleted, which also covers a file that could not be loaded or has no
                        // list.
                        if (current != null && remaining != null && remaining.isNotEmpty()) {
                            JSonHelper.SaveToFile(cachePagePath, current)
                        } else {
                            val file = File(cachePagePath)
                            FileUtil.deleteFile(file)
                        }
                    }
                    // RefreshEvent 100004 is posted after each successful upload, whether the file
                    // was trimmed or deleted.
                    EventBus.getDefault().post(RefreshEvent(100004))
                }

                override fun onFailure(arg: Throwable?) {}
                override fun onSuccess(data: Any?, code: Int) {}
            })
        } catch (e: Exception) {
        }
    }

    companion object {
        @Volatile
        private var instance: ReadLogStatisticalUtil? = null
        @JvmStatic
        fun getInstance(): ReadLogStatisticalUtil {
            if (instance == null) {
                synchronized(ReadLogStatisticalUtil::class.java) {
                    if (instance == null) {
                        instance = ReadLogStatisticalUtil()
                    }
                }
            }
            return instance ?: ReadLogStatisticalUtil()
        }

        fun destroyInstance() {
            // After this, the next getInstance call creates a new instance.
            instance = null
        }
    }
}
