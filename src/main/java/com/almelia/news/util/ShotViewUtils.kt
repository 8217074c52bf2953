/*
 * Renders QR codes and draws long screenshots of a RecyclerView or ScrollView into bitmaps, and
 * can also save a shot as a PNG file. Each screenshot method sizes a bitmap to the full content
 * height and draws the content onto a Canvas over it. On a caught error it recycles the partly
 * built bitmap through shotView and returns null or false. The ScrollView variants differ in pixel
 * format and in whether the result is compressed and decoded again with a sample size before it is
 * returned or written. The methods have bodies, so implementing the interface is enough to use
 * them.
 */
package com.almelia.news.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 长图生成
 */
interface ShotViewUtils {

    /**
     * 生成二维码
     *
     * @param str
     * @param widthAndHeight
     * @return
     * @throws WriterException
     */
    @Throws(WriterException::class)
    fun createQRCode(str: String, widthAndHeight: Int): Bitmap {

        // Encoding errors are thrown as WriterException, which this method passes on to the
        // caller.
        val matrix =
                MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight)

        // The bitmap size comes from the matrix rather than from widthAndHeight, because the
        // writer may return a different size.
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Set modules become opaque black and all others opaque white, filled row by row.
                // In a 100-wide matrix, point (3, 2) lands at index 2 * 100 + 3 = 203.
                pixels[y * width + x] = if (matrix.get(x, y)) 0xff000000.toInt() else 0xffffffff.toInt()
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

