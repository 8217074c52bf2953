/*
 * Binds one magazine entry to a list row: it fills in the cover, reading-progress text, title
 * lines and new badge, draws the download and selection overlays, and decides what a tap does. The
 * constructor's type picks the path. Type 2 rows draw their overlays with setProgressStateType2,
 * type 4 rows use setProgressState plus setDownloadFinshEdit, and type 5 rows load the cover from
 * a local file. Other rows only open the item when tapped. setData stores the item in mData and
 * registers the click handler, and call lets outside code redraw the row later with new state for
 * the item that has the same id. Edit mode and the shared callback are read from the adapter on
 * each use, and selection toggles write directly into the item's select field before that callback
 * is notified.
 */
package com.almelia.news.ui.viewholder

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.All_mag_page
import com.almelia.news.ui.adapter.EditAndCallbackAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.FileUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SPUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.downloadmag.PackageDownloadManager
import kotlinx.android.synthetic.main.itemview_homemagzine.view.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * type is compared against 2, 4 and 5 throughout the class. A null type falls into the same
 * branches as any other value that is not one of those three.
 */
class HomeMagzineViewholder(viewGroup: ViewGroup?, var type: Int?, var adapter: EditAndCallbackAdapter?) :
    BaseRecyclerViewHolder<All_mag_page.MagListBean>(viewGroup, R.layout.itemview_homemagzine), Callback<All_mag_page.MagListBean>, KTDialogUtils {
    /**
     * Holds the last item bound by setData. call compares incoming ids against it, and the click
     * handler reads it when it opens or selects the item.
     */
    var mData: All_mag_page.MagListBean? = null

    /**
     * Views are recycled, so every visibility that a later branch may change is first set or reset
     * here. Otherwise a row could keep overlays from the item it showed before.
     */
    override fun setData(data: All_mag_page.MagListBean?, position: Int) {
        super.setData(data, position)
        itemView.findViewById<TextView>(R.id.tv_end_type)?.visibility = View.INVISIBLE
        mData = data
        // The new badge is only shown outside types 4 and 5. Each bind that shows it also passes
        // the item's magType and id to IsNewUtils.putNewMag.
        if (data != null && data.isNew == 1) {
            if (type == 4 || type == 5) {
                itemView?.img_type?.visibility = View.GONE
            } else {
                IsNewUtils.putNewMag(data.magType, data.id)
                itemView?.img_type?.visibility = View.VISIBLE
            }
        } else {
            itemView?.img_type?.visibility = View.GONE
        }

        // Any exception thrown while building the progress or title text is caught and ignored. In
        // that case the text views keep whatever they held before. Nothing here runs when
        // releaseDate is null.
        try {
            if (data != null && data.releaseDate != null) {
                // readPercent maps to one of four texts: -1 gives an empty string, 0 and 100 give
                // fixed labels, and any other value is shown as a percentage. For example, 37
                // becomes "已读37%".
                val intValue = data.readPercent
                if (intValue == -1) {
                    itemView?.tv_readprecent?.text = ""
                } else if (intValue == 0) {
                    itemView?.tv_readprecent?.text = "未阅读"
                } else if (intValue == 100) {
                    itemView?.tv_readprecent?.text = "已读完 "
                } else {
                    itemView?.tv_readprecent?.text = "已读" + intValue + "%"
                }
                // Three title layouts. A magType 1 item with vol exactly 1 gets a fixed
                // first-issue label plus its issue number. A magType 3 or 4 item shows its title
                // with an empty second line. Every other item shows its release date plus its
                // issue number.
                val builder: StringBuilder?
                if (data.magType == 1&&data.vol==1f) {
                    builder =
                        StringBuilder().append("总第").append(StringUtils.noLastZero(data.vol)).append("期")
                    itemView?.tv_title?.text = "创刊号"
                    itemView?.tv_title2?.text = builder.toString()
                itemView?.tv_title2?.visibility = View.VISIBLE
                } else if (data.magType == 3 || data.magType == 4) {
                    itemView?.tv_title?.text = data.title
                    itemView?.tv_title2?.visibility = View.VISIBLE
                    itemView?.tv_title2?.text = ""
                } else {
                    // The main line holds only the formatted date, and the second line holds the
                    // issue number built from vol through StringUtils.noLastZero.
                    builder = StringBuilder()
                    val builderTwo= StringBuilder()
                    val f = SimpleDateFormat("yyyy.MM.dd")
                    // releaseDate is converted to a Long and read as epoch milliseconds. It is
                    // then formatted as yyyy.MM.dd in the device's default time zone.
                    val d1 = Date(java.lang.Long.valueOf(data.releaseDate!!.toLong()))
                    val p1 = f.format(d1)
                    builder.append(p1)
                    builderTwo.append("总第").append(StringUtils.noLastZero(data.vol)).append("期")
                    itemView?.tv_title?.text = builder.toString()
                    itemView?.tv_title2?.text = builderTwo.toString()
                    itemView?.tv_title2?.visibility = View.VISIBLE

                }
            }
        } catch (e: Exception) {
        }



        // The placeholder drawable is set first, so a recycled row shows it until the new cover
        // has loaded.
        itemView?.img_cover?.setImageDrawable(context.resources
                .getDrawable(R.drawable.item_defatult_ver))
        itemView?.img_select?.visibility = View.GONE
        // Only types 2 and 4 draw their download overlays here. Type 5 gets its overlay further
        // down.
        if (type == 2) {
            setProgressStateType2(mData)
        } else if (type == 4) {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            setProgressState(data)
            setDownloadFinshEdit(data != null && data.isEnd == 1, adapter?.isEdit, false, data?.select, itemView?.img_select)
        }
        Log.d("TAG", "setData: ${type}"+" ---"+data?.coverUrl)
        if (type != 5) {
            ImageLoader.getInstance().displayImage(data?.coverUrl, itemView?.img_cover, NewsApplication.unImageOnLoadingNoDisplayerOptions)
        } else {
            itemView?.img_downloadsuccess?.visibility = View.VISIBLE
            if (data != null) {
                ImageLoader.getInstance().displayImage(
                        "file://" + FileUtil.getMagPathById(data.id) + File.separatorChar + data.cover,
                        itemView?.img_cover, NewsApplication.displayImageOptions)
            }
            setDownloadFinshEdit(data != null && data.isEnd == 1, adapter?.isEdit, true, data?.select, itemView?.img_select)
        }
        // The handler reads adapter.isEdit when the tap happens, not when the row is bound, so
        // switching edit mode does not require a rebind for taps to behave correctly.
        RxUtils.rxClick(itemView) {
            // Taps are routed by type in this order: type 5, then type 4, then type 2, then all
            // remaining types including null. Remaining types only open the item.
            if (type == null || type != 5) {
                if (type == null || type != 4) {
                    if (type == null || type != 2) {
                        if (mData?.magType==4){
                            ActUtil.startMagazineArticleListAct(context, mData!!.id )
                        }else{
                            ActUtil.startMagzineDetailsAct(context, mData, itemView.img_cover, true, null, false)
                        }
                    } else {
                        // In edit mode a type 2 tap flips mData.select between 0 and 1 and redraws
                        // the overlay. It then hands the item to the adapter's callback so the
                        // owner can react to the change.
                        if (adapter != null && adapter!!.isEdit) {
                            if (mData?.select == 1) {
                                mData?.select=0
                            } else {
                                mData?.select=1
                            }
                            setProgressStateType2(mData)
                            adapter?.callback?.call(mData)
                        } else {
                            if (mData?.magType==4){
                                ActUtil.startMagazineArticleListAct(context,mData!!.id  )
                            }else{
                                // Items that are not magType 4 open a PDF screen when isPdfType is
                                // 1, and the regular details screen otherwise.
                                if (mData?.isPdfType==1){
                                    ActUtil.startPdfDetailsAct(context,data)

                                }else{
                                    ActUtil.startMagzineDetailsAct(context, mData, itemView.img_cover, true, null, false)
                                }
                            }
                        }
                    }
                } else {
                    // In edit mode a type 4 tap toggles selection, except on items whose isEnd is
                    // 0. For those it shows a toast and returns without changing select.
                    if (adapter != null && adapter!!.isEdit) {
                        if (data?.isEnd == 0) {
                            ToastUtil.showToast("更新中...")
                            return@rxClick
                        }
                        if (data?.select == 1) {
                            data.select=0
                        } else {
                            data?.select=1
                        }
                        setDownloadFinshEdit(data != null && data.isEnd == 1, adapter?.isEdit, false, data?.select, itemView?.img_select)
                        adapter?.callback?.call(mData)
                    } else {
                        // Outside edit mode, a type 4 tap does nothing unless state is 3 or 4, the
                        // states that setProgressState draws with the fail icon. Only those states
                        // queue the download again.
                        if (data?.state==3||data?.state==4){
                            // With no data connection the tap is dropped silently.
                            if (!NetWorkUtils.dataConnected(context)){
                                return@rxClick
                            }

                            // The Wi-Fi check only runs when the context is an Activity, since the
                            // dialog needs one. With any other context the download is queued
                            // directly.
                            if (context != null && context is Activity){
                                if (!NetWorkUtils.isWifi(context)) {
                                    // The Downloadnet preference defaults to false. While it is
                                    // false, a download on a non-Wi-Fi connection first asks the
                                    // user for consent.
                                    val unBoolean = SPUtils.get(context, "Downloadnet", false)
                                    if (!(unBoolean as Boolean)) {
                                        // If the user confirms, Downloadnet is saved as true so
                                        // later non-Wi-Fi taps skip the dialog, and the item is
                                        // queued. The return below keeps it from also being queued
                                        // without confirmation.
                                        confirmDialog(context as Activity , "设置非WIFI不能下载，是否开启", Callback<Int> {
                                            SPUtils.put(context, "Downloadnet", true)
                                            PackageDownloadManager.getInstance().addNew(data)
                                        })
                                        return@rxClick
                                    }
                                }
                            }
                            PackageDownloadManager.getInstance().addNew(data)
                        }
                    }
                }
            } else {
                // A type 5 row toggles selection in edit mode without the isEnd check that type 4
                // rows apply. It passes isDownLoad as true, so the selector is shown whatever
                // isEnd is.
                if (adapter != null && adapter!!.isEdit) {
                    if (data?.select == 1) {
                        data?.select=0
                    } else {
                        data?.select=1
                    }
                    setDownloadFinshEdit(data != null && data.isEnd == 1, adapter?.isEdit, true, data?.select, itemView?.img_select)
                    adapter?.callback?.call(mData)
                } else {
                    if (mData?.magType==4){
                        ActUtil.startMagazineArticleListAct(context, mData!!.id )
                    }else{
                        ActUtil.startMagzineDetailsAct(context, mData, itemView.img_cover, true, null, false)
                    }
                }
            }
        }
    }

    // 设置下载完成进入编辑模式的显示
    private fun setDownloadFinshEdit(isEnd: Boolean, isEdit: Boolean?, isDownLoad: Boolean, select: Int?, imgSelect: ImageView?) {
        // In edit mode the mask is always shown. The selector is visible only when the item has
        // finished (isEnd) or the row counts as downloaded; otherwise it is only invisible, so the
        // layout keeps its space.
        if (isEdit == true) {
            itemView?.img_select?.visibility = if (isEnd || isDownLoad) View.VISIBLE else View.INVISIBLE
            itemView?.view_mask?.visibility = View.VISIBLE
            // tv_end_type takes its space as INVISIBLE for selectable items and collapses to GONE
            // for the rest.
            itemView?.tv_end_type?.visibility = if (isEnd || isDownLoad) View.INVISIBLE else View.GONE
            if (select == 1) {
                imgSelect?.setImageResource(R.drawable.down_button_selected)
            } else {
                imgSelect?.setImageResource(R.drawable.down_button_normal)
            }
        } else {
            itemView?.img_select?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.GONE
            itemView?.tv_end_type?.visibility = View.INVISIBLE
        }

    }

    /**
     * Two kinds of update arrive here. A null argument means a general refresh, and the row is
     * redrawn from mData. A non-null item only affects this row if its id matches mData's id; its
     * state is then copied into mData and the overlay is redrawn.
     */
    override fun call(data: All_mag_page.MagListBean?) {
        // Type 2 rows use their own overlay method. Every other type, type 5 included, goes
        // through setProgressState when a matching item arrives.
        if (type != 2) {
            if (data == null) {
                setDownloadFinshEdit(mData != null && mData?.isEnd == 1, adapter?.isEdit, type == 5, mData?.select, itemView?.img_select)
            } else {
                if (mData?.id == data.id) {//回调更新状态
                    mData?.state = data.state
                    setProgressState(data)
                }
            }
        } else {
            if (data == null) {
                setProgressStateType2(mData)
            } else {
                if (mData?.id == data.id) {
                    mData?.state = data.state
                    setProgressStateType2(data)
                }
            }
        }
    }

    /**
     * Draws the type 2 overlay from state. State 2 shows the success badge, states 3 and 4 hide
     * the progress views and leave the fail icon invisible, and state 1 or any other state clears
     * everything. setSelect then applies the edit-mode state last.
     */
    private fun setProgressStateType2(data: All_mag_page.MagListBean?) {
        if (data?.state == 2) {
            itemView?.img_downloadsuccess?.visibility = View.VISIBLE
            itemView?.img_select?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.GONE
            itemView?.img_downloadfail?.visibility = View.GONE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
        } else if (data?.state == 1) {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            itemView?.img_select?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.GONE
            itemView?.tv_end_type?.visibility = View.INVISIBLE
            itemView?.img_downloadfail?.visibility = View.GONE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
        } else if (data?.state == 3 || data?.state == 4) {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
            // For type 2 the fail icon is set to INVISIBLE rather than VISIBLE, so it keeps its
            // space but is not drawn.
            itemView?.img_downloadfail?.visibility = View.INVISIBLE
        } else {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            itemView?.img_downloadfail?.visibility = View.GONE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
        }
        if (data?.isPdfType==1) {
            // For PDF items, the success badge depends on a "PDF<id>" file in filesDir, not on
            // the state above.
            if (File(context?.filesDir, "PDF${data.id}").exists()) {
                itemView?.img_downloadsuccess?.visibility = View.VISIBLE
            } else {
                itemView?.img_downloadsuccess?.visibility = View.GONE
            }
        }
        // Because this runs last, in edit mode it overrides the mask and selector visibility set
        // above. isEnd is passed as true, so the selector is visible in edit mode.
        setSelect(true, data?.select)
    }


    /**
     * Applies the selection image and mask from adapter.isEdit. Outside edit mode it resets the
     * image to the unselected drawable and hides the selector, mask and tv_end_type.
     */
    private fun setSelect(isEnd: Boolean, select: Int?) {
        if (adapter != null && adapter!!.isEdit) {
            if (select == 1) {
                itemView?.img_select?.setImageResource(R.drawable.down_button_selected)
            } else {
                itemView?.img_select?.setImageResource(R.drawable.down_button_normal)
            }
            itemView?.view_mask?.visibility = View.VISIBLE
            // A true isEnd leaves tv_end_type invisible and the selector visible. A false isEnd
            // collapses tv_end_type and leaves the selector invisible but still taking space.
            itemView?.tv_end_type?.visibility = if (isEnd) View.INVISIBLE else View.GONE
            itemView?.img_select?.visibility = if (isEnd) View.VISIBLE else View.INVISIBLE
        } else {
            itemView?.img_select?.setImageResource(R.drawable.down_button_normal)
            itemView?.img_select?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.GONE
            itemView?.tv_end_type?.visibility = View.GONE
        }
    }

    /**
     * Draws the type 4 download overlay from state. State 2 shows the success badge, state 1 shows
     * waiting or progress, states 3 and 4 show the fail icon, and any other state hides every
     * overlay including the mask.
     */
    private fun setProgressState(data: All_mag_page.MagListBean?) {
        if (data?.state == 2) {
            itemView?.view_mask?.visibility = View.VISIBLE
            itemView?.tv_end_type?.visibility = View.INVISIBLE
            itemView?.img_downloadfail?.visibility = View.GONE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
            itemView?.img_downloadsuccess?.visibility = View.VISIBLE
        } else if (data?.state == 1) {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.VISIBLE
            itemView?.tv_end_type?.visibility = View.INVISIBLE
            itemView?.img_downloadfail?.visibility = View.GONE
            // Live progress from the download manager's task for this id takes priority over the
            // progress value stored in the item.
            val downloadTasks = PackageDownloadManager.getInstance().downloadTasks
            if (downloadTasks != null && downloadTasks[data!!.id] != null) {
                val floatPercent = downloadTasks[data.id]!!.floatPercent
                // With live progress, a finished item (isEnd 1) at 0 shows the wait icon instead
                // of the bar. An unfinished item at 0 shows the bar, empty. At 45, for example,
                // the bar is shown filled to 45.
                itemView?.img_wait?.visibility = if (floatPercent == 0 && data.isEnd == 1) View.VISIBLE else View.GONE
                itemView?.progressBar?.visibility = if (floatPercent == 0 && data.isEnd == 1) View.GONE else View.VISIBLE
                itemView?.progressBar?.setProgress(floatPercent)

            } else if (data != null) {
                // Without a live task, the stored progress is used. Here a value of 0 hides the
                // bar for every item, so at 0 with isEnd 0 neither the bar nor the wait icon is
                // shown.
                val intValue = data.progress
                itemView?.img_wait?.visibility = if (intValue == 0 && data.isEnd == 1) View.VISIBLE else View.GONE
                itemView?.progressBar?.visibility = if (intValue == 0) View.GONE else View.VISIBLE
                itemView?.progressBar?.setProgress(intValue)
            } else {
                itemView?.progressBar?.visibility = View.GONE
                itemView?.img_wait?.visibility = View.GONE
            }
        } else if (data?.state == 3 || data?.state == 4) {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.VISIBLE
            itemView?.tv_end_type?.visibility = if (data.isEnd == 1) View.INVISIBLE else View.GONE
            itemView?.img_downloadfail?.visibility = View.VISIBLE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
        } else {
            itemView?.img_downloadsuccess?.visibility = View.GONE
            itemView?.img_downloadfail?.visibility = View.GONE
            itemView?.progressBar?.visibility = View.GONE
            itemView?.img_wait?.visibility = View.GONE
            itemView?.view_mask?.visibility = View.GONE
        }

    }
}
