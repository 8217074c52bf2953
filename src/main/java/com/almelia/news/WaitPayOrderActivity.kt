/*
 * Shows the user's unpaid orders in a paged list with pull-to-refresh and load-more, and lets each
 * row be cancelled after confirmation or paid. getData keeps a page counter: a refresh resets it
 * to 0 and the list is replaced, load-more bumps it and the rows are appended, and a failed page
 * steps it back so it can be asked for again. A successful cancel reloads page 0. A RefreshEvent
 * with tag 100001 opens the pay-success screen and closes this one.
 */
package com.almelia.news

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Wait_pay_order
import com.almelia.news.ui.adapter.WaitPayOrderAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.pay.PayHelpUtils
import com.almelia.news.util.pay.PayUtils

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_waitpayorder.*

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 未支付订单
 */
class WaitPayOrderActivity : BaseActivity() ,KTDialogUtils {
    /**
     * The argument is ignored; the parent is always called with true.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }
    var adapter: WaitPayOrderAdapter? = null
    var pageSize = 30
    var pageNo = 0
    /**
     * The list the adapter shows. getData clears it on page 0 and appends to it on later pages.
     */
    var datas: ArrayList<Wait_pay_order.ProductOrderListBean>? = null
    override fun setActivityContentView() {
        setContentView(R.layout.activity_waitpayorder)
    }


    override fun getViews() {
        super.getViews()
        // Paired with unregisterEventBus in onDestroy, so onEventMain only receives events while
        // the activity exists.
        registerEventBus()
        top_bar?.findViewById<TextView?>(R.id.title)?.text = "未支付订单"
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView?>(R.id.back)) {
           finish()
        }
        // Row buttons report a tag. Tag 1 asks for confirmation and then cancels, tag 2 starts
        // payment, and a button with null data does nothing.
        adapter = WaitPayOrderAdapter(this) { button ->
          if(button.tag == 1 && button.data != null){
              confirmDialog(this,"确定取消订单"){
                  cancal((button.data as Wait_pay_order.ProductOrderListBean))
              }
          }else if(button.tag == 2 && button.data != null){
              pay((button.data as Wait_pay_order.ProductOrderListBean))
          }
        }
        datas = ArrayList<Wait_pay_order.ProductOrderListBean>()
        adapter?.setDatas(datas)
        // Load-more asks for the next page without the blocking loading view.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        // Pull-down is allowed only when the RecyclerView is scrolled to its top; releasing it
        // reloads page 0.
        ptframelayout?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView as View?, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })
        // The first load shows the loading view, unlike pull-to-refresh and load-more.
        getData(true, true)
        PayHelpUtils.huaweiObtainOwnedPurchases(this)
    }

    private fun pay(data: Wait_pay_order.ProductOrderListBean){
        PayUtils(this).waitPayOrderPay(
            data.id ,
            data.amount)
    }


    private fun cancal(data: Wait_pay_order.ProductOrderListBean){
        // Any existing loading view is removed before a new one is added, so only one is shown.
        // refreshComplete removes it in both callbacks.
        removeLoadingView(true)
        addLoadingView()
        val params = RequestParams()
        params.put("productOrderId", data.id)
        HttpUtil.get(API.API_GET_cancel_pay_order, params, object : CustomerJsonHttpResponseHandler<BaseModel?>() {

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: BaseModel?) {
                refreshComplete()
                if (response != null && response.status == 1) {
                    ToastUtil.showToast("取消成功")
                    // The cancelled order is gone on the server, so page 0 is reloaded to rebuild
                    // the list.
                    getData(true, false);
                } else {
                    ToastUtil.showToast("取消失败")
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                refreshComplete()
                ToastUtil.showToast("网络失败")
            }

            // Parse errors become a default BaseModel, so onSuccess gets an object rather than an
            // exception; whether it counts as success depends on its status.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): BaseModel? {
                var entity: BaseModel
                try {
                    entity = JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                    entity = BaseModel()
                }

                return entity
            }


        }, this)
    }



    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // Returns before touching pageNo, so a skipped load leaves the counter where it was.
        if (isShowNoNet()) {
            return
        }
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
        // Captured so the callbacks know which page they answer, even if pageNo has changed since
        // the request was sent.
        val requestPage = pageNo
        val params = RequestParams()
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpUtil.get(API.API_GET_wait_pay_order, params, object : CustomerJsonHttpResponseHandler<Wait_pay_order>() {

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Wait_pay_order?) {
                refreshComplete()
                if (response != null && response.status == 1) {
                    // Page 0 means a refresh, so the old rows are dropped before adding; later
                    // pages are appended. The page is the one the request was sent for.
                    if (requestPage == 0) {
                        datas?.clear()
                    }
                    if (response.productOrderList != null) {
                        datas?.addAll(response.productOrderList)
                        // The server's nextAble flag decides whether more pages exist. Without
                        // pageInfo, a full page means there may be more: 30 rows with pageSize 30
                        // gives true, 12 rows gives false.
                        if (response.pageInfo != null) {
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, response.productOrderList.size >= pageSize)
                        }
                    }
                    // Also true when page 0 came back with a null list, because the old rows were
                    // already cleared.
                    if(datas?.size == 0){
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    }else{
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }

                } else {
                    // A failed refresh shows the reload view. A failed later page only undoes its
                    // increment: if page 2 fails while pageNo is still 2, pageNo goes back to 1
                    // and the next load-more asks for page 2 again. If a refresh has since reset
                    // pageNo, it is left alone.
                    if (requestPage == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else if (pageNo == requestPage) {
                        pageNo--
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: Wait_pay_order?) {
                refreshComplete()
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }

            // A parse failure yields an empty Wait_pay_order instead of throwing, and onSuccess
            // then checks its status.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): Wait_pay_order? {
                var entity: Wait_pay_order
                try {
                    entity = JSonHelper.DeserializeJsonToObject(Wait_pay_order::class.java, responseString)
                } catch (e: Exception) {
                    entity = Wait_pay_order()
                }

                return entity
            }


        }, this)
    }

    /**
     * Called by every network callback. It clears the adapter's loading state and removes the
     * loading view, then ends the pull-to-refresh animation 500 ms later.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        ptframelayout?.postDelayed(Runnable { ptframelayout?.refreshComplete() }, 500)
    }

    /**
     * The reload view's retry behaves like the first load: page 0 with the loading view.
     */
    override fun reloadData() {
        getData(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent) {
        // Only tag 100001 is handled. The pay-success screen opens only when the payload is an
        // Int, but the activity finishes either way.
        if (data.tag == 100001) {
            if (data.data is Int) {
                ActUtil.startPaySuccessAct(this, data.data as Int)
            }
            finish()
        }

    }

    override fun finish() {
        super.finish()
        // Runs on every call to finish, including the back button handler and onEventMain.
        ActUtil.openWaitPayOrder = false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to PayHelpUtils, whatever the request code.
        PayHelpUtils.handlePayResult(requestCode,data,this)
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
}