        return bitmap

    }


    /**
     * 生成RecyclerView长图，横向padding相同，只需要设置一个参数即可
     *
     * @param view
     * @param padding 单位px
     * @return
     */
    fun shotRecyclerView(view: RecyclerView, padding: Int): Bitmap? {
        var bigBitmap: Bitmap? = null
        try {
            val adapter = view.adapter
            val size = adapter?.itemCount ?: 0
            var height = 0
            val paint = Paint()
            //缓存所有的item
            val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            val cacheSize = maxMemory / 8
            val bitmapCache =
                    LruCache<String, Bitmap>(cacheSize)
            for (i in 0 until size) {
                // Each position gets a new holder from the adapter and is bound off screen. This
                // builds item views even for rows that are not currently visible.
                val holder =
                        adapter?.createViewHolder(view as ViewGroup, adapter.getItemViewType(i))

                if (holder != null) {
                    adapter.onBindViewHolder(holder, i)

                    // Width is forced to the RecyclerView's width and height is left unbounded, so
                    // each item takes its natural height. Those heights are summed into the bitmap
                    // height.
                    holder.itemView.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                    view.width,
                                    View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )

                    holder.itemView.layout(
                            0,
                            0,
                            holder.itemView.measuredWidth,
                            holder.itemView.measuredHeight
                    )

                    // Each item's drawing cache is used as its bitmap. An item whose cache is null
                    // is not put in bitmapCache, but its height is still counted.
                    holder.itemView.isDrawingCacheEnabled = true
                    holder.itemView.buildDrawingCache()
                    val drawingCache = holder.itemView.drawingCache
                    if (drawingCache != null) {
                        bitmapCache.put("$i", drawingCache)
                    }
                    height += holder.itemView.measuredHeight
                }
            }
            // 创建对应大小的bitmap
            bigBitmap = Bitmap.createBitmap(
                    view.measuredWidth + padding * 2, // 可根据自己想要的长短改变；
                    height, Bitmap.Config.ARGB_8888
            )
            // The output is padding pixels wider on each side. For example, a 1080 px list with
            // padding 24 gives a 1128 px wide bitmap.
            val bigCanvas = Canvas(bigBitmap!!)
            val lBackground = view.background
            // A color background fills the whole canvas, and a bitmap background is stretched over
            // the whole canvas. With any other drawable, the new bitmap keeps its transparent
            // pixels.
            if (lBackground is ColorDrawable) {
                val lColor = lBackground.color
                bigCanvas.drawColor(lColor)
            } else if (lBackground is BitmapDrawable) {
                val bm = lBackground.bitmap
                val w = bm.width
                val h = bm.height

                val src = Rect(0, 0, w, h)
                val dst = Rect(0, 0, bigCanvas.width, bigCanvas.height)

                bigCanvas.drawBitmap(lBackground.bitmap, src, dst, paint)
            }
            height = 0
            // Items are drawn top to bottom in adapter order, each shifted right by padding. Each
            // cached bitmap is recycled once it has been drawn.
            for (i in 0 until size) {
                val cacheBitmap = bitmapCache["$i"]
                //left 值得是真正截取的recyclerview的内部的横向的padding
                bigCanvas.drawBitmap(cacheBitmap, 0f + padding, height.toFloat(), paint)
                height += cacheBitmap.height
                cacheBitmap.recycle()
            }
        } catch (e: OutOfMemoryError) {
            // After an out-of-memory error or any other exception, a bitmap that was already
            // created is recycled and null is returned.
            shotView(bigBitmap)
            return null
        } catch (e: Exception) {
            shotView(bigBitmap)
            return null
        }
        return bigBitmap
    }


    /**
     * 对ScrollView进行截屏并返回bitmap
     * @param scrollView
     * @return
     */
    fun shotScrollView(scrollView: ScrollView): Bitmap? {
        // 获取ScrollView实际高度
        var bigBitmap: Bitmap? = null
        var ms: ByteArrayOutputStream
        var height = 0
        // A ScrollView accepts only one direct child, so this loop sums that child's height.
        for (i in 0 until scrollView.childCount) {
            height += scrollView.getChildAt(i).height
        }
        try {
            // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, at the cost of
            // alpha and color depth.
            bigBitmap =
                    Bitmap.createBitmap(
                            scrollView.width, // 可根据自己想要的长短改变；
                            height, Bitmap.Config.RGB_565
                    )
            val bigCanvas = Canvas(bigBitmap!!)
            scrollView.draw(bigCanvas)
            if (bigBitmap != null) {
                ms = ByteArrayOutputStream()
                bigBitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        90,
                        ms
                )
                val bytes = ms.toByteArray()
                val options = BitmapFactory.Options()
                // The shot is compressed to JPEG at quality 90, then decoded with inSampleSize 2,
                // which halves each side. For example, a 1080 x 6000 shot comes back as 540 x
                // 3000, a quarter of the pixels.
                options.inSampleSize = 2
                // 压缩后按 1/2 采样重新解码
                bigBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            }
        } catch (e: OutOfMemoryError) {
            shotView(bigBitmap)
            // Out of memory shows a message asking the user to cut text. Every other failure shows
            // a generic message that the image could not be composed.
            ToastUtil.showToast("图片过大，请删减文字～")
            return null
        } catch (e: NullPointerException) {
            shotView(bigBitmap)
            ToastUtil.showToast("图片合成失败")
            return null
        } catch (e: Exception) {
            shotView(bigBitmap)
            ToastUtil.showToast("图片合成失败")
            return null
        }
        return bigBitmap
    }


    /**
     * 对ScrollView进行截屏并返回bitmap
     * @param scrollView
     * @return
     */
    fun shotScrollViewWidthStatus(scrollView: ScrollView): Bitmap? {
        // This is the same capture as shotScrollView without the JPEG round trip, so the bitmap
        // keeps its full size. Here the height loop is inside the try, so its failures are caught
        // too.
        var bigBitmap: Bitmap? = null
        try {
            // 获取ScrollView实际高度
            var height = 0
            for (i in 0 until scrollView.childCount) {
                height += scrollView.getChildAt(i).height
            }
            bigBitmap =
                    Bitmap.createBitmap(
                            scrollView.width, // 可根据自己想要的长短改变；
                            height, Bitmap.Config.RGB_565
                    )
            val bigCanvas = Canvas(bigBitmap!!)
            scrollView.draw(bigCanvas)
        } catch (e: OutOfMemoryError) {
            shotView(bigBitmap)
            ToastUtil.showToast("图片过大，请删减文字～")
            return null
        } catch (e: NullPointerException) {
            shotView(bigBitmap)
            ToastUtil.showToast("图片合成失败")
            return null
        } catch (e: Exception) {
            shotView(bigBitmap)
            ToastUtil.showToast("图片合成失败")
            return null
        }
        return bigBitmap
    }


    /**
     * 释放资源
     * @param bitmap
     */
    fun shotView(bitmap: Bitmap?) {
        try {
            // Null and already recycled bitmaps are skipped, so callers can pass a bitmap that was
            // never created.
            if (null != bitmap && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (e: Exception) {

        }

    }

    fun shotScrollViewToLocal(
            mActivity: Activity?,
            scrollView: ScrollView,
            path: String
    ): Boolean {
        // 获取ScrollView实际高度
        var bigBitmap: Bitmap?
        var ms: ByteArrayOutputStream
        var height = 0
        for (i in 0 until scrollView.childCount) {
            height += scrollView.getChildAt(i).height
        }
        try {
            bigBitmap =
                    Bitmap.createBitmap(
                            scrollView.width, // 可根据自己想要的长短改变；
                            height, Bitmap.Config.ARGB_8888
                    )
            val bigCanvas = Canvas(bigBitmap)
            scrollView.draw(bigCanvas)
            if (null != bigBitmap) {
                // The directory is the text before the last slash. A path with no slash makes
                // substring throw, and the general catch then returns false.
                val netFileName = path.substring(0, path.lastIndexOf("/"))
                var dir = File(netFileName)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir = File(path)
                if (!dir.exists()) {
                    dir.createNewFile()
                }
                ms = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument is ignored. This round trip only serves
                // to decode the bitmap again with a sample size.
                bigBitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        90,
                        ms
                )
                val bytes = ms.toByteArray()
                val options = BitmapFactory.Options().apply {
                    // BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2.
                    // For example, a 1080 x 6000 shot is written as 540 x 3000.
                    inSampleSize = 3
                }
                // 按 1/3 采样重新解码后写入文件
                bigBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                // use closes the stream even when compress or flush throws. The IOException then
                // reaches the catch below and false is returned.
                FileOutputStream(dir).use { fos ->
                    bigBitmap!!.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            fos
                    )
                    fos.flush()
                }
                ms.close()
                bigBitmap.recycle()
                return true
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: OutOfMemoryError) {

        } catch (e: Exception) {

        }

        // This is reached after a caught OutOfMemoryError or general exception, or when bigBitmap
        // is null.
        return false

    }
}
