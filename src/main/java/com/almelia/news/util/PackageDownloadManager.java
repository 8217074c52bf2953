/*
 * Runs package downloads one at a time on a single background thread, resuming partial files with
 * an HTTP Range request and reporting progress to the database, the default EventBus and an
 * optional listener. addNew builds a task, which inserts its database row and registers on the
 * bus, then lists it and queues it on the executor. run() streams bytes to the save path, setting
 * state 1 before streaming, 2 on completion, 3 when stopped and 4 on failure. An Integer posted on
 * the bus that matches a task's magazine id stops that task, and stopAll stops every task and
 * shuts the executor down.
 */
package com.almelia.news.util;

import com.almelia.news.Database.DBManager;
import com.almelia.news.Database.Model.DownloadPackageInfo;
import com.almelia.news.NewsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PackageDownloadManager
{

    /**
     * Set true by each successful download; nothing in this class sets it back to false.
     */
    public static boolean downloadPkgDatachangedFlag = false;

    /**
     * Synchronized because addNew and stopAll run on the caller's thread while run() removes
     * finished tasks on the executor thread.
     */
    private List<DownloadTask> downloadTasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
    /**
     * One thread, so downloads run strictly one after another in submission order. stopAll shuts
     * it down and it is never recreated, so a later addNew's submit is rejected by the executor.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public void stopAll()
    {
        // Iterates over a copy because run() can remove tasks from the shared list on the executor
        // thread during this loop.
        for (DownloadTask downloadTask : new ArrayList<DownloadTask>(downloadTasks))
        {
            // The listener is cleared first so a task still streaming makes no more callbacks; the
            // stop flag then makes it call pauseDown after its current chunk.
            downloadTask.setmListener(null);
            downloadTask.setIsStopped(true);
            EventBus.getDefault().unregister(downloadTask);
        }
        downloadTasks.clear();
        if (executorService != null)
        {
            // shutdownNow interrupts the running task and drops queued ones, so queued tasks never
            // reach run() or pauseDown.
            executorService.shutdownNow();
        }
    }

    public boolean hasDownloadPackage()
    {
        // True while any task is queued or running; tasks leave the list only in run()'s finally
        // block or in stopAll.
        return downloadTasks.size() > 0 ? true : false;
    }

    /**
     * All callbacks are made from run(), so they arrive on the executor thread, not the main
     * thread.
     */
    public interface DownloadProgressListener
    {
        void publishProgress(int progress);

        void downloadComplete(final DownloadPackageInfo downPkgInfo);

        void downloadFailed();
    }

    /**
     * A task writes its database row when built and stays registered on the default EventBus until
     * run() ends or stopAll() is called.
     */
    public class DownloadTask implements Runnable
    {
        private DownloadPackageInfo mDownloadPackageInfo;
        private DownloadProgressListener mListener;
        /**
         * Checked before connecting, after the response code, after each chunk and after the
         * stream ends; each check leads to pauseDown.
         */
        private boolean isStopped = false;

        public DownloadTask(DownloadPackageInfo downPkgInfo, DownloadProgressListener listener)
        {
            this.mDownloadPackageInfo = downPkgInfo;
            // The row is written at construction, so a task already has a row while it waits in
            // the queue.
            DBManager.addDownloadPackage(downPkgInfo);
            EventBus.getDefault().register(this);
            this.mListener = listener;
        }

        /**
         * Every registered task receives each Integer posted on the default bus, but only a
         * matching id sets the flag; posting 42 stops only the task whose getMagzineId() is 42.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMain(Integer downPkgInfoId)
        {
            if (mDownloadPackageInfo != null && downPkgInfoId.intValue() == mDownloadPackageInfo.getMagzineId())
            {
                isStopped = true;
            }
        }

        public void setmListener(DownloadProgressListener mListener)
        {
            this.mListener = mListener;
        }

        public void setIsStopped(boolean isStopped)
        {
            this.isStopped = isStopped;
        }

        /**
         * Writes state 3 to both the database and the model, then posts the model; the listener is
         * not told.
         */
        public void pauseDown()
        {
            DBManager.updateDownloadPackageState(mDownloadPackageInfo.getMagzineId(), 3);
            mDownloadPackageInfo.setState(3);
            EventBus.getDefault().post(mDownloadPackageInfo);
        }

        /**
         * Like pauseDown but with state 4; callers invoke the listener's downloadFailed
         * themselves.
         */
        public void errorDown()
        {
            DBManager.updateDownloadPackageState(mDownloadPackageInfo.getMagzineId(), 4);
            mDownloadPackageInfo.setState(4);
            EventBus.getDefault().post(mDownloadPackageInfo);
        }

        @Override
        public void run()
        {
            HttpURLConnection httpUrlConnection = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try
            {
                // A task stopped while still queued exits here without opening a connection.
                if (isStopped)
                {
                    pauseDown();
                    return;
                }

                URL url = new URL(mDownloadPackageInfo.getUrl());
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setConnectTimeout(10 * 1000);
                httpUrlConnection.setRequestMethod("GET");

                File toSaveFile = new File(mDownloadPackageInfo.getSavePath());
                long startPos = 0;
                // The length of an existing file is the resume point: 5000 bytes on disk sends
                // "Range: bytes=5000-".
                if (toSaveFile.exists())
                {
                    startPos = toSaveFile.length();
                }
                else
                {
                    toSaveFile.createNewFile();
                }
                if (startPos > 0)
                {
                    httpUrlConnection.setRequestProperty("Range", "bytes=" + startPos + "-");
                }

                int responseCode = httpUrlConnection.getResponseCode();
                // 200 is always accepted, and 206 only when a range was requested; 206 with
                // startPos 0, or a 404, is a failure.
                if (responseCode != HttpURLConnection.HTTP_OK && !(responseCode == HttpURLConnection
                    .HTTP_PARTIAL && startPos > 0))
                {
                    errorDown();
                    if (mListener != null)
                    {
                        mListener.downloadFailed();
                    }
                    return;
                }
                if (isStopped)
                {
                    pauseDown();
                    return;
                }
                // A 200 means the whole file is being sent, so the resume point is reset and the
                // file below is overwritten rather than appended to.
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    startPos = 0;
                }
                mDownloadPackageInfo.setState(1);
                DBManager.updateDownloadPackageState(mDownloadPackageInfo.getMagzineId(), 1);

                // On a fresh download the max size is the response's content length, which is -1
                // when unknown; on resume the model's earlier max size is kept.
                if (startPos == 0)
                {
                    mDownloadPackageInfo.setMaxSize(httpUrlConnection.getContentLength());
                    mDownloadPackageInfo.setDownloadSize(0);
                }
                else if (startPos > 0)
                {
                    mDownloadPackageInfo.setDownloadSize((int) startPos);
                }

                // Append mode only when resuming, so a 200 response truncates any existing file.
                outputStream = new FileOutputStream(toSaveFile, startPos > 0);
                byte[] buffer = new byte[1024];
                inputStream = httpUrlConnection.getInputStream();
                while (true)
                {
                    int readLength = inputStream.read(buffer);
                    if (readLength == -1)
                    {
                        break;
                    }
                    outputStream.write(buffer, 0, readLength);
                    mDownloadPackageInfo.setDownloadSize(mDownloadPackageInfo.getDownloadSize() + readLength);
                    // Percentage of max size: 2560 of 10240 bytes gives 2560*1.0f/10240*100 = 25;
                    // it stays 0 when the max size is not positive.
                    mDownloadPackageInfo.setProgress(mDownloadPackageInfo.getMaxSize() > 0 ? (int) ((mDownloadPackageInfo.getDownloadSize() * 1.0f /
                        (mDownloadPackageInfo.getMaxSize()) * 100)) : 0);
                    DBManager.updateDownloadPackageProgress(mDownloadPackageInfo.getMagzineId(),
                        mDownloadPackageInfo.getProgress(), mDownloadPackageInfo.getDownloadSize(), mDownloadPackageInfo
                            .getMaxSize());
                    EventBus.getDefault().post(mDownloadPackageInfo);
                    if (mListener != null)
                    {
                        mListener.publishProgress(mDownloadPackageInfo.getProgress());
                    }
                    // Bytes already written stay in the file, so the next run resumes from its
                    // length.
                    if (isStopped)
                    {
                        pauseDown();
                        return;
                    }
                }
                if (isStopped)
                {
                    pauseDown();
                    return;
                }

                mDownloadPackageInfo.setState(2);
                // The timestamp is set on the model only; the database call below passes just the
                // state.
                mDownloadPackageInfo.setDownloadTime(System.currentTimeMillis() + "");
                downloadPkgDatachangedFlag = true;
                DBManager.updateDownloadPackageState(mDownloadPackageInfo.getMagzineId(), 2);
                EventBus.getDefault().post(mDownloadPackageInfo);
                if (mListener != null)
                {
                    mListener.downloadComplete(mDownloadPackageInfo);
                }
            }
            catch (Exception ex)
            {
                // Any exception, such as a bad URL, a timeout or a dropped connection, ends in
                // state 4 and downloadFailed.
                errorDown();
                if (mListener != null)
                {
                    mListener.downloadFailed();
                }
            }
            finally
            {
                // Close errors are swallowed so cleanup always reaches the list removal and
                // unregister below.
                try
                {
                    if (outputStream != null)
                    {
                        outputStream.flush();
                        outputStream.close();
                    }
                }
                catch (Exception ex)
                {
                }
                try
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                }
                catch (Exception ex)
                {
                }
                // Runs on every exit path, including the early returns for stopped and failed
                // downloads.
                downloadTasks.remove(this);
                EventBus.getDefault().unregister(this);
            }
        }

    }

    public void addNew(DownloadPackageInfo downPkgInfo, DownloadProgressListener listener)
    {
        DownloadTask downloadTask = new DownloadTask(downPkgInfo, listener);
        downloadTasks.add(downloadTask);
        // Returns at once; the task waits behind any earlier ones.
        executorService.submit(downloadTask);
    }

}
