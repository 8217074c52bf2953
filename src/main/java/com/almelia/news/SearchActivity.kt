/*
 * Runs the article search screen: a typed query, a tapped history entry or a tapped recommended
 * word ends in getData, which requests one page of results and feeds the list adapter.
 * Pull-to-refresh, the reload view and the adapter's load-more callback also call getData, sharing
 * pageNo and lastKeyword to decide which page and keyword to send. Search history of up to maxSize
 * entries is kept in MMKV under "SearchHistory" as a JSON array string. addHistory and remove edit
 * historyList, saveHistory writes it, and getHistory reads it back and redraws the three fixed
 * history rows. Recommended words are fetched once at startup and shown in a two-column grid,
 * hidden when none come back.
 */
package com.almelia.news

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.model.Article_search
import com.almelia.news.model.Recomment_word
import com.almelia.news.ui.adapter.RecommentWordsAdapter
import com.almelia.news.ui.adapter.SearchArticleAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_search.*

import org.apache.http.Header
import org.json.JSONArray

class SearchActivity : BaseActivity() {
    /**
     * Result list handed to the adapter; a successful page 0 clears it and every successful page
     * appends to it.
     */
    var datas: ArrayList<Article_search.ArticleEsListBean>? = null
    var adapter: SearchArticleAdapter? = null
    /**
     * Zero-based page sent to the server, shared by refresh and load-more.
     */
    var pageNo:Int = 0
    /**
     * Text shown as the field's hint, replaced by the "DATA" intent extra; the editor action also
     * searches it when the field is empty and the hint still matches.
     */
    private var searchContent:String = "搜索文章、标题"
    var historyList: ArrayList<String>? = null
    /**
     * Cap on stored history entries, matching the three rows getHistory can fill.
     */
    val maxSize:Int = 3
    /**
     * Also the threshold for "more pages" when a response has no paging info.
     */
    var pageSize:Int = 30
    /**
     * Stays null until a refresh passes the connectivity check, so a load-more before that sends
     * no request because getData returns on empty content.
     */
    private var lastKeyword: String? = null


    override fun setActivityContentView() {
        setContentView(R.layout.activity_search)
    }

    /**
     * Ignores the argument and always asks the base class for the changed text colour.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        intent?.let {
            searchContent = it.getStringExtra("DATA")!!
        }

        changeStatusBarColor()

        adapter = SearchArticleAdapter(this)
        datas = ArrayList()
        adapter?.setDatas(datas)
        // Each next page uses the keyword that loaded the earlier pages, not whatever the field
        // holds at that moment.
        adapter?.setOnLoadMoreListener { getData(false,false, lastKeyword)}
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter

        recommentWords?.layoutManager = GridLayoutManager(this, 2)

        ptframelayout?.setPtrHandler(object : PtrHandler {
                override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                    // Pulling is allowed only when the library's default check says the list
                    // content can be pulled down.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
                }

                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    // Refresh reads the field's current text, so an empty field makes getData
                    // return at once.
                    getData(true, false, edit_search?.getText()?.toString())
                }
            })

        getHistory()
        getRecommend()

        if (!TextUtils.isEmpty(searchContent)) {
            // After 100 ms the field takes focus and the soft keyboard is requested.
            edit_search?.postDelayed({
                edit_search?.setFocusable(true)
                edit_search?.setFocusableInTouchMode(true)
                edit_search?.requestFocus()
                var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edit_search, 0)
            }, 100)
            edit_search?.hint = searchContent
        }
    }

    /**
     * Puts the query in the field with the cursor at its end, hides the keyboard, and runs a
     * refresh with the loading dialog; the text watcher fires on setText.
     */
    private fun search(content:String?) {
        edit_search?.setText(content)
        edit_search?.let {
            it.setSelection(it.getText().toString().length)
        }
        DialogUtil.hideSoftInput(this)
        getData(true, true, content)
    }

