package com.almelia.news

import android.Manifest
import android.graphics.Bitmap
import android.view.View

import androidx.core.app.ActivityCompat

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.almelia.news.util.BitmapUtils

/**
 * Saves the loaded image of a long-pressed web picture to the system album, as WebViewActivity
 * does: with the storage permission it is written off the main thread, without it the permission
 * is requested.
 */
internal class ImageLoadingListenerImpl(private val activity: BaseActivity) : SimpleImageLoadingListener() {

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        if (loadedImage != null) {
            try {
                if (RxPermissions(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Thread {
                        BitmapUtils.SaveImageToSysAlbum(loadedImage, System.currentTimeMillis().toString(), activity, true, false)
                    }.start()
                } else {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 10000)
                }
            } catch (e: Exception) {
            }
        }
        super.onLoadingComplete(imageUri, view, loadedImage)
    }
}
