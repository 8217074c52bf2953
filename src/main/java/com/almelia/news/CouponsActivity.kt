/*
 * Shows the user's coupons as a paged list with pull-to-refresh, either for browsing (isSelect 0)
 * or for picking one coupon for an order. getViews reads the intent extras, sets up the top bar
 * for the mode, wires the adapter's tap and load-more callbacks and the refresh handler, then
 * requests the first page. getData sends the request and merges each response into the shared
 * datas list, marking the coupon whose id equals the passed couponsId. In pick mode a tap toggles
 * selectBean, and the confirm button posts a RefreshEvent only when the chosen id differs from the
 * one passed in.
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
import com.almelia.news.model.Coupon_usable.CouponUserListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.CouponsAdapter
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

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class CouponsActivity : BaseActivity(), RxUtils.OnClickInterf,KTDialogUtils {
    /**
     * Read from the "postion" extra; 0 gives browse mode, while any other value gives the
     * pick-mode top bar and adapter type.
     */
    var isSelect : Int = 0
    var adapter: CouponsAdapter? = null
    /**
     * The same list instance is handed to the adapter in getViews; getData clears it and appends
     * to it in place rather than replacing it.
     */
    var datas: ArrayList<CouponUserListBean>? = null
    //传入的已选优惠券的id
    var couponsId : Int = -1
    /**
     * Zero-based page index. A refresh resets it to 0, and load-more increments it before the
     * request. If a later page fails, it is decremented again so the same page is requested next
     * time.
     */
    var pageNo: Int = 0
    var pageSize: Int = 30
    var productStyle : String?= null
    var productValue : Int = 0
    /**
     * The coupon currently marked in the list; null means none is chosen.
     */
    var selectBean: CouponUserListBean?= null
    var activityId : Int = 0

    override fun onViewClick(v: View?) {
        when(v?.id) {
            R.id.back -> {
                //左上角返回
                finish()
            }
            R.id.rl_showmore -> {
                //点击规则
                ActUtil.startWeb(this, "https://news.example/web/webproject/coupontext/index.html", null, null, null, false, true, null)
            }
            R.id.rigth_img -> {
                //右上角查看不可用优惠券
                ActUtil.startCouponsDisableAct(this)
            }
            // Confirm button, wired only in pick mode. For example, with couponsId 12, deselecting
            // everything makes selectId -1, so an event carrying a null bean is posted. Keeping
            // coupon 12 posts nothing.
            R.id.right_text -> {
                if (selectBean == null) {
                    selectId = -1
                } else {
                    selectId = selectBean?.id
                }
                if (selectId != couponsId) {
                    //刷新选择了某张优惠券的order订单
                    EventBus.getDefault().post(RefreshEvent(100019, selectBean))
                }
                finish()
            }
        }
    }
    override fun setActivityContentView() {
       setContentView(R.layout.activity_coupons)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true.
        super.changeStatusBarTextColor(true)
    }
    override fun getViews() {
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.rl_showmore), this)
        var titleView : TextView ?=findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)
        titleView?.visibility= View.VISIBLE
        // Defaults: 0 means browse mode, and -1 means no coupon was preselected.
        isSelect = intent.getIntExtra("postion", 0)
        couponsId = intent.getIntExtra("key_id", -1)
        // selectId starts equal to couponsId, so confirming without a change posts no event.
        selectId = couponsId
        productStyle = intent.getStringExtra("DATA")
        productValue = intent.getIntExtra("other", 0)
        activityId = intent.getIntExtra("activityId", 0)

        if (isSelect == 0) {
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.setText("我的优惠券")
            RxUtils.rxClick(findViewById<SkinImageView>(R.id.rigth_img), this)
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.visibility=View.VISIBLE
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.coupons_details)
        } else {
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.setText("使用优惠券")
            RxUtils.rxClick(findViewById<TextView>(R.id.right_text), this)
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.visibility=View.VISIBLE
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.textSize = 15f
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.setText("确定")
            findViewById<RelativeLayout>(R.id.rl_showmore)?.visibility=View.GONE


        }
        // The callback ignores positions at or beyond the list size. In pick mode, a user for whom
        // isUserBindBlock() is true gets a bind-phone dialog instead of a selection.
        adapter = CouponsAdapter(this, if (isSelect == 0) 0 else 3){ position->
            datas?.let {
                if (position < it.size) {
                    //没有绑定手机号先绑定手机号
                    if (isSelect == 1 && UserUtil.isUserBindBlock()) {
                        confirmDialog(this,"需要用户绑定手机号才能使用优惠券",{ _ ->
                            ActUtil.startRegisteAct(this,"bind_type")
                        })
                    } else {
                        // Every flag is cleared first, so at most one item is marked afterwards.
                        for (i in 0 until it.size) {
                            datas?.get(i)?.isSelect = 0
                        }
                        // Tapping the already selected coupon again deselects it.
                        if (selectBean != null && selectBean == datas?.get(position)) {
                            //如果选中的和当前保存的是同一个，表示重复选中了当前，则取消选中
                            selectBean = null
                        } else {
                            datas?.get(position)?.isSelect = 1
                            selectBean = datas?.get(position)
                        }

                        adapter?.notifyDataSetChanged()
                    }
                }
            }

        }
        datas = ArrayList<CouponUserListBean>()
        adapter?.setDatas(datas)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Load-more fetches the next page without the loading overlay.
        adapter?.setOnLoadMoreListener { getData(false, false) }

        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)

        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Tests the RecyclerView rather than the given content view, so a pull only starts
                // a refresh when the list can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })

        // The initial load resets to page 0 and shows the loading overlay.
        getData(true, true)
    }

    override fun reloadData() {
        super.reloadData()
        getData(true, true)

    }
    /**
     * Nullable because it is assigned from selectBean?.id.
     */
    var selectId : Int? = -1

    /**
     * When isRefresh is true, pageNo is reset. If isShowNoNet() returns true, the refresh
     * indicators are stopped and no request is sent. Otherwise the next page is requested.
     * isShowDialogTips only controls the loading overlay.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0
            if (isShowNoNet()) {
                refreshComplete()
                return
            }
        } else {
            pageNo++
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        var params = RequestParams()

        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        var url: String = API.API_GET_get_coupon_usable
        // Pick mode uses the order endpoint and adds the product style and value so the server can
        // filter coupons. activityId is sent in both modes.
        if (isSelect ==1) {
            url =  API.API_GET_get_coupon_usable_order
            params.put("productStyle", productStyle)
            params.put("productValue", productValue)

        }
        params.put("activityId", activityId)

        HttpUtil.get(url, params, object : CustomerJsonHttpResponseHandler<Coupon_usable>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Coupon_usable?) {
                refreshComplete()

                Log.d("TAG","onSuccess: "+responseString)

                // Only status 1 is handled as data. Anything else falls to the reload/rollback
                // branch below.
                if (response != null && response.status == 1) {
                    // The first page replaces the list and drops the old selection; the selection
                    // is then restored from the incoming page.
                    if (pageNo == 0) {
                        selectBean = null
                        datas?.clear()
                    }

                    if (response.couponUserList != null) {
                        // Only the first page is scanned for couponsId. For example, if coupon 12
                        // is at index 3 of page 0, it is flagged and becomes selectBean, and the
                        // loop stops there.
                        if (response.couponUserList.size > 0 && pageNo == 0) {
                            for (i in 0 until response.couponUserList.size) {
                                if (response.couponUserList[i] != null && response.couponUserList[i].id == couponsId) {
                                    response.couponUserList[i]?.isSelect = 1

                                    selectBean = response.couponUserList[i]
                                    break
                                }
                            }

                        }

                        datas?.addAll(response.couponUserList)

                        // More pages exist when pageInfo.nextAble says so. Without pageInfo, a
                        // full page (30 or more items) is taken to mean another page may follow.
                        if(response.pageInfo!=null){
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        }else {
                            adapter?.setDatas(datas, response.couponUserList.size >= pageSize)
                        }

                    }

                    // The empty view and toast appear only when the merged list, not just this
                    // page, is empty.
                    if (datas != null && datas!!.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility=View.VISIBLE

                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility=View.GONE

                    }

                } else {
                    // A bad first page shows the reload view. A bad later page only rolls back
                    // pageNo so it can be retried.
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                }

            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: Coupon_usable?) {
                refreshComplete()
                // Same recovery as a non-success status in onSuccess.
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            // Any deserialization error, including a null result hitting !!, is swallowed, and an
            // empty Coupon_usable is returned instead.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): Coupon_usable {
                try {
                    return JSonHelper.DeserializeJsonToObject(Coupon_usable::class.java, responseString)!!
                } catch (e: Exception) {
                }
                return Coupon_usable()
            }
        }, this)

    }


    /**
     * Clears the adapter's loading flag and the overlay at once, but ends the pull-to-refresh
     * header 500 ms later on the view's message queue.
     */
    private fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }
}
