/*
 * Loads a user avatar URL into a SkinImageView with Universal Image Loader and can also draw the
 * verified badge.
 */
package com.almelia.news.util

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.customview.skin.SkinImageView

object ImageForNetUtils {
    fun showHeadImageView(url: String?, isOffical: Int?, img: SkinImageView?, isNeedUserV: Boolean = true) {
        // Delegates with optionsType 1, which selects the headImageOptions display options.
        showHeadImageView(url, isOffical, img, isNeedUserV, 1)
    }

    fun showHeadImageView(url: String?, isOffical: Int?, img: SkinImageView?, isNeedUserV: Boolean, optionsType: Int = 1) {
        try {
            if (optionsType == 1) {
                ImageLoader.getInstance().displayImage(url, img, NewsApplication.headImageOptions)
            } else {
                ImageLoader.getInstance().displayImage(url, img, NewsApplication.headImageOptions2)
            }
            if (isNeedUserV) {
                // Only isOffical equal to 1 turns the badge on; null or any other value passes
                // false.
                img?.addUserV(isOffical == 1)
            }
        } catch (e: Exception) {
        }
    }
}
