/*
 * Resolves and creates the app's storage folders and provides file helpers that work on them. Path
 * getters build either on root() or on getCache(). root() sits under the data directory on API 24
 * and later and under the files directory before that. getCache() uses the context's cache
 * directory, or root()/CacheDir when the context is null. Most getters create their folder before
 * returning its path. Journal zips and their extracted folders are keyed by id, and UnZip,
 * deleteFile, getCacheSize and copyFile act on such paths.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.almelia.news.NewsApplication;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileUtil {

    /**
     * Needs NewsApplication.instance to be set. The path is returned whether or not mkdirs
     * succeeds.
     */
    public static String root() {
        String path = "";
        // getDataDir exists only from API 24, hence the version check; older devices use
        // getFilesDir, a subfolder of the app data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = NewsApplication.instance.getDataDir().getPath() + "/"
                    + GlobleData.RootDir;
        } else {
            path = NewsApplication.instance.getFilesDir().getPath() + "/"
                    + GlobleData.RootDir;
        }
        File d = new File(path);
        if (!d.exists()) {
            d.mkdirs();
        }
        return path;
    }

    /**
     * @return 取出图片loader缓存图片的目录
     */
    public static String getImageCacheDirFolder(Context context) {
        // Sits directly in the getCache folder, not under CacheDir.
        String folder = getCache(context) + "/"
                + GlobleData.ImageloaderCacheDir;
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    /**
     * 得到视频缓存的目录路径
     */
    public static String getFlashVideo(Context context) {
        // Differs from getCacheFlashVideo only in the last segment; both live under
        // getCache()/CacheDir.
        String folder = getCache(context) + "/"
                + GlobleData.CacheDir + "/"
                + GlobleData.FlashVideoDir;
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    /**
     * 得到视频缓存的目录路径
     */
    public static String getCacheFlashVideo(Context context) {
        String folder = getCache(context) + "/"
                + GlobleData.CacheDir + "/"
                + GlobleData.CacheFlashVideoDir;
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    /**
     * The same caller gets different trees depending on whether it passes a context. The null
     * branch does not create the folder itself; wrappers such as getCachePage create it with
     * mkdirs.
     */
    public static String getCache(Context context) {
        if (context == null) {
            return root() + "/"
                    + GlobleData.CacheDir;
        } else {
            return context.getCacheDir().getPath();
        }
    }


    public static String getCachePage(Context context) {
        String folder = getCache(context) + "/" + GlobleData.CachePage;
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    /**
     * Only joins the name onto the page cache; getCachePage creates the parent, but this subfolder
     * is not created.
     */
    public static String getCachePagePath(Context context, String folder) {
        return getCachePage(context) + "/" + folder;
    }


    /**
     * 获取下载apk缓存文件夹路径
     */
    public static String getCacheDownloadApk(Context context) {
        String folder = getCache(context) + "/" + GlobleData.CacheDownloadApk;
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    // 获取期刊目录的文件夹
    public static String getMagDirFolder() {
        // Always built on root() and never on the context cache, so it needs no context.
        String folder = root() + "/"
                + GlobleData.CacheDir + "/" + GlobleData.MagDir;

        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    /**
     * 方法描述：依据期刊id得到期刊的zip包存放目录
     */
    public static String getMagZipPathById(int id) {
        // For id 12 this gives magFolder/12.zip, while getMagPathById gives magFolder/12, matching
        // UnZip's src and desDir.
        return getMagDirFolder() + "/" + id + ".zip";
    }

    /**
     * 方法描述：依据期刊id得到期刊的存放目录
     */
    public static String getMagPathById(int id) {
        return getMagDirFolder() + "/" + id;
    }


    // 获取上次用户登陆的文件路径
    public static String getLastLoginFilePath(Context con) {
        // Lives under the files directory rather than root(). An empty file is created on the
        // first call, any creation failure is swallowed, and the path is still returned.
        String dir = con.getFilesDir() + "/" + GlobleData.LastLoginPath;
        File f = new File(dir);
        // 如果文件不存在就创建
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {

            }
        }
        return dir;
    }

    // 获取缓存头像文件的路径
    public static String getHeadTmpFilePath() {
        // Only builds the path; the file itself is not created.
        return root() + "/" + GlobleData.headFile;
    }

    // 删除文件夹或者文件
    public static void deleteFile(File file) {
        try {
            if (file.exists() == false) {
                return;
            } else {
                if (file.isFile()) {
                    file.delete();
                    return;
                }
                if (file.isDirectory()) {
                    File[] childFile = file.listFiles();
                    // listFiles gives null on an I/O error; both null and empty just try to delete
                    // the folder.
                    if (childFile == null || childFile.length == 0) {
                        file.delete();
                        return;
                    }
                    for (File f : childFile) {
                        deleteFile(f);
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 计算文件夹或者文件的大小
     */
    public static int getCacheSize(File file) {
        // Sums file lengths in bytes recursively; a missing path counts as 0.
        if (file.exists() == false) {
            return 0;
        } else {
            long size = 0;
            if (file.isFile()) {
                size = size + file.length();
            }
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    return (int) size;
                }
                for (File f : childFile) {
                    size = size + getCacheSize(f);
                }

            }
            // Clamping before the cast keeps large totals from wrapping negative. For example, two
            // children each reporting Integer.MAX_VALUE sum to 4294967294 as a long, which clamps
            // to 2147483647.
            return (int) Math.min(size, Integer.MAX_VALUE);
        }
    }

    /**
     * Extracts every zip entry into desDir. It returns false on any exception, including an entry
     * that resolves outside desDir. Files written before a failure stay in place.
     */
    public static boolean UnZip(String src, String desDir) {
        File f = new File(desDir);
        f.mkdirs();
        int BUFFER = 2048;
        boolean hasDirectory = false;
        // 压缩文件中，是否有目录项，
        ZipFile zf = null;
        String zipFileName = "";
        BufferedOutputStream dest = null;
        // 缓冲输出流
        FileOutputStream fos = null;
        InputStream is = null;
        ZipEntry entry;
        try {
            zf = new ZipFile(src);
            Enumeration emu = zf.getEntries();
            // 循环读取所有文件
            while (emu.hasMoreElements()) {
                byte data[] = new byte[BUFFER];
                entry = (ZipEntry) emu.nextElement();
                zipFileName = entry.getName();
                // 组装解压文件名称
                boolean hassubDir = true;
                // A name without a slash lands at the top of desDir, so no parent folder is
                // needed.
                if (zipFileName.lastIndexOf("/") == -1) {// 无目录
                    hassubDir = false;
                }
                zipFileName = desDir + "/" + zipFileName;
                // The check runs on the joined path, so a name such as ../x resolves outside
                // desDir and throws, which the catch turns into false.
                if (!isInsideDir(f, new File(zipFileName))) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    hasDirectory = true;
                    File filecur = new File(zipFileName);
                    filecur.mkdirs();
                } else {
                    File fileOne = new File(zipFileName);
                    // An archive may list a file without a preceding directory entry, so the
                    // parent is created from the text before the last slash.
                    if (!fileOne.exists() && hassubDir) {
                        new File(zipFileName.substring(0, zipFileName.lastIndexOf("/"))).mkdirs();
                    }
                    fileOne.createNewFile();
                    is = zf.getInputStream(entry);
                    fos = new FileOutputStream(fileOne);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count = 0;
                    // read returns -1 at the end of the entry; the count bounds each write to the
                    // bytes actually read.
                    while ((count = is.read(data)) > -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    fos.close();
                    is.close();
                }
            }
            zf.close();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (dest != null) {
                    dest.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (zf != null) {
                    zf.close();
                }
            } catch (Exception e) {
                // Returning inside finally overrides the try's result, so a failure while closing
                // reports false even after every entry was written.
                return false;
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve .. segments and links. A separator is appended
     * before startsWith, so base /a/b rejects /a/bc; the base itself counts as inside.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath)
                || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * 0 shows the file-exists toast, 1 the saved-to-album toast and 2 the save-failed toast; any
     * other value shows nothing. runOnUiThread lets worker threads call this.
     */
    public static void sendSaveStatus(int msg, final Activity act) {
        if (act == null) {
            return;
        }
        switch (msg) {
            case 0:
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        T.showBlackMessage(act, "文件已存在");
                    }

                });

                break;

            case 1:
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        T.showBlackMessage(act, "成功保存到相册");
                    }

                });

                break;
            case 2:
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        T.showBlackMessage(act, "保存失败");
                    }

                });
                break;
        }
    }


    /**
     * Returns false for null paths, a missing source or an I/O error. An existing target is
     * deleted and recreated first, so a failed copy can leave an empty or partial file.
     */
    public static boolean copyFile(String oldPathname, String newPathname) {
        if (oldPathname == null || newPathname == null) {
            return false;
        }

        File src = new File(oldPathname);
        File newFile = new File(newPathname);
        if (newFile.exists()) {
            newFile.delete();
        }
        try {
            newFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileInputStream in = null;
        FileOutputStream out = null;

        FileChannel inc = null;
        FileChannel outc = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(newFile);

            inc = in.getChannel();
            outc = out.getChannel();
            long pos = 0;
            long total = inc.size();
            // transferTo may move fewer bytes than asked, so pos advances until it reaches total;
            // a result of 0 or less ends with false rather than looping forever. A 10000-byte file
            // moved as 8192 then 1808 takes pos from 0 to 8192 to 10000.
            while (pos < total) {
                long n = inc.transferTo(pos, total - pos, outc);
                if (n <= 0) {
                    return false;
                }
                pos += n;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after a full copy, since every failure path returns earlier.
        try {
            inc.close();
            outc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }
}
