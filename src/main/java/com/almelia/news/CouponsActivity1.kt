/*
 * Lists the user's coupons in one of two modes read from the intent: browsing one's own coupons
 * (isSelect 0) or choosing a coupon for an order (isSelect 1). getViews sets up the top bar, the
 * adapter's click callback, load-more and pull-to-refresh, then starts the first load with
 * getData(true, true). getData fetches pages using pageNo and, on success, either replaces or
 * extends datas, the list the adapter shows, re-marking the coupon whose id equals couponsId.
 * Confirming in onViewClick posts a RefreshEvent only when the chosen coupon differs from the
 * starting one, then closes the screen.
 */
package com.almelia.news

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Coupon_usable
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.CouponsAdapter2
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.util.ArrayList

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class CouponsActivity1 : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils {

    var adapter: CouponsAdapter2? = null
    /**
     * Same list object the adapter receives through setDatas, so changes made by the click
     * callback and by getData appear in the adapter once it is notified.
     */
    var datas: ArrayList<Coupon_usable.CouponUserListBean>? = null

    // 0：我的优惠券；1：为订单选择优惠券
    var isSelect = 0
    var couponsId = -1 //我之前的优惠券id，-1表示之前没有选中优惠券
    var selectId: Int? = -1  //现在的优惠券id ，-1表示现在不选优惠券
    /**
     * Zero-based page index: a refresh resets it to 0, load-more increments it before the request,
     * and a failed later page decrements it again.
     */
    var pageNo = 0
    /**
     * Sent as the page size, and also used as the fallback rule for more pages: a page of 30 items
     * means another page may exist.
     */
    var pageSize = 30
    /**
     * Coupon currently chosen on screen; cleared when page 0 is reloaded, then set to the item
     * matching couponsId if that item is in the response.
     */
    var selectBean: Coupon_usable.CouponUserListBean? = null
    var productStyle: String? = null
    var productValue = 0
    override fun changeStatusBarTextColor(textDark: Boolean) {
        // Ignores the argument and always asks for dark status bar text.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_coupons)
    }

    override fun getViews() {
        RxUtils.rxClick(findViewById(R.id.back), this)
        RxUtils.rxClick(findViewById(R.id.rl_showmore), this)
        val tvtitle = findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)
        tvtitle?.visibility = View.VISIBLE
        // Extras: "postion" picks the mode, "key_id" is the previously chosen coupon id (default
        // -1), "DATA" and "other" are the product style and value used only in select mode.
        isSelect = intent.getIntExtra("postion", 0)
        couponsId = intent.getIntExtra("key_id", -1)
        // Starts equal to couponsId, so confirming without any change posts no event.
        selectId = couponsId
        productStyle = intent.getStringExtra("DATA")
        productValue = intent.getIntExtra("other", 0)
        if (isSelect == 0) {
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)
                    ?.setText("我的优惠券")
            RxUtils.rxClick(findViewById(R.id.rigth_img), this)
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.visibility = View.VISIBLE
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.coupons_details)
        } else {
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)
                    ?.setText("使用优惠券")
            RxUtils.rxClick(findViewById(R.id.right_text), this)
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.textSize = 15f
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text = "确定"
            findViewById<RelativeLayout>(R.id.rl_showmore)?.visibility = View.GONE
        }

        // The second argument is 0 when browsing and 3 when selecting; the lambda receives the
        // tapped position.
        adapter = CouponsAdapter2(this, if (isSelect == 0) 0 else 3) {
            // Ignores positions outside the current list.
            if (datas != null && it < datas!!.size) {
                // In select mode a blocked user gets a dialog leading to phone binding, and the
                // selection stays as it was.
                if (isSelect == 1 && UserUtil.isUserBindBlock()) {
                    confirmDialog(this, "需要用户绑定手机号才能使用优惠券") {
                        ActUtil.startRegisteAct(this, "bind_type")
                    }
                    return@CouponsAdapter2
                }
                // Clears every flag first so that at most one item is marked at a time.
                if (datas!!.isNotEmpty()) {
                    val size = datas!!.size
                    for (i in 0 until size) {
                        datas?.get(i)?.isSelect = 0
                    }
                }
                // 再次点击已选中的优惠券则取消选择
                if (selectBean != null && selectBean!!.equals(datas?.get(it))) {
                    selectBean = null
                } else {
                    datas?.get(it)?.isSelect = 1
                    selectBean = datas?.get(it)
                }
                adapter?.notifyDataSetChanged()
            }
        }
        // The callback reads datas when a tap happens, so it uses this list even though the
        // adapter is created first.
        datas = ArrayList()
        adapter?.setDatas(datas)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Load-more moves to the next page without the full-screen loading view.
        adapter?.setOnLoadMoreListener { getData(false, false) }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-to-refresh starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false)
            }
        })
        getData(true, true)
    }

    override fun reloadData() {
        super.reloadData()
        getData(true, true)
    }

    fun getData(isRefresh: Boolean, isShowDialog: Boolean) {
        if (isRefresh) {
            pageNo = 0
            // With no network a refresh only ends the refresh indicators and sends no request;
            // pageNo is already back at 0.
            if (isShowNoNet()) {
                refreshComplete()
                return
            }
        } else {
            pageNo += 1
        }
        if (isShowDialog) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        val requestParams = RequestParams()
        requestParams.put("pageNo", pageNo)
        requestParams.put("pageSize", pageSize)
        var url = API.API_GET_get_coupon_usable
        // Select mode uses the order endpoint and adds the product style and value so the server
        // can filter usable coupons.
        if (isSelect == 1) {
            url = API.API_GET_get_coupon_usable_order
            requestParams.put("productStyle", productStyle)
            requestParams.put("productValue", productValue)
        }
        HttpUtil.get(url, requestParams, object : CustomerJsonHttpResponseHandler<Coupon_usable>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Coupon_usable?) {
                refreshComplete()
                Log.d("TAG", "onSuccess: " + responseString)
                // If the first page fails, the reload view is shown; for a later page pageNo is
                // rolled back, so if page 2 fails it returns to 1 and the next load-more asks for
                // page 2 again.
                if (response == null || response.status != 1) {
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo -= 1
                    }
                    return
                }
                // Page 0 replaces the whole list, so any earlier selection is dropped with it.
                if (pageNo == 0) {
                    selectBean = null
                    datas?.clear()
                }
                if (response.couponUserList != null) {
                    // Only the first page is scanned, and only the first item whose id equals
                    // couponsId is marked and becomes selectBean, restoring the earlier choice.
                    if (response.couponUserList.size > 0 && pageNo == 0) {
                        for (i in 0 until response.couponUserList.size) {
                            val select: Boolean = response.couponUserList[i]?.id == couponsId
                            if (select) {
                                response.couponUserList[i]?.isSelect = 1
                                selectBean = response.couponUserList[i]
                                break
                            }
                        }
                    }

                    datas?.addAll(response.couponUserList)
                    if (response.pageInfo != null) {
                        // The server's nextAble flag decides whether the adapter offers more
                        // pages; without pageInfo the full-page rule is used instead.
                        adapter?.setDatas(datas, response.pageInfo.nextAble)
                    } else {
                        adapter?.setDatas(datas, response.couponUserList.size >= pageSize)
                    }
                }
                // The empty view and toast appear only when the merged list holds no coupons at
                // all.
                if (datas?.size == 0) {
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                    ToastUtil.showToast(getString(R.string.no_data))
                } else {
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                }
            }

            // Network failures get the same handling as a rejected response: reload view for the
            // first page, page rollback otherwise.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: Coupon_usable?) {
                refreshComplete()
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo -= 1
                }
            }

            // Any parse exception becomes an empty Coupon_usable, so onSuccess gets an object and
            // its status check decides the outcome.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): Coupon_usable {
                return try {
                    JSonHelper.DeserializeJsonToObject(Coupon_usable::class.java, responseString) as Coupon_usable
                } catch (e: java.lang.Exception) {
                    Coupon_usable()
                }
            }
        }, this)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.right_text -> { //使用优惠券
                if (selectBean == null) {
                    // No selection is reported as -1, the same value used for having had no coupon
                    // before.
                    selectId = -1
                } else {
                    selectId = selectBean?.id
                }
                if (selectId != couponsId) {//通知选中的优惠券已变化
                    // The event carries selectBean, which is null when the user cleared a previous
                    // choice.
                    EventBus.getDefault().post(RefreshEvent(100019, selectBean))
                }
                finish()
            }
            R.id.rigth_img -> ActUtil.startCouponsDisableAct(this)
            R.id.rl_showmore -> ActUtil.startWeb(this, "https://app.example/web/webproject/coupontext/index.html", null, null, null, false, true, null)
        }
    }

    private fun refreshComplete() {
        // Clears the adapter's loading state and the overlay at once; the pull-to-refresh header
        // is closed 500 ms later.
        adapter?.setLoading(false)
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete();
        }, 500)
    }
}
