/*
 * Binds one magazine entry from All_mag_page.MagListBean into a grid cell: cover image, new badge,
 * title lines, read-percent text and, depending on the screen type, download-state overlays.
 * setData does the full bind and stores the item in mData, while call, the Callback entry point,
 * redraws only the overlays when a download update arrives for the same id or when edit mode
 * changes. The type passed at construction selects the overlay path: 2 uses setProgressStateType2,
 * 4 uses setProgressState plus setDownloadFinshEdit, and 5 shows a locally stored cover. Every
 * overlay method reads adapter?.isEdit at call time, so toggling edit mode only needs call(null)
 * on each holder.
 */
package com.almelia.news.ui.viewholder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.StoryDetailProgress
import com.almelia.news.model.All_mag_page
import com.almelia.news.ui.adapter.EditAndCallbackAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.FileUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.downloadmag.PackageDownloadManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * View holder whose behaviour is chosen by type (2, 4, 5 or any other value) and whose edit-mode
 * overlays follow the isEdit flag of the optional adapter; a null adapter is treated as not
 * editing.
 */
class HomePDFViewholder(viewGroup: ViewGroup, var type: Int?, var adapter: EditAndCallbackAdapter?) : BaseRecyclerViewHolder<All_mag_page.MagListBean>(viewGroup, R.layout.itemview_homemagzine), Callback<All_mag_page.MagListBean>, KTDialogUtils {

    /**
     * Last bound item; call uses it to match incoming updates by id and to redraw when it receives
     * null.
     */
    var mData: All_mag_page.MagListBean? = null