    /**
     * Sends one page request; isRefresh chooses page 0 versus the next page, and isShowDialogTips
     * adds the loading view.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean, content: String?) {
        // Null or empty content returns before pageNo or any view changes.
        if (TextUtils.isEmpty(content)) return
        ptframelayout?.setVisibility(View.VISIBLE)
        search_cacke_content?.setVisibility(View.INVISIBLE)
        if (isRefresh)
        {
            // A refresh restarts at page 0, and only a refresh checks connectivity first.
            // Load-more bumps pageNo before the request and steps it back if that page fails.
            pageNo = 0
            if (isShowNoNet())
            {
                refreshComplete()
                return
            }
            // The keyword is recorded only once the connectivity check has passed.
            lastKeyword = content
        }
        else
        {
            pageNo++
        }

        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }

        setReloadViewGone()

        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        params.put("fragmentSize", 40)
        params.put("keyword", content)
        HttpUtil.get(API.API_GET_article_search, params, object :
            CustomerJsonHttpResponseHandler<Article_search>() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>,
                content: String,
                response:  Article_search?
            ) {

                refreshComplete()
                // Status 1 counts as success; a null response or any other status goes to the same
                // fallback as a network failure.
                if (response != null && response.status == 1) {
                    // Page 0 replaces old results and scrolls to the top; later pages only append.
                    if (pageNo == 0) {
                        datas?.clear()
                        recyclerView?.scrollToPosition(0)
                    }

                    if (response.articleEsList != null) {
                        datas?.addAll(response.articleEsList)
                        // With pageSize 30 and no pageInfo, a page of 30 items keeps load-more on
                        // and a page of 12 turns it off; when pageInfo is present its nextAble
                        // decides.
                        if (response.pageInfo != null ) {
                            //请求数据分页
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            //请求数据无分页信息时逻辑
                            adapter?.setDatas(datas, response.articleEsList.size >= pageSize)
                        }
                    }
                    // An empty list after a successful page shows the no-data label and a toast;
                    // otherwise the label is hidden.
                    if ((datas != null) && datas!!.isEmpty()) {

                            tv_nodata?.setVisibility(View.VISIBLE)
                            //显示没有数据刷新提示信息
                            ToastUtil.showToast(resources.getString(R.string.no_data))

                    } else {
                        tv_nodata?.setVisibility(View.GONE)
                    }
                } else {
                    // A failed refresh shows the reload view; a failed load-more steps pageNo
                    // back, e.g. from 2 to 1, so the next load-more asks for page 2 again.
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable?,
                responseString: String?,
                errorResponse: Article_search?
            ) {
                refreshComplete()

                // Same rollback rule as the non-success branch of onSuccess.
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            // Any parse exception yields an empty Article_search, so onSuccess gets a non-null
            // object and the status check decides what happens.
            override fun parseResponse(content: String, isArray: Boolean): Article_search {
                var responseBody: Article_search
                try {
                    responseBody = JSonHelper.DeserializeJsonToObject(Article_search::class.java, content) as Article_search
                } catch (e: Exception){
                    responseBody = Article_search()
                }

                return responseBody
            }
        }, this)
    }

    /**
     * Called on success, failure and the no-network return; the pull header is closed after 500
     * ms.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        ptframelayout?.postDelayed({ ptframelayout?.refreshComplete() }, 500)
    }

    /**
     * The reload view retries as a refresh with the dialog, using the field's current text.
     */
    override fun reloadData(){
        getData(true, true, edit_search?.getText()?.toString())
    }

    //获取推荐
    private fun getRecommend() {
        // Asks for the first 10 words; a failed request is ignored and the section keeps its
        // layout state.
        val params = RequestParams()
        params.put("pageNo", 0)
        params.put("pageSize", 10)
        HttpUtil.get(API.API_GET_get_recomment_word, params, object :
            CustomerJsonHttpResponseHandler<Recomment_word>() {
            override fun onSuccess(statusCode: Int,headers: Array<Header>, content: String, response: Recomment_word?
            ){
                if (response != null && response.status == 1 && response.searchRecommentWords != null) {
                    addTab(response.searchRecommentWords)
                }
            }

            // Same swallow-and-default parsing as the article search handler.
            override fun parseResponse(content: String, isArray: Boolean): Recomment_word {
                var responseBody: Recomment_word
                try {
                   responseBody = JSonHelper.DeserializeJsonToObject(Recomment_word::class.java, content) as Recomment_word
                } catch (e: Exception){
                    responseBody = Recomment_word()
                }

                return responseBody
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: Recomment_word?) {
            }

        }, this)
    }

