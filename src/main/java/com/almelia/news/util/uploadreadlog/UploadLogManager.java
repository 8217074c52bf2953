/*
 * Records article reading progress and reports it to the server. addLog stores the clamped
 * progress in per-magazine MMKV stores, replaces any pending UploadTask for the same container,
 * and runs the new task. The task sends the percent through HttpUtil.get, or passes it to
 * ReadLogStatisticalUtil's local cache when there is no connection or the request fails. A reply
 * holding exactly one read percent is posted on EventBus. clearReadLog, at most once a day, wipes
 * magazine stores that have not been touched for 30 days.
 */
package com.almelia.news.util.uploadreadlog;

import android.content.Context;
import android.util.SparseArray;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.tencent.mmkv.MMKV;
import com.almelia.news.common.API;
import com.almelia.news.model.LastNew;
import com.almelia.news.model.ReadCacheLog;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.model.UploadLogBean;
import com.almelia.news.util.CustomerJsonHttpResponseHandler;
import com.almelia.news.util.HttpUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.NetWorkUtils;
import com.almelia.news.util.ReadLogStatisticalUtil;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class UploadLogManager {
    private volatile Context mContext;
    /**
     * Pending tasks keyed by container id; addLog cancels and replaces an existing entry, so each
     * container has at most one.
     */
    private SparseArray<UploadTask> uploadTasks;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * destroy sets it back to null so the next getInstance builds a new one.
     */
    private volatile static UploadLogManager uploadManager;

    /**
     * 30 days in milliseconds. The long cast on the first factor keeps the product, 2,592,000,000,
     * from overflowing int.
     */
    public final static long CLEARLOGTIME=(long) 30 * 24 * 3600 * 1000;
    /**
     * 24 hours (86,400,000 ms), the minimum gap between two clearReadLog sweeps.
     */
    public final static long CLEARTASKTIME=(long) 24 * 3600 * 1000;
    public static UploadLogManager getInstance(Context context) {
        if (uploadManager == null) {
            synchronized (UploadLogManager.class) {
                if (uploadManager == null) {
                    // Only the first caller's context is kept; later calls get this instance
                    // whatever context they pass.
                    uploadManager = new UploadLogManager(context);
                }
            }
        }
        return uploadManager;
    }

    /**
     * 私有化构造方法，防止外部初始化
     *
     * @param context
     */
    private UploadLogManager(Context context) {
        if (uploadTasks == null) {
            uploadTasks = new SparseArray<>();
        }
        this.mContext = context;
    }

    /**
     * 清除缓存
     */
    public static void clearReadLog() {
        try {
            // The uploadmagkey store maps each magazine id to the saveTime of its last logged
            // read, plus the sweep timestamp under UpLoadMagCleartime.
            long lastclearTime = MMKV.mmkvWithID("uploadmagkey").getLong("UpLoadMagCleartime", 0);
            // On the first run only the timestamp is recorded, so nothing is cleared until a day
            // later.
            if (lastclearTime == 0) {
                MMKV.mmkvWithID("uploadmagkey").putLong("UpLoadMagCleartime", System.currentTimeMillis());
            } else if (lastclearTime != 0 && System.currentTimeMillis() - lastclearTime > CLEARTASKTIME) {
                MMKV.mmkvWithID("uploadmagkey").putLong("UpLoadMagCleartime", System.currentTimeMillis());
                MMKV mmkv = MMKV.mmkvWithID("uploadmagkey");
                String[] keys = mmkv.allKeys();
                Long currentime = System.currentTimeMillis();
                MMKV mmkv_lastnewcache = MMKV.mmkvWithID("lastnews_magazine");
                if (keys != null && keys.length > 0) {
                    for (String key : keys) {
                        // The timestamp key is skipped. A magazine whose last read is over 30 days
                        // old loses its progress store, its last-news entry and its own timestamp.
                        if (!"UpLoadMagCleartime".equals(key) && currentime - mmkv.getLong(key, 0) > CLEARLOGTIME) {
                            MMKV.mmkvWithID(key).clearAll();
                            mmkv_lastnewcache.remove(key);
                            mmkv.remove(key);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 添加log开始上传
     *
     * @param magazineId  杂志id
     * @param containerId container id
     * @param saveTime    本地存储的时间
     * @param precent     进度
     * @param isVisible   是否当前界面可见
     * @param where       来源
     */
    public void addLog(int magazineId, int containerId, float precent, long saveTime, boolean isVisible, int where, String type, int newsid) {
        try {
            if (magazineId > 0) {
                // Refreshes the last-read time that clearReadLog compares against.
                MMKV.mmkvWithID("uploadmagkey").putLong(magazineId + "", saveTime);
                // Hidden pages record 0 unless -1 was passed, and the lower bound then lifts -1 to
                // 0 as well, so stored values lie in [0, 1]; for example, 1.3 becomes 1.0.
                if (!isVisible && precent != -1) {//如果不可见 则置为0
                    precent = 0.0f;
                }
                if (precent < 0f) {
                    precent = 0f;
                }
                if (precent > 1.0f) {
                    precent = 1.0f;
                }
                //将文章进度存储到mmkv中
                MMKV mmkv = MMKV.mmkvWithID(magazineId + "");
                // Clearing drops every container's progress for this magazine before the new value
                // is written.
                if (where == 0 && mmkv.allKeys() != null && mmkv.allKeys().length > 20) {//来源为0且数据量大于20 则直接清空
                    mmkv.clear();
                }
                mmkv.putFloat(containerId + "", precent);
            }
            // When magazineId is not positive, nothing is written to the per-magazine stores and
            // the progress reaches the task without the clamping above.
            UploadTask uploadTask = new UploadTask(containerId, precent, saveTime);
            //判断集合是否存在类似的item
            if (uploadTasks.get(containerId) != null) {
                // Cancelling the older request means only the latest progress for this container
                // is reported.
                uploadTasks.get(containerId).Cancle();
                uploadTasks.remove(containerId);
            }
            uploadTasks.put(containerId, uploadTask);
            // run either caches the log right away or keeps the RequestHandle from HttpUtil.get so
            // that Cancle can abort it.
            uploadTask.run();
            MMKV.mmkvWithID("lastnews_magazine").putInt(magazineId + "", containerId);//这个是存储最后看到的  新闻
            //最后观看记录
            MMKV.mmkvWithID("lastnews_all").putString("key_last", JSonHelper.SerializeToJson(new LastNew(saveTime, type, magazineId, containerId, where, precent, isVisible, newsid)));//这个是存储最后看到的数据
        } catch (Exception e) {

        }
    }

    /**
     * Cancels every task and clears the singleton reference, so getInstance afterwards builds a
     * fresh manager.
     */
    public void destroy() {
        try {
            stopAll();
            uploadTasks.clear();
            uploadTasks = null;
            uploadManager = null;
        } catch (Exception e) {

        }
    }

    /**
     * 停止所有的上传
     */
    private void stopAll() {
        try {
            // SparseArray is walked by index through keyAt; the clear runs only after every task
            // has been cancelled.
            for (int i = 0; i < uploadTasks.size(); i++) {
                uploadTasks.get(uploadTasks.keyAt(i)).Cancle();
            }
            uploadTasks.clear();
        } catch (Exception e) {

        }

    }

    /**
     * 无网络或上传失败时 将数据保存到本地缓存
     */
    private void saveReadLogToCache(int containerId, float precent, long saveTime) {
        UploadLogBean uploadLogBean = new UploadLogBean();
        uploadLogBean.articleId = containerId;
        // Stored as a percentage, so 0.75 becomes 75.0, matching the integer percent that run
        // sends.
        uploadLogBean.percent = precent * 100;
        uploadLogBean.createTime = saveTime;
        ReadLogStatisticalUtil.getInstance().savaReadLogToCache(mContext, uploadLogBean);
    }

    /**
     * One upload attempt for one container. Its values are captured at creation, so the fallback
     * cache records the same numbers that were sent.
     */
    public class UploadTask {
        private int containerId;
        private float precent;
        /**
         * Checked only at the two points in run before the request is issued.
         */
        private boolean isCancle = false;
        private RequestHandle requestHandle;
        private long saveTime;

        private UploadTask(int containerId, float precent, long saveTime) {
            this.containerId = containerId;
            this.precent = precent;
            this.saveTime = saveTime;
        }

        private void run() {
            if (isCancle) {
                return;
            }
            // With no data connection the log goes straight to the local cache and no request is
            // made.
            if (!NetWorkUtils.dataConnected(mContext)) {//自己先存储
                saveReadLogToCache(containerId, precent, saveTime);
                return;
            }
            RequestParams params = new RequestParams();
            params.put("articleId", containerId);
            // The cast truncates: 0.999 is sent as 99.
            params.put("percent", (int) (precent * 100));
            if (isCancle) {//如果提前取消
                return;
            }
            requestHandle = HttpUtil.get(API.API_GET_get_article_read, params, new CustomerJsonHttpResponseHandler<ReadCacheLog>() {

                @Override
                protected ReadCacheLog parseResponse(String responseString, boolean isFailure) {
                    return JSonHelper.DeserializeJsonToObject(ReadCacheLog.class, responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, ReadCacheLog model) {
                    // The single returned entry is posted with event code 100040 for subscribers.
                    if (model != null && model.readPercents != null && model.readPercents.size() == 1) {//返回一个表示成功
                        EventBus.getDefault().post(new RefreshEvent(100040, model.readPercents.get(0)));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String error, ReadCacheLog errorModel) {
                    // A failed upload is kept locally with the original fraction, which
                    // saveReadLogToCache converts to a percentage.
                    saveReadLogToCache(containerId, precent, saveTime);
                }

            }, mContext);
        }

        /**
         * Marks the task cancelled and, if a request was started, cancels it with
         * mayInterruptIfRunning set to true.
         */
        public void Cancle() {
            try {
                isCancle = true;
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                }
            } catch (Exception e) {
            }
        }

    }

}
