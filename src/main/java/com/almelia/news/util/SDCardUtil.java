/*
 * Builds fixed paths under the external storage root: a download folder and an app folder inside
 * it.
 */
package com.almelia.news.util;

import android.os.Environment;

public class SDCardUtil
{
    /*********************Magzine********************/
    public static String getMagzineDownloadFolder()
    {
        return Environment.getExternalStorageDirectory().getPath() + "/" + "AlmeLiaNews";
    }

    public static String getAppFolder()
    {
        return getMagzineDownloadFolder() + "/" + "app";
    }
}
