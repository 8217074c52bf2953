package com.almelia.news.util.other;

import android.net.Uri;

import com.almelia.news.NewsApplication;

import java.io.File;

/**
 * Where a crop writes its picture when the crop screen does not return one.
 */
public class CropParams {
    public Uri uri;

    public CropParams() {
        uri = Uri.fromFile(new File(NewsApplication.instance.getCacheDir(), "crop_cache_file.jpg"));
    }
}
