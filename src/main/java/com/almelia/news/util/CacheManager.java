package com.almelia.news.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.NewsApplication;

import java.io.File;

/**
 * The app's cache folders (images, cached pages, downloaded apks, ...): their size and clearing.
 * Downloaded issues are not part of it.
 */
public class CacheManager {
    private final Context context;

    public CacheManager() {
        this(NewsApplication.instance);
    }

    public CacheManager(Context context) {
        this.context = context;
    }

    private File[] cacheDirs() {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    /**
     * Total size in bytes.
     */
    public int getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir);
        }
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /**
     * Empties the cache folders and the image loader's memory cache; true when nothing is left.
     */
    public boolean clearCache() {
        try {
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
        }
        boolean cleared = true;
        for (File dir : cacheDirs()) {
            if (dir == null || !dir.exists()) {
                continue;
            }
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    FileUtil.deleteFile(child);
                }
            }
            cleared &= sizeOf(dir) == 0;
        }
        return cleared;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