    /**
     * A non-empty list shows the section and a new adapter; null or empty hides the title,
     * dividers and grid.
     */
    private fun addTab(datas: List<Recomment_word.SearchRecommentWordsBean>?) {
        if (datas!= null && datas.size > 0) {
            recommend_title?.setVisibility(View.VISIBLE)
            view04?.setVisibility(View.VISIBLE)
            view05?.setVisibility(View.VISIBLE)
            recommentWords?.setVisibility(View.VISIBLE)
            // Tapping a word searches it, moves it to the front of history and logs an analytics
            // event.
            val adapter = RecommentWordsAdapter(this){
                bean -> run {

                        search(bean?.content)
                        addHistory(bean.content)

                MobclickAgentUtils.mobclick_search_recommentWords(this, bean.content)
            }}
            recommentWords.adapter = adapter
            adapter.setDatas(datas)

        } else {
            recommend_title?.setVisibility(View.GONE)
            view04?.setVisibility(View.GONE)
            view05?.setVisibility(View.GONE)
            recommentWords?.setVisibility(View.GONE)
        }
    }

    override fun bindListener() {
        edit_search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence? , start: Int, count: Int, after: Int) {}

            // Clearing the field swaps the result area for the history and recommendation area;
            // typing only shows the clear icon, and results reappear when getData runs.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (s != null && s.length > 0) {
                    img_search_clear?.setVisibility(View.VISIBLE)
                } else {
                    ptframelayout?.setVisibility(View.GONE)
                    search_cacke_content?.setVisibility(View.VISIBLE)
                    img_search_clear?.setVisibility(View.INVISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Search, Done and the no-action code all start a search.
        edit_search?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NONE
                || actionId == EditorInfo.IME_ACTION_DONE) {
                var itemSearchContent = edit_search?.getText()?.toString()

                if (TextUtils.isEmpty(itemSearchContent) || TextUtils.isEmpty(itemSearchContent)) {
                    // With an empty field whose hint still equals searchContent, the hint becomes
                    // the query and is copied into the field, e.g. hint "news" searches "news".
                    var flag:Boolean = searchContent == edit_search?.getHint().toString()
                    if (flag)
                    {
                        itemSearchContent = searchContent
                        edit_search?.setText(searchContent)
                        edit_search?.let {
                            it.setSelection(it.getText().toString().length)
                        }
                    }
                }
                
                // Whitespace-only text is rejected with a toast and sends no request.
                if ((TextUtils.isEmpty(itemSearchContent) || TextUtils.isEmpty(itemSearchContent?.trim()))) {
                    ToastUtil.showToast("搜索内容不能为空！")
                } else {
                    DialogUtil.hideSoftInput(this)
                    // Reads the field again, so after the hint fallback it sees searchContent; the
                    // text is stored and sent untrimmed.
                    addHistory(edit_search.getText().toString())
                    getData(true, true, edit_search?.getText().toString())
                }
            }

            // Returning false leaves the event unconsumed for the system's default handling.
            false
        }

        RxUtils.rxClick(tv_cancel) {
        finish()
        }

        // Emptying the field triggers the watcher, which hides results; after 500 ms the field is
        // refocused and the keyboard hidden then shown.
        RxUtils.rxClick(img_search_clear) {
            edit_search?.setText("")
            edit_search?.postDelayed({
                edit_search.setFocusable(true)
                edit_search.setFocusableInTouchMode(true)
                edit_search.requestFocus()
                DialogUtil.hideSoftInput(mActivity)
                DialogUtil.showSoftInput(mActivity)
            }, 500)
        }

        // A history tap moves that entry to the front before searching it.
        RxUtils.rxClick(tv_history1) {
            addHistory(tv_history1.getText().toString())
            search(tv_history1.getText()?.toString())
        }

        RxUtils.rxClick(tv_history2) {
            addHistory(tv_history2.getText().toString())
            search(tv_history2.getText()?.toString())
        }

        RxUtils.rxClick(tv_history3) {
            addHistory(tv_history3.getText().toString())
            search(tv_history3.getText()?.toString())
        }

        // Each clear icon removes the entry at its row index; rows are shown only for indexes the
        // list holds.
        RxUtils.rxClick(img_clear1){
            remove(0)
        }

        RxUtils.rxClick(img_clear2){
            remove(1)
        }

        RxUtils.rxClick(img_clear3){
            remove(2)
        }

        RxUtils.rxClick(history_clear) {
            // Deleting the key makes getHistory load an empty list and hide the whole history
            // section.
            MMKV.defaultMMKV().removeValueForKey("SearchHistory")
            getHistory()
        }
    }

    //添加搜索记录
    private fun addHistory(str:String) {
        // Removes any equal entry, inserts at the front, then trims the tail to maxSize; e.g.
        // [a,b,c] plus b gives [b,a,c], and plus d gives [d,b,a].
        if (historyList == null)
            historyList = ArrayList()

        historyList?.remove(str)
        historyList?.add(0, str)

        while (historyList!=null && historyList?.size!!>maxSize) {
            historyList?.removeAt(historyList?.size!!-1)
        }

        saveHistory()
        // The list is rebuilt from storage right after saving, so memory and MMKV match.
        getHistory()
    }

    //获取搜索记录
    private fun getHistory() {
        // Storage is the source of truth: the list is cleared and refilled from the saved JSON
        // array each time.
        if (historyList == null)
            historyList = ArrayList()
        else
            historyList?.clear()

        val tmp = MMKV.defaultMMKV().getString("SearchHistory", "")
        if (!TextUtils.isEmpty(tmp))
            try {
                val arrayInfo = JSONArray(tmp)
                // A stored array of length 0 gives the empty range 0..-1 and adds nothing; a parse
                // exception leaves the list as filled so far.
                for (i in 0..arrayInfo.length()-1) {
                    historyList?.add(arrayInfo.get(i).toString())
                }

            } catch (e:Exception) {}

        if (historyList!=null && historyList!!.size > 0) {
            history_title?.setVisibility(View.VISIBLE)
            history_clear?.setVisibility(View.VISIBLE)
            view03?.setVisibility(View.VISIBLE)
            val size = historyList?.size!!
            // Sizes other than 1 to 3 leave the row visibility as it was.
            when (size) {
                1 -> {
                    rl01?.setVisibility(View.VISIBLE)
                    rl02?.setVisibility(View.GONE)
                    rl03?.setVisibility(View.GONE)
                }
                2 -> {
                    rl01?.setVisibility(View.VISIBLE)
                    rl02?.setVisibility(View.VISIBLE)
                    rl03?.setVisibility(View.GONE)
                }
                3 -> {
                    rl01?.setVisibility(View.VISIBLE)
                    rl02?.setVisibility(View.VISIBLE)
                    rl03?.setVisibility(View.VISIBLE)
                }
            }

            // The guard is needed because the do-while body runs once before its check.
            if (size > 0) {
                var i = 0
                do {
                    when(i) {
                        0 -> tv_history1?.setText(historyList?.get(i))
                        1 -> tv_history2?.setText(historyList?.get(i))
                        2 -> tv_history3?.setText(historyList?.get(i))
                    }
                    ++i
                } while (i < size)
            }
        } else {
            history_title?.setVisibility(View.GONE)
            history_clear?.setVisibility(View.GONE)
            view03?.setVisibility(View.GONE)
            rl01?.setVisibility(View.GONE)
            rl02?.setVisibility(View.GONE)
            rl03?.setVisibility(View.GONE)
        }
    }

    //删除搜索记录
    private fun remove(i:Int) {
        // With no list yet it only reloads from storage and removes nothing.
        if (historyList == null)
        {
            getHistory()
            return
        }

        historyList?.removeAt(i)
        saveHistory()
        getHistory()
    }

    //保存搜索记录
    private fun saveHistory() {
        // Writes the whole list as a JSON array string, overwriting the previous value; a null
        // list writes an empty array.
        val array = JSONArray()
        if (historyList!= null) {
            for (i in historyList!!) {
                array.put(i)
            }
        }
        MMKV.defaultMMKV().putString("SearchHistory", array.toString())
    }
}
