/*
 * Pages through an article's images in a ViewPager, inflating one page for each entry in datas.
 * Each page shows a label image, a gyroscope-driven cover image and the entry's content text.
 * Tapping the cover opens the photo viewer with the sources of all images. When isDownload is
 * true, images load from local files in the magazine folder found from magId; otherwise they load
 * from coverUrl. notifyDataSetChanged and getItemPosition share mChildCount so that pages already
 * built are recreated after a data change instead of being reused.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.model.Article_detail
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.util.ActUtil
import com.almelia.news.util.FileUtil
import com.almelia.news.util.OssUrlUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.gyroscope.GyroscopeBitmapDisplayer
import com.almelia.news.util.gyroscope.GyroscopeImageView
import java.io.File

class ArticleImgsPagerAdapter(
        var mContext: Context?,
        var datas: List<Article_detail.ArticleImgsBeanX>,
        var isDownload: Boolean?,
        var magId: Int?,
        var articleData: Mag_column_detail.ColumnListBean.ArticlesBean?) : PagerAdapter() {
    /**
     * Pages left to report as POSITION_NONE after a data change, so they get rebuilt.
     */
    private var mChildCount = 0
    /**
     * Passed to OssUrlUtils.getLabelUrl when the label image is chosen, with -1 used while it is
     * null.
     */
    var columnTypeId: Int? = null

    var isPortrait=true

    override fun getCount(): Int {
        return datas.size
    }

    /**
     * The inflated page view is itself the key object, which isViewFromObject compares by identity
     * and destroyItem casts back to View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): View {
        var view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_articleimgs, container, false)
        bindData(view, position)
        container.addView(view)
        return view
    }

    private fun bindData(view: View, position: Int) {
        // The full source array is built at click time, so it reflects datas as it is then. With
        // isDownload true, magId must be non-null or the !! throws.
        val interf = RxUtils.OnClickInterf {
            val ss = arrayOfNulls<String?>(datas.size)
            for (i in ss.indices) {
                if (isDownload == true) {
                    ss[i] = "file://${FileUtil.getMagPathById(magId!!)}${File.separatorChar}${datas[i].cover}"
                } else {
                    ss[i] = datas[i].coverUrl
                }
            }
            // Only the online branch passes articleData to the photo viewer; the downloaded branch
            // opens it with the local file path and the array alone.
            if (isDownload == true) {
                ActUtil.startPhotoAct(mContext, "file://${FileUtil.getMagPathById(magId!!)}${File.separatorChar}${datas[position].cover}", ss)
            } else {
                ActUtil.startPhotoAct(mContext, datas[position].coverUrl, ss,articleData)
            }
        }
        // A null magId or columnTypeId becomes -1 before the label URL is built.
        ImageLoader.getInstance().displayImage(OssUrlUtils.getLabelUrl(magId
                ?: -1, isDownload == true, columnTypeId
                ?: -1, articleData?.column?.columnTypeData)
                , view.findViewById<ImageView>(R.id.img_mark), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        view.findViewById<View>(R.id.group_portrait).visibility = View.VISIBLE

        // Loading waits for post so the view has been laid out and width and height are real sizes
        // for GyroscopeBitmapDisplayer; before layout both would be 0.
        view.findViewById<ImageView>(R.id.view)?.post {
            val gyroView = view.findViewById<GyroscopeImageView>(R.id.view)
            val width = gyroView.width
            val height = gyroView.height
            // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888. The
            // null placeholders leave the view empty while loading or on failure.
            val options = DisplayImageOptions.Builder().showImageForEmptyUri(null)
                    .showImageOnFail(null)
                    .showImageOnLoading(null)
                    .cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .displayer(GyroscopeBitmapDisplayer(width, height, gyroView))
                    .bitmapConfig(Bitmap.Config.RGB_565).build()
            if (isDownload == true) {
                val s = "file://${FileUtil.getMagPathById(magId!!)}${File.separatorChar}${datas[position].cover}"
                ImageLoader.getInstance().displayImage(s, gyroView, options)
            } else {
                ImageLoader.getInstance().displayImage(datas[position].coverUrl, gyroView, options)
            }
        }
        // The safe call skips the text when the layout has no txt_desc view.
        view.findViewById<TextView>(R.id.txt_desc)?.text = datas[position].content
        RxUtils.rxClick(view.findViewById<ImageView>(R.id.view), interf)
    }



    /**
     * The cast holds because instantiateItem returns the page view as its key object.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }



    /**
     * Arms the counter so that the next getCount() calls to getItemPosition report POSITION_NONE.
     */
    override fun notifyDataSetChanged() {
        // 记录子节点的个数
        mChildCount = getCount()
        super.notifyDataSetChanged()
    }

    /**
     * Example: with 3 images, notifyDataSetChanged sets mChildCount to 3, so the next three calls
     * return POSITION_NONE and count it down to 0. Calls after that fall back to the default
     * result.
     */
    override fun getItemPosition(`object`: Any): Int {
        if (mChildCount > 0) {
            mChildCount--
            // 返回该位置状态在Adapter中修改过，返回POSITION_NONE表示该position位置的item已经没用了，要PagerAdapter重新获取新的结果。
            return POSITION_NONE
        }
        return super.getItemPosition(`object`)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
