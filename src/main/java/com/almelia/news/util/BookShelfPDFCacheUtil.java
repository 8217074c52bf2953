package com.almelia.news.util;

import android.app.Activity;

import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.Bookshelf;

/**
 * The user's shelf of PDF issues as last loaded, one cache file per user and magazine type.
 */
public class BookShelfPDFCacheUtil {
    private static final String PREFIX = "bookshelf_pdf_";

    public static Bookshelf loadCache(Activity activity, int magType) {
        return JSonHelper.LoadFromFile(FileUtil.getCachePagePath(activity, BookShelfCacheUtil.cacheName(PREFIX, magType)), Bookshelf.class);
    }

    public static void saveCache(Activity activity, int magType, Bookshelf bookshelf) {
        if (bookshelf == null) {
            return;
        }
        JSonHelper.SaveToFile(FileUtil.getCachePagePath(activity, BookShelfCacheUtil.cacheName(PREFIX, magType)), bookshelf);
    }

    /**
     * Puts the issue at the front of the cached shelf, or takes it out.
     */
    public static void changeOne(Activity activity, int magType, All_mag_page.MagListBean mag, boolean isAdd) {
        BookShelfCacheUtil.changeOne(activity, PREFIX, magType, mag, isAdd);
    }
}
