/*
 * Contract a crop flow uses to get its parameters and host activity, and to report a cropped Uri,
 * a cancellation or a failure.
 */
package com.almelia.news.util.other;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
    CropParams getCropParams();

    Activity getContext();

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);
}
