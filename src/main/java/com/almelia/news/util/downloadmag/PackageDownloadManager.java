/*
 * Runs mag package downloads on a two-thread pool, resuming partial zips, then unzips them and
 * records each step. A single shared manager keeps live tasks in a map keyed by mag id. stop,
 * clear and stopAll flag a task and drop it from the map, and the running task notices the flag
 * between reads. Each DownloadTask moves its mag through state 1 while queued or loading, 2 after
 * a good unzip, 3 when stopped and 4 on error, and writes each state to the database, the shared
 * download map and the event bus. refreshDownload marks database rows stuck in state 1 with no
 * live task as state 4.
 */
package com.almelia.news.util.downloadmag;

import android.util.Log;
import android.util.SparseArray;

import com.almelia.news.NewsApplication;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.DownloadMagUtils;
import com.almelia.news.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class PackageDownloadManager {

    /**
     * volatile so that the double-checked lock in getInstance never hands out a half-built
     * manager.
     */
    private static volatile PackageDownloadManager downloadManager;
    /**
     * Two threads, so at most two tasks run at once. Later tasks, and the job from
     * refreshDownload, wait in the queue.
     */
    private ExecutorService executorService; //线程池管理器
    private SparseArray<DownloadTask> downloadTasks; //存放下载任务

    /**
     * Returns the live map itself, and callers such as DownloadManager remove entries from it
     * directly.
     */
    public SparseArray<DownloadTask> getDownloadTasks() {
        return downloadTasks;
    }

    public static PackageDownloadManager getInstance() {
        if (downloadManager == null) {
            synchronized (PackageDownloadManager.class) {
                if (downloadManager == null) {
                    downloadManager = new PackageDownloadManager();
                }
            }
        }
        return downloadManager;
    }

    private PackageDownloadManager() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(2);
        }
        if (downloadTasks == null) {
            downloadTasks = new SparseArray<>();
        }
    }


    /**
     * The task is not cancelled here. Its isStopped flag is checked before the request and after
     * each buffer read, and the pool thread then calls pauseDown, which deletes files when isDel
     * is true. The map entry is removed even when no task matches.
     */
    public void stop(int id, boolean isDel) {
        DownloadTask downloadTask = downloadTasks.get(id);
        if (downloadTask != null && downloadTask.mDownloadPackageInfo.id == id) {
            downloadTask.isDel = isDel;
            downloadTask.isStopped = true;
        }
        downloadTasks.remove(id);
    }

    public void clearMags(ArrayList<Integer> seleteds) {
        try {
            for (Integer magId : seleteds) {
                clearByMagId(magId);
            }
        } catch (Exception e) {
        }
    }

    public void clearOne(int magid) {
        clearByMagId(magid);

    }

    /**
     * Order matters: the task is first stopped with isDel true, and only then are its row and
     * files deleted. Event 100013 asks listeners to refresh. Any exception ends the cleanup
     * quietly.
     */
    private void clearByMagId(int magid) {
        try {
            getInstance().stop(magid, true);
            getInstance().getDownloadTasks().remove(magid);
            NewsApplication.dbManager.deleteDownloadMag(magid);
            FileUtil.deleteFile(new File(FileUtil.getMagZipPathById(magid)));
            FileUtil.deleteFile(new File(FileUtil.getMagPathById(magid)));
            EventBus.getDefault().post(new RefreshEvent(100013));
        } catch (Exception e) {

        }
    }

    public void stopAll() {

        try {
            // Every task is flagged before the map is cleared, so running downloads pause after
            // their current read.
            for (int i = 0; i < downloadTasks.size(); i++) {
                downloadTasks.get(downloadTasks.keyAt(i)).isStopped = true;
            }
            downloadTasks.clear();
        } catch (Exception e) {

        }


    }

    /**
     * Shuts the pool down after queued work and nulls the singleton, so the next getInstance call
     * builds a fresh manager. This instance's map is null afterward, so the instance must not be
     * used again.
     */
    public void destroy() {
        stopAll();
        executorService.shutdown();
        downloadTasks.clear();
        downloadTasks = null;
        downloadManager = null;
    }

    /**
     * 有添加的下载包
     */
    public boolean hasDownloadPackage() {
        return downloadTasks.size() > 0;
    }

    /**
     * A mag that is already downloading or done (state 1 or 2) is left alone, and a task in any
     * other state is replaced with a new one. With no live task, a database row in state 2 means
     * the mag is already downloaded, so nothing starts.
     */
    public void addNew(All_mag_page.MagListBean downloadPackageInfo) {

        if (downloadPackageInfo == null) {
            return;
        }
        DownloadTask downloadTask = downloadTasks.get(downloadPackageInfo.id);
        if (downloadTask != null) {
            if (downloadTask.mDownloadPackageInfo != null && (downloadTask.mDownloadPackageInfo.state == 1 || downloadTask.mDownloadPackageInfo.state == 2)) {
                return;
            }
            downloadTasks.remove(downloadPackageInfo.id);
            // Creating the task already marks it as state 1 in the database, before the pool runs
            // it.
            DownloadTask newDownloadTask = new DownloadTask(downloadPackageInfo);
            downloadTasks.put(downloadPackageInfo.id, newDownloadTask);
            executorService.execute(newDownloadTask);
        } else {
            All_mag_page.MagListBean downloadBean = NewsApplication.dbManager.getDownloadMag(downloadPackageInfo.id);
            if (downloadBean != null && downloadBean.state == 2) {
                return;
            }
            DownloadTask newDownloadTask = new DownloadTask(downloadPackageInfo);
            downloadTasks.put(downloadPackageInfo.id, newDownloadTask);
            executorService.execute(newDownloadTask);
        }

    }


    /**
     * Rows left in state 1 whose task is gone, for example after the process ended mid-download,
     * are set to 4 with time -1. With an empty map, every such row is reset.
     */
    public void refreshDownload() {
        try {
            executorService.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<All_mag_page.MagListBean> downloadingMags = NewsApplication.dbManager.getAllDownloadMagByState(1);
                                if (downloadingMags != null && downloadingMags.size() != 0) {
                                    if (downloadTasks == null || downloadTasks.size() == 0) {
                                        for (All_mag_page.MagListBean magListBean : downloadingMags) {
                                            NewsApplication.dbManager.updateDownloadMagState(magListBean.id, 4, -1);
                                        }
                                    } else {
                                        for (All_mag_page.MagListBean magListBean : downloadingMags) {
                                            DownloadTask downloadTask = downloadTasks.get(magListBean.id);
                                            if (downloadTask == null) {
                                                NewsApplication.dbManager.updateDownloadMagState(magListBean.id, 4, -1);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            );
        } catch (Exception e) {
        }
    }

    public class DownloadTask implements Runnable {
        private All_mag_page.MagListBean mDownloadPackageInfo;
        /**
         * Written on the caller's thread through stop and read on the pool thread inside the read
         * loop, hence volatile.
         */
        private volatile boolean isStopped = false;
        private boolean isDel = false;
        /**
         * Time of the last progress report. It starts at 0, so the second chunk always reports.
         */
        private long time_recorder_start;
        public int floatPercent;

        /**
         * Runs on the caller's thread, so a task still waiting in the queue already shows as state
         * 1.
         */
        public DownloadTask(All_mag_page.MagListBean downloadPackageInfo) {
            mDownloadPackageInfo = downloadPackageInfo;
            mDownloadPackageInfo.state = 1;
            mDownloadPackageInfo.downloadTime = (System.currentTimeMillis());
            NewsApplication.dbManager.addMag(downloadPackageInfo);
            postDownLoadState(mDownloadPackageInfo);
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }

        /**
         * Resumes from the existing file's length; a length of 0 asks for the whole file. All of
         * this work runs on a pool thread.
         */
        public void downloadFile(String fileUrl, File saveFile) throws Exception {
            if (isStopped) {
                pauseDown();
                return;
            }
            int BUFFER_SIZE = 1024 * 10;
            long fileSize = saveFile.exists() ? saveFile.length() : 0;
            URL myURL = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("User-Agent", "android");
            if (fileSize > 0) {
                // Example: 4000 bytes already on disk sends bytes=4000-.
                conn.setRequestProperty("RANGE", "bytes=" + fileSize + "-");
            }
            BufferedInputStream is = null;
            int times = 0;
            // Makes up to three tries at the stream on the same connection.
            while (is == null && times < 3) {
                try {
                    is = new BufferedInputStream(conn.getInputStream());
                } catch (IOException e) {
                }
                times++;
            }

            // After three failures, a new connection without Range starts over from zero. An
            // IOException here propagates to run, which calls errorDown.
            if (is == null) {
                conn.disconnect();
                conn = (HttpURLConnection) myURL.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                is = new BufferedInputStream(conn.getInputStream());
                fileSize = 0;
            }
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
            // A resume that does not get 206 Partial Content means the server sent the whole file,
            // so the counter resets and the file is overwritten instead of appended.
            if (fileSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                fileSize = 0;
            }
            int contentSize = conn.getContentLength();
            // A zero-length body is taken to mean the zip is already complete, so the code goes
            // straight to unzip.
            if (contentSize == 0) {
                unZIP(mDownloadPackageInfo, saveFile);
                return;
            }
            // A length of -1 means the length is unknown; that is treated as a failure, and run
            // turns it into errorDown.
            if (is == null || contentSize < 0) throw new Exception("网络请求失败，请重试");
            // Example: 4000 bytes kept plus a 6000-byte reply gives a total of 10000.
            long totalFileSize = contentSize + fileSize;
            //进度信息
            if (isStopped) {
                pauseDown();
                return;
            } else {
                onLoadingDown();
            }

            // Appends only when resuming, so a fresh download overwrites any old bytes.
            fos = new FileOutputStream(saveFile, fileSize > 0);
            bos = new BufferedOutputStream(fos);
            byte buf[] = new byte[BUFFER_SIZE];
            int size = -1;
            // 距上次更新进度的时间，在上一轮循环末尾计算
            long elapsed = 0;
            while ((size = is.read(buf)) != -1) {
                // The flag is checked before writing, so the last buffer read is dropped and the
                // file holds only whole written chunks for a later resume.
                if (isStopped) {
                    break;
                }
                bos.write(buf, 0, size);
                bos.flush();
                fileSize += size;
                //更新数据库进度条
                if (elapsed > 50 || fileSize == totalFileSize) {
                    floatPercent = (int) (fileSize * 100F / totalFileSize);

                    updateProgressDown(floatPercent, totalFileSize, fileSize);
                    //更新速度记录信息
                    time_recorder_start = System.currentTimeMillis();
                }
                elapsed = System.currentTimeMillis() - time_recorder_start;
            }
            // The partial zip stays on disk unless isDel is set, so a later addNew can resume it.
            if (isStopped) {
                pauseDown();
                return;
            }

            bos.flush();
            bos.close();
            fos.close();
            is.close();
            conn.disconnect();
            unZIP(mDownloadPackageInfo, saveFile);
            } finally {
                closeQuietly(bos);
                closeQuietly(fos);
                closeQuietly(is);
                conn.disconnect();
            }

        }


        @Override
        public void run() {
            try {
                // The empty file is created so that saveFile.length gives 0 and later writes have
                // a target.
                File saveFile = new File(FileUtil.getMagZipPathById(mDownloadPackageInfo.id));
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                downloadFile(mDownloadPackageInfo.zipUrl, saveFile);
            } catch (Exception e) {
                Log.e("11111111111", "run: ", e);
                errorDown();
            }
        }

        /**
         * Clears any old extracted folder before unzipping so stale files don't mix with new ones.
         * The zip is deleted afterward in every case, so a failed unzip restarts from zero next
         * time.
         */
        private void unZIP(All_mag_page.MagListBean mDownloadPackageInfo, File saveFile) {
            try {
                File magFile = new File(FileUtil.getMagPathById(mDownloadPackageInfo.id));
                FileUtil.deleteFile(magFile);
                boolean success = FileUtil.UnZip(saveFile.getAbsolutePath(), FileUtil.getMagPathById(mDownloadPackageInfo.id));
                if (success) {
                    finishDown();
                } else {
                    Log.e("11111111111", "run: ????????");
                    errorDown();
                }
            } catch (Exception e) {
                Log.e("11111111111", "run: ", e);
                errorDown();
            }
            try {
                saveFile.delete();
            } catch (Exception delE) {
            }
        }

        /**
         * progress and floatPercent carry the same value here. The sizes go only to the database.
         */
        private void updateProgressDown(int progress, long maxSize, long downloadSize) {
            mDownloadPackageInfo.state = 1;
            mDownloadPackageInfo.progress = (floatPercent);
            NewsApplication.dbManager.updateDownloadMagProgress(mDownloadPackageInfo.id, progress, maxSize, downloadSize);
            postDownLoadState(mDownloadPackageInfo);
        }

        private void onLoadingDown() {
            mDownloadPackageInfo.state = 1;
            mDownloadPackageInfo.downloadTime = (System.currentTimeMillis());
            NewsApplication.dbManager.updateDownloadMagState(mDownloadPackageInfo.id, 1, mDownloadPackageInfo.downloadTime);
            postDownLoadState(mDownloadPackageInfo);
        }

        private void finishDown() {
            mDownloadPackageInfo.state = 2;
            mDownloadPackageInfo.downloadTime = (System.currentTimeMillis());
            NewsApplication.dbManager.updateDownloadMagState(mDownloadPackageInfo.id, mDownloadPackageInfo.state, mDownloadPackageInfo.downloadTime);
            postDownLoadState(mDownloadPackageInfo);
        }

        public void pauseDown() {
            mDownloadPackageInfo.state = 3;
            mDownloadPackageInfo.downloadTime = (System.currentTimeMillis());
            NewsApplication.dbManager.updateDownloadMagState(mDownloadPackageInfo.id, mDownloadPackageInfo.state, mDownloadPackageInfo.downloadTime);
            postDownLoadState(mDownloadPackageInfo);
            if (isDel) {
                del();
            }
        }

        /**
         * Removes the extracted folder only when the database no longer has the mag, so a copy
         * still recorded there survives. The zip is always removed.
         */
        private void del() {
            try {
                if (!NewsApplication.dbManager.hasMag(mDownloadPackageInfo.id)) {
                    FileUtil.deleteFile(new File(FileUtil.getMagPathById(mDownloadPackageInfo.id)));
                }
                FileUtil.deleteFile(new File(FileUtil.getMagZipPathById(mDownloadPackageInfo.id)));
            } catch (Exception e) {
            }
        }

        public void errorDown() {
            mDownloadPackageInfo.downloadTime = (System.currentTimeMillis());
            mDownloadPackageInfo.state = 4;
            NewsApplication.dbManager.updateDownloadMagState(mDownloadPackageInfo.id, 4, mDownloadPackageInfo.downloadTime);
            postDownLoadState(mDownloadPackageInfo);
        }

        /**
         * The first post for a mag stores this bean in the shared map. Later posts copy state,
         * sizes, progress and time into the stored bean. Event 100010 then carries the bean to
         * listeners.
         */
        private void postDownLoadState(All_mag_page.MagListBean mDownloadPackageInfo) {
            if (DownloadMagUtils.INSTANCE.getDownData().get(mDownloadPackageInfo.id) == null) {
                DownloadMagUtils.INSTANCE.getDownData().put(mDownloadPackageInfo.id, mDownloadPackageInfo);
            } else {
                DownloadMagUtils.INSTANCE.getDownData().get(mDownloadPackageInfo.id).update(mDownloadPackageInfo.state, mDownloadPackageInfo.maxSize, mDownloadPackageInfo.downloadSize, mDownloadPackageInfo.progress, mDownloadPackageInfo.downloadTime);
            }
            EventBus.getDefault().post(new RefreshEvent(100010, mDownloadPackageInfo));
        }
    }




}
