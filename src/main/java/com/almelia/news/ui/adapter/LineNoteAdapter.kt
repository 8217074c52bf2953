/*
 * Lists line notes, with each LineDetail showing its note, its creation time and the excerpt and
 * title from its articleInfo, plus an edit mode for selecting rows. isEdit lives on the adapter,
 * and each NoteItem reads it through its adapter reference both at bind time and at click time, so
 * toggling it with setEdit switches every row at once. Selection is kept in each LineDetail's
 * isSelect, so it survives recycling, and every toggle is reported through callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.almelia.news.LineNoteActivity
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.LineDetail
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.DateUtil
import com.almelia.news.util.RxUtils

class LineNoteAdapter(context: Context?) :
    LoadMoreAdapter<Any>(context) {
    var isEdit: Boolean = false
    var callback: Callback<LineDetail>? = null

    override fun OncreateViewHolder(
        viewGroup: ViewGroup?,
        viewType: Int
    ): BaseRecyclerViewHolder<*> {
        return NoteItem(viewGroup, this)
    }

    /**
     * Flips the mode and rebinds every row so img_select is shown or hidden. The items' selection
     * flags are left as they are.
     */
    fun setEdit() {
        isEdit = !isEdit
        notifyDataSetChanged()
    }

    /**
     * Holds the adapter itself rather than a copy of isEdit, so its clicks use the mode in force
     * when they happen.
     */
    class NoteItem(
        viewGroup: ViewGroup?,
        var adapter: LineNoteAdapter
    ) : BaseRecyclerViewHolder<LineDetail>(viewGroup, R.layout.item_lint_note) {
        override fun setData(
            data: LineDetail?,
            position: Int
        ) {
            super.setData(data, position)
            itemView.findViewById<View>(R.id.view_top)?.let {
                // INVISIBLE keeps the space view_top takes whether or not it is shown, whereas
                // img_select below uses GONE and takes no space outside edit mode.
                it.visibility = if (data?.isHasTop == true) View.VISIBLE else View.INVISIBLE
            }
            itemView.findViewById<SkinImageView>(R.id.img_select)?.let {
                it.visibility = if (adapter.isEdit) View.VISIBLE else View.GONE
            }
            itemView.findViewById<SkinImageView>(R.id.img_select)?.let {
                it.isSelected = data?.isSelect == true
            }
            itemView.findViewById<TextView>(R.id.note_text)?.text = data?.note
            itemView.findViewById<TextView>(R.id.time)?.text =
                if (data == null) null else DateUtil.getDataString(data.createTime)
            itemView.findViewById<TextView>(R.id.article_context)?.text = data?.articleInfo?.articleRange
            itemView.findViewById<TextView>(R.id.article_title)?.text = data?.articleInfo?.articleTitle
            RxUtils.rxClick(itemView.findViewById<ConstraintLayout>(R.id.article_view)){
                // In edit mode both click handlers behave the same: they toggle isSelect and
                // report the item. Outside edit mode the article area opens the article detail and
                // passes articleId and lineId with !!, so a note missing either one throws.
                if (adapter.isEdit) {
                    // !! throws NullPointerException if data or its isSelect is null.
                    data?.isSelect = !data?.isSelect!!
                    itemView.findViewById<SkinImageView>(R.id.img_select)?.let {
                        it.isSelected = data?.isSelect == true
                    }
                    adapter.callback?.call(data)
                } else {
                    //跳转文章
                    ActUtil.startNewsDetailsByLineNoteAct(context,
                        data?.articleInfo?.articleId!!,1,data?.lineId!!, "KTX_FEATURED")
                }
            }
            RxUtils.rxClick(itemView){
                //跳转编辑笔记
                if (adapter.isEdit) {
                    data?.isSelect = !data?.isSelect!!
                    itemView.findViewById<SkinImageView>(R.id.img_select)?.let {
                        it.isSelected = data?.isSelect == true
                    }
                    adapter.callback?.call(data)
                } else {
                    val intent = Intent(context, LineNoteActivity::class.java)
                    intent.putExtra("newNote", false)
                    // lineId is sent as a String; a null data gives the text "null" rather than no
                    // extra.
                    intent.putExtra("lineId", data?.lineId.toString())
                    context?.startActivity(intent)
                }
            }
        }
    }
}
