package com.almelia.news.util;

import android.app.Activity;

import com.almelia.news.common.GlobleData;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.Bookshelf;

import java.util.ArrayList;

/**
 * The user's bookshelf as last loaded, one cache file per user and magazine type (0 holds every
 * type), so the shelf shows before the network answers.
 */
public class BookShelfCacheUtil {

    static String cacheName(String prefix, int magType) {
        return prefix + (GlobleData.user == null ? 0 : GlobleData.user.id) + "_" + magType;
    }

    public static Bookshelf loadCache(Activity activity, int magType) {
        return JSonHelper.LoadFromFile(FileUtil.getCachePagePath(activity, cacheName("bookshelf_", magType)), Bookshelf.class);
    }

    public static void saveCache(Activity activity, int magType, Bookshelf bookshelf) {
        if (bookshelf == null) {
            return;
        }
        JSonHelper.SaveToFile(FileUtil.getCachePagePath(activity, cacheName("bookshelf_", magType)), bookshelf);
    }

    /**
     * Puts the magazine at the front of the cached shelf of its type and of the all-types shelf,
     * or takes it out of both.
     */
    public static void changeOne(Activity activity, int magType, All_mag_page.MagListBean mag, boolean isAdd) {
        changeOne(activity, "bookshelf_", magType, mag, isAdd);
        if (magType != 0) {
            changeOne(activity, "bookshelf_", 0, mag, isAdd);
        }
    }

    static void changeOne(Activity activity, String prefix, int magType, All_mag_page.MagListBean mag, boolean isAdd) {
        String path = FileUtil.getCachePagePath(activity, cacheName(prefix, magType));
        Bookshelf bookshelf = JSonHelper.LoadFromFile(path, Bookshelf.class);
        if (bookshelf == null) {
            bookshelf = new Bookshelf();
            bookshelf.status = 1;
        }
        if (bookshelf.magList == null) {
            bookshelf.magList = new ArrayList<>();
        }
        for (int i = bookshelf.magList.size() - 1; i >= 0; i--) {
            All_mag_page.MagListBean one = bookshelf.magList.get(i);
            if (one != null && one.id == mag.id) {
                bookshelf.magList.remove(i);
            }
        }
        if (isAdd) {
            bookshelf.magList.add(0, mag);
        }
        JSonHelper.SaveToFile(path, bookshelf);
    }
}
