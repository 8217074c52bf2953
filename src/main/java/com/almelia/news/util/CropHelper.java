package com.almelia.news.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.almelia.news.util.other.CropHandler;

/**
 * Hands the result of the crop screen (request code 127) to its CropHandler; other results are
 * left alone.
 */
public class CropHelper {
    public static final int REQUEST_CROP = 127;

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null || requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            Uri uri = data != null && data.getData() != null ? data.getData() : handler.getCropParams().uri;
            handler.onPhotoCropped(uri);
        }
    }
}
