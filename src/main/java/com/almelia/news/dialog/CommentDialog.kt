/*
 * Bottom-anchored comment input dialog that keeps an unsent draft for each comment id. The
 * callback constructor shows the dialog, sizes its window and inflates the layout. It then wires
 * the send button, the length counter and a dismiss listener. Afterwards, setEditStatus binds a
 * comment id and a shared replies map, restores any saved draft and opens the keyboard; on
 * dismiss, the current text is written back into that map. setVoteCall uses views found by that
 * constructor, so with only the primary constructor those views are null.
 */
package com.almelia.news.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.almelia.news.R
import com.almelia.news.util.Callback
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

class CommentDialog(var mActivity: Activity?) : Dialog(mActivity!!, R.style.ReleaseWorkTypeDialog) {
    var editText: EditText? = null
    var replies: SparseArray<String>? = null
    var commentId: Int = 0
    var voteCallBack: Callback<Int>? = null
    var voteType: Int = 0
    var voteType01_rl: View? = null
    var voteType02_rl: View? = null
    var canVoteType:Boolean = false
    /**
     * show() runs before the window attributes are edited, and runs again at the end after focus
     * is requested.
     */
    constructor(activity: Activity?, stringCallback: Callback<String>) : this(activity) {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        show()
        val window = window
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM
        window?.attributes = layoutParams
        window?.setContentView(R.layout.dialog_comment)

        voteType01_rl = window?.findViewById(R.id.voteType01_rl)
        voteType02_rl = window?.findViewById(R.id.voteType02_rl)

        editText = window?.findViewById(R.id.editText)
        RxUtils.rxClick(window?.findViewById<View>(R.id.comment_release)) {
            // Whitespace-only text fails the trimmed check and gets the same toast as empty text,
            // so only text with a visible character reaches the callback.
            if (!editText?.text.toString().isEmpty()) {
                if (editText?.text.toString().isEmpty() || !editText?.text.toString().trim().isEmpty()) {
                    stringCallback.call(editText?.text.toString())
                } else {
                    ToastUtil.showToast("留言内容不能为空哦！")
                }
            } else {
                ToastUtil.showToast("留言内容不能为空哦！")
            }
        }
        val tv = window?.findViewById<TextView>(R.id.tv_input)
        val charSequence = StringBuilder()
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Rebuilds the counter as the current length over 500; for example, 12 characters
                // shows 12/500. It only displays the count.
                charSequence.setLength(0)
                charSequence.append(s.length)
                charSequence.append("/500")
                tv?.text = charSequence.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Saves the draft under commentId, or deletes the entry when the text is empty, so
        // reopening the dialog for that comment restores it. If no replies map was set, nothing is
        // stored.
        setOnDismissListener(DialogInterface.OnDismissListener { dialog ->
            if (!TextUtils.isEmpty(mText)) {
                replies?.put(commentId, mText!!)
            } else {
                replies?.remove(commentId)
            }
        })

        editText?.isFocusable = true
        editText?.isFocusableInTouchMode = true
        editText?.requestFocus()
        show()
    }

    /**
     * Adapts the listener interface into the string callback that the main constructor expects.
     */
    constructor(activity: Activity?, listener: OnTextSendListener) : this(activity, Callback<String> { listener.onTextSend(it) })

    fun interface CommentDialogListner : Callback<String>

    interface OnTextSendListener {
        fun onTextSend(msg: String)
    }

    fun setVoteCall(voteCallBack: Callback<Int>) {
        this.voteCallBack = voteCallBack
        // Each area toggles: tapping type 1 while it is selected resets to 0, otherwise selects 1.
        // The new value goes first to setVoteStatus and then to the callback.
        RxUtils.rxClick(voteType01_rl) {
            if(voteType == 1) {
                voteType = 0
            }else {
                voteType = 1
            }
            setVoteStatus(true,voteType)
            voteCallBack.call(voteType)
        }

        RxUtils.rxClick(voteType02_rl) {
            if(voteType == 2) {
                voteType = 0
            }else {
                voteType = 2
            }
            setVoteStatus(true,voteType)
            voteCallBack.call(voteType)
        }
    }
    /**
     * Records the type and the flag, and sets both vote areas to GONE.
     */
    fun setVoteStatus(canVoteType:Boolean,voteType:Int) {
        this.voteType = voteType
        this.canVoteType = canVoteType
        voteType01_rl?.visibility = View.GONE
        voteType02_rl?.visibility = View.GONE
    }

    val mText: String?
        get() = editText?.text?.toString()

    fun clearEdit() {
        editText?.setText("")
    }

    /**
     * Binds the dialog to one comment. The replies map is kept by reference, so the dismiss
     * listener writes into the caller's map. A stored draft is restored with the cursor at its
     * end; otherwise the field is cleared.
     */
    fun setEditStatus(hint: String?, commentId: Int, replies: SparseArray<String>?) {
        this.replies = replies
        this.commentId = commentId
        editText?.hint = hint
        if (!TextUtils.isEmpty(replies?.get(commentId))) {
            // 记住文字
            editText?.setText(replies?.get(commentId))
            editText?.setSelection(replies?.get(commentId)!!.length)
        } else {

            editText?.setText("")
        }
        // The keyboard is requested 100 ms later, after the field has its text and focus.
        editText?.postDelayed({
            // 显示键盘
            DialogUtil.showSoftInput(mActivity)
        },100)

    }




}
