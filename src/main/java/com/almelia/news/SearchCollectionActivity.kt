/*
 * Search screen over the user's collection. It places a MyCollectionFragment, built with
 * initData(-2, 0), into fl_main_container and forwards each query to that fragment's search method
 * when the keyboard action fires. A text watcher toggles the clear icon from the field's contents.
 * Clearing the field goes through the same watcher, which hides the icon again. The cancel button
 * is routed through onViewClick because the activity itself is registered as the click handler.
 */
package com.almelia.news

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.almelia.news.fragment.MyCollectionFragment
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import kotlinx.android.synthetic.main.activity_searchcollection.*

class SearchCollectionActivity : BaseActivity(), RxUtils.OnClickInterf {
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_searchcollection)
    }

    // This is kept so the editor-action listener can call search on it. It is set only in
    // getViews.
    var fragment: MyCollectionFragment? = null
    override fun getViews() {
        super.getViews()
        fragment = MyCollectionFragment().initData(-2, 0)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace swaps out anything already in the container. The !! cannot fail here because
        // fragment was assigned two lines above.
        transaction.replace(R.id.fl_main_container, fragment!!)
        transaction.commit()
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(img_search_clear) {
            edit_search?.setText("")
        }
        RxUtils.rxClick(tv_cancle, this)
        edit_search?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, typing "a" shows the icon and deleting back to "" hides it.
                // INVISIBLE keeps the field's layout width unchanged.
                if (s != null && s.isNotEmpty()) {
                    img_search_clear?.visibility = View.VISIBLE
                } else {
                    img_search_clear?.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        edit_search?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                // A query must be non-empty after trimming. "  " passes the first check but fails
                // the trimmed one and falls through to the toast. The text passed to search is
                // untrimmed, so " abc " is sent as typed.
                if (!TextUtils.isEmpty(edit_search.text.toString())) {
                    val title = edit_search.text.toString()
                    if (!TextUtils.isEmpty(title.trim())) {
                        // The keyboard is hidden before the fragment check, so it closes even when
                        // there is no fragment to search.
                        DialogUtil.hideSoftInput(this)
                        if (fragment == null) {
                            return@setOnEditorActionListener true
                        }
                        fragment?.search(edit_search.text.toString())
                        return@setOnEditorActionListener true
                    }
                }
                ToastUtil.showToast("搜索内容不能为空！")
                return@setOnEditorActionListener true
            }
            // Other IME actions return false, leaving them to the default handling.
            false
        }

    }

    override fun onViewClick(view: View?) {
        // Only tv_cancle is registered with this handler here; any other id is ignored.
        when (view?.id) {
            R.id.tv_cancle -> {
                finish()
            }
            else -> {
            }
        }
    }
}