    override fun setData(data: All_mag_page.MagListBean?, position: Int) {
        super.setData(data, position)
        // Views are recycled, so flags changed by an earlier bind are reset at the start of each
        // bind.
        itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.INVISIBLE
        mData = data
        // The new badge appears only for items with isNew == 1 outside types 4 and 5, and each
        // such bind also passes the item's magType and id to IsNewUtils.putNewMag.
        if (data != null && data!!.isNew == 1 && type != 4 && type != 5) {
            IsNewUtils.putNewMag(data.magType, data!!.id)
            itemView?.findViewById<SkinImageView>(R.id.img_type)?.visibility = View.VISIBLE
        } else {
            itemView?.findViewById<SkinImageView>(R.id.img_type)?.visibility = View.GONE
        }
        // Any exception thrown while formatting the date or the titles is caught and dropped, so
        // the cover, overlays and click handler below are still set up.
        try {
            // The percent text and both titles are written only when releaseDate is non-null.
            if (data?.releaseDate != null) {
                val readprecent = data?.readPercent
                // -1 clears the text, 0 and 100 get fixed labels, and any other value is shown
                // inline, e.g. 35 gives "已读35%".
                when (readprecent) {
                    -1 -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.setText("")
                    0 -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.setText("未阅读")
                    100 -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.setText("已读完 ")
                    else -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.setText("已读${readprecent}%")
                }


                // Only a magType 1 item with vol exactly 1 gets the fixed first-issue label in
                // tv_title instead of a date.
                if (data?.magType == 1 && data?.vol == 1.toFloat()) {
                    var str2 = "总第${StringUtils.noLastZero(data?.vol)}期"
                    itemView?.findViewById<TextView>(R.id.tv_title)?.setText("创刊号")
                    itemView?.findViewById<TextView>(R.id.tv_title2)?.setText(str2)
                    itemView?.findViewById<TextView>(R.id.tv_title2)?.visibility = View.VISIBLE
                } else if (data?.magType != 3 && data?.magType != 4) {
                    var str = StringBuilder()
                    var str2 = StringBuilder()
                    // releaseDate is read as epoch milliseconds and shown as yyyy.MM.dd.
                    str.append(SimpleDateFormat("yyyy.MM.dd").format(Date(data?.releaseDate?.toLong()!!)))
                    str2.append("总第${StringUtils.noLastZero(data?.vol)}期")
                    itemView?.findViewById<TextView>(R.id.tv_title)?.setText(str.toString())
                    itemView?.findViewById<TextView>(R.id.tv_title2)?.setText(str2.toString())
                    itemView?.findViewById<TextView>(R.id.tv_title2)?.visibility = View.VISIBLE
                } else {
                    itemView?.findViewById<TextView>(R.id.tv_title)?.setText(data?.title)
                    itemView?.findViewById<TextView>(R.id.tv_title2)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(R.id.tv_title2)?.setText("")
                }
            }
        } catch (e: Exception) {

        }
        // The placeholder is set before the image load starts, so a recycled cell does not keep
        // showing the previous item's cover while loading.
        itemView?.findViewById<SkinImageView>(R.id.img_cover)?.setImageDrawable(context.resources.getDrawable(R.drawable.item_defatult_ver))
        itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = View.GONE
        if (type != null && type == 2) {
            setProgressStateType2(data)
        } else if (type != null && type == 4) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            setProgressState(data)
            // For type 4 the select icon is shown in edit mode only when the item has isEnd == 1,
            // since isDownLoad is passed as false.
            setDownloadFinshEdit(data != null && data?.isEnd == 1, adapter?.isEdit, false, data?.select, itemView?.findViewById<SkinImageView>(R.id.img_select))
        }
        Log.d("TAG", "setData: $type ---${data?.coverUrl}")
        // Type 5 lists items whose files are stored locally, so the select icon is always
        // available in edit mode (isDownLoad true) and the success icon stays visible.
        if (type != null && type == 5) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.VISIBLE
            if (data != null) {
                var cover = "file://" + FileUtil.getMagPathById(data!!.id) + File.separatorChar + data?.cover
                val imgLoader = ImageLoader.getInstance()
                imgLoader.displayImage(cover, itemView?.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.displayImageOptions)

            }
            setDownloadFinshEdit(data != null && data?.isEnd == 1, adapter?.isEdit, true, data?.select, itemView?.findViewById<SkinImageView>(R.id.img_select))


        } else {
            val imgLoader = ImageLoader.getInstance()
            imgLoader.displayImage(data?.coverUrl, itemView?.findViewById<SkinImageView>(R.id.img_cover),
                    NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }

        // The click handler captures this bind's data, so a rebind replaces it with the new item.
        RxUtils.rxClick(itemView!!) {
            //点击打开杂志
            ActUtil.startPdfDetailsAct(context, data)
        }
    }

    /**
     * Shows the edit-mode overlay: the mask is always visible in edit mode, and the select icon is
     * VISIBLE when isEnd or isDownLoad is true, otherwise INVISIBLE so it keeps its space.
     * imgSelect shows the selected drawable only when select == 1. Outside edit mode the icon and
     * mask are hidden.
     */
    private fun setDownloadFinshEdit(isEnd: Boolean, isEdit: Boolean?, isDownLoad: Boolean, select: Int?, imgSelect: ImageView?) {
        if (isEdit == true) {
            itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = if (isEnd || isDownLoad) View.VISIBLE else View.INVISIBLE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = if (isEnd || isDownLoad) View.INVISIBLE else View.GONE
            if (select == 1) {
                imgSelect?.setImageResource(R.drawable.down_button_selected)
            } else {
                imgSelect?.setImageResource(R.drawable.down_button_normal)
            }
        } else {
            itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Receives download and edit updates. A null argument redraws from mData, typically after edit
     * mode changes; a non-null item is applied only when its id matches the bound item, and its
     * state is copied into mData so later null redraws use it.
     */
    override fun call(data: All_mag_page.MagListBean?) {
        if (type != null && type == 2) {
            if (data == null) {
                setProgressStateType2(mData)
            } else {
                if (mData?.id == data!!.id) {
                    mData?.state = data!!.state
                    setProgressStateType2(data)
                }
            }
        } else {
            // Redraws only the select icon and mask; isDownLoad is true only for type 5, matching
            // what setData passes for that type.
            if (data == null) {
                // isEnd follows the bound item, so the select icon matches what the bind shows in
                // edit mode.
                setDownloadFinshEdit(mData != null && mData?.isEnd == 1, adapter?.isEdit, type != null && type == 5, mData?.select, itemView?.findViewById<SkinImageView>(R.id.img_select))
            } else {
                if (mData?.id == data!!.id) {
                    mData?.state = data!!.state
                    setProgressState(data)
                }
            }

        }
    }

    /**
     * Sets overlays for type 2 by state: 2 shows the success icon, 3 and 4 set the fail icon
     * INVISIBLE, and 1 or any other value hides every status icon. The progress bar and wait icon
     * are hidden in every branch.
     */
    private fun setProgressStateType2(data: All_mag_page.MagListBean?) {
        if (data?.state == 2) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.VISIBLE
            itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.GONE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.GONE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
        } else if (data?.state == 1) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.INVISIBLE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.GONE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
        } else if (data?.state == 3 || data?.state == 4) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.INVISIBLE
        } else {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.GONE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
        }
        // Runs last and sets img_select, view_mask and tv_end_type again from edit mode and
        // select, so it overrides the values those views got in the branches above.
        setSelect(true, data?.select)
    }

    /**
     * 设置选择
     */
    private fun setSelect(isEnd: Boolean, select: Int?) {
        // Edit mode shows the mask and, with the isEnd value true that setProgressStateType2
        // passes, a visible select icon and an INVISIBLE tv_end_type; only the drawable differs
        // between select 1 and other values.
        if (adapter != null && adapter?.isEdit == true) {
            if (select == 1) {
                itemView?.findViewById<SkinImageView>(R.id.img_select)?.setImageResource(R.drawable.down_button_selected)
                itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = View.VISIBLE
                itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
                itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = if (isEnd) View.INVISIBLE else View.GONE
                itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = if (isEnd) View.VISIBLE else View.INVISIBLE
            } else {
                itemView?.findViewById<SkinImageView>(R.id.img_select)?.setImageResource(R.drawable.down_button_normal)
                itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
                itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = if (isEnd) View.INVISIBLE else View.GONE
                itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = if (isEnd) View.VISIBLE else View.INVISIBLE
            }
        } else {
            // Outside edit mode the drawable is reset to unselected and the icon, mask and end
            // label are all hidden.
            itemView?.findViewById<SkinImageView>(R.id.img_select)?.setImageResource(R.drawable.down_button_normal)
            itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.GONE
        }
    }

    /**
     * Sets overlays for type 4 from the download state: 2 shows the success icon, 1 shows
     * progress, 3 and 4 show the fail icon, and any other state clears every overlay. States 1 to
     * 4 all keep the mask visible.
     */
    private fun setProgressState(data: All_mag_page.MagListBean?) {
        if (data?.state == 2) {
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.INVISIBLE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.GONE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.VISIBLE
        } else if (data?.state == 1) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.INVISIBLE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.GONE
            // A live task in PackageDownloadManager keyed by this id takes priority over the
            // stored progress field.
            if (PackageDownloadManager.getInstance().downloadTasks != null && PackageDownloadManager.getInstance().downloadTasks.get(data!!.id) != null) {
                var percent = PackageDownloadManager.getInstance().downloadTasks.get(data!!.id).floatPercent
                // percent 0 with isEnd == 1 shows the wait icon and hides the bar; e.g. percent 40
                // hides the wait icon and shows the bar at 40.
                itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = if (percent == 0 && data?.isEnd == 1) View.VISIBLE else View.GONE
                itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = if (percent == 0 && data?.isEnd == 1) View.GONE else View.VISIBLE
                itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.setProgress(percent)
            } else if (data?.progress != null) {
                var percent = data?.progress
                itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = if (percent == 0 && data?.isEnd == 1) View.VISIBLE else View.GONE
                // With stored progress, 0 always hides the bar, and the wait icon appears only
                // when isEnd == 1 as well.
                itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = if (percent == 0) View.GONE else View.VISIBLE
                itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.setProgress(percent!!)
            }else{
                itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility =  View.GONE
                itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
            }
        } else if (data?.state == 3 || data?.state == 4) {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
            // The end label stays INVISIBLE (space kept) for isEnd == 1 and is GONE otherwise.
            itemView?.findViewById<TextView>(R.id.tv_end_type)?.visibility = if (data?.isEnd == 1) View.INVISIBLE else View.GONE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.VISIBLE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
        } else {
            itemView?.findViewById<ImageView>(R.id.img_downloadsuccess)?.visibility = View.GONE
            itemView?.findViewById<ImageView>(R.id.img_downloadfail)?.visibility = View.GONE
            itemView?.findViewById<StoryDetailProgress>(R.id.progressBar)?.visibility = View.GONE
            itemView?.findViewById<View>(R.id.view_mask)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.img_wait)?.visibility = View.GONE
        }
    }


}
