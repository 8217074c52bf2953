/*
 * Shows a paged list of purchase records in a RecyclerView inside a pull-to-refresh frame.
 * getViews wires the adapter and refresh handler, then starts the first load. Pull-to-refresh,
 * load-more and the reload view all go through getData, which moves pageNo and fetches that page.
 * The response handler then fills the shared datas list and tells the adapter whether more pages
 * exist. Any failed request moves pageNo back, so the next request asks for the same page again.
 */
package com.almelia.news

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Product_order_page
import com.almelia.news.ui.adapter.AccountDetailsAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_accountdetails.*

import org.apache.http.Header

class AccountDetailsActivity : BaseActivity() {

    var adapter: AccountDetailsAdapter? = null
    /**
     * The adapter is given this same list instance. Page 0 clears it, and each later page is
     * appended to it.
     */
    var datas: ArrayList<Product_order_page.ProductOrderListBean>? = null
    //页码
    var pageNo: Int = 0
    //每页条数
    var pageSize: Int = 30

    override fun setActivityContentView() {
        setContentView(R.layout.activity_accountdetails)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true to the base class.
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        val topBar = findViewById<SkinTopBarView>(R.id.top_bar)
        val title = topBar?.findViewById<TextView>(R.id.title)
        title?.text = "购买记录"

        adapter = AccountDetailsAdapter(this)
        datas = arrayListOf()
        adapter?.setDatas(datas)
        // Load-more asks for the next page and shows no loading view.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        recyclerView?.setAdapter(adapter)

        ptframelayout?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // A pull starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })
        // The first load starts at page 0 and shows the loading view.
        getData(true, true)
    }

    fun refreshComplete(){
        adapter?.setLoading(false)
        removeLoadingView(false)
        // Ends the pull header after 500 ms rather than at once.
        ptframelayout?.postDelayed({ ptframelayout?.refreshComplete() }, 500)
    }


    /**
     * 刷新数据的方法
     *
     * @param isRefresh        是否只是刷新作用
     * @param isShowDialogTips 是否显示LoadingView
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // A refresh restarts at page 0. Load-more first raises pageNo, so after page 2 it asks for
        // page 3.
        if (isRefresh) {
            pageNo = 0
        } else {
            pageNo++
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }


        setReloadViewGone()
        // With no network, the increment is undone so the next load-more asks for the same page
        // again.
        if (isShowNoNet()) {
            if (!isRefresh) {
                pageNo--
            }
            refreshComplete()
            return
        }
        val requestParams = RequestParams()
        requestParams.put("pageNo", pageNo)
        requestParams.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_product_order_page, requestParams, object : CustomerJsonHttpResponseHandler<Product_order_page>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, result: Product_order_page?) {
                refreshComplete()

                if (result != null && result.status == 1) {
                    // Page 0 replaces the list instead of adding to it.
                    if (pageNo == 0) {
                        datas?.clear()
                    }
                    if (result.productOrderList != null) {
                        datas?.addAll(result.productOrderList)
                        if(result.pageInfo!=null){
                            // The server's nextAble flag decides whether load-more stays on.
                            // Without pageInfo, a full page counts as "more": 30 items with
                            // pageSize 30 gives true, 12 gives false.
                            adapter?.setDatas(datas,result.pageInfo.nextAble)
                        }else {
                            adapter?.setDatas(datas, result.productOrderList.size>=pageSize)
                        }
                    }
                    if(datas?.size==0){
                        tv_nodata?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    }else{
                        tv_nodata?.visibility = View.GONE
                    }

                } else {
                    // A failure on the first page shows the reload view. On later pages, pageNo is
                    // moved back so a retry asks for the same page.
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, result: Product_order_page?) {
                refreshComplete()
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            // If parsing throws, this returns a new empty object rather than passing the exception
            // on.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): Product_order_page {
                var result = Product_order_page()
                try {
                    result = JSonHelper.DeserializeJsonToObject(Product_order_page::class.java, responseString) as Product_order_page
                } catch (e: Exception) {
                    return result
                }

                return result
            }
        }, this)
    }

    override fun bindListener() {
        val topBar = findViewById<SkinTopBarView>(R.id.top_bar)
        RxUtils.rxClick(topBar?.findViewById<SkinImageView>(R.id.back), { finish() })
    }

    /**
     * Retrying from the reload view reloads from page 0 without the loading view.
     */
    override fun reloadData() {
        getData(true, false)
    }

}
