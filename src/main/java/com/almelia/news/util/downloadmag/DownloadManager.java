/*
 * Checks that an extracted mag package matches the data version this client reads, and wipes the
 * mag when it does not. The version.txt file inside the mag folder is parsed and compared with
 * version. On a mismatch the zip, the folder, the live download task and the database row are
 * removed, and a refresh event is posted.
 */
package com.almelia.news.util.downloadmag;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.almelia.news.NewsApplication;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {

    public static final int version = 1;

    /**
     * Also returns false when anything throws, in which case the cleanup may be only partly done.
     */
    public static boolean checkVersion(int magId) {
        try {
            boolean isfine = isCanRead(magId);
            if (!isfine) {
                FileUtil.deleteFile(new File(FileUtil.getMagZipPathById(magId)));
                FileUtil.deleteFile(new File(FileUtil.getMagPathById(magId)));
                PackageDownloadManager.getInstance().getDownloadTasks().remove(magId);
                NewsApplication.dbManager.deleteDownloadMag(magId);
                EventBus.getDefault().post(new RefreshEvent(100013));
            }
            return isfine;
        } catch (Exception e) {


        }
        return false;
    }

    /**
     * Shows a toast for each failure case. An older version means the stored data is stale, a
     * newer one means the client is too old, and a missing or unparsable file means the data is
     * damaged.
     */
    private static boolean isCanRead(int magId) {
        try {
            VersionBean versionBean = JSonHelper.LoadFromFile(FileUtil.getMagPathById(magId) + File.separatorChar + "version.txt", VersionBean.class);
            if (versionBean != null) {
                if (versionBean.version == version) {
                    return true;
                } else if (versionBean.version < version) {
                    ToastUtil.showToast("检测当前已下载杂志数据已过期，请重新下载");
                } else if (versionBean.version > version) {
                    ToastUtil.showToast("检测当前客户端版本过低，请更新客户端");
                }
            } else {
                ToastUtil.showToast("检测当前已下载杂志数据异常，请重新下载");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unknown keys in version.txt are ignored, so only version is needed for parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VersionBean {
        public int version;

    }
}
