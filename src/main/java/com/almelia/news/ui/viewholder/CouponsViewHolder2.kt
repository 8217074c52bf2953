/*
 * Binds one coupon row: it fills name, content, validity period and optional extra info, then
 * styles the row and wires clicks according to the holder's type, and finally renders the amount
 * according to the coupon's own type. The type fixed at construction picks the mode. In mode 3,
 * tapping an eligible row reports its position through the callback. In mode 0, a share button
 * fetches gift info over HTTP and, on success, opens a share dialog that routes to WeChat, Weibo
 * or QQ. A failure in amount formatting is caught, so it cannot interrupt binding.
 */
package com.almelia.news.ui.viewholder

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.API
import com.almelia.news.dialog.ShareDialog
import com.almelia.news.model.CouponGiftInfoBean
import com.almelia.news.model.Coupon_usable
import com.almelia.news.sns.ShareContent
import com.almelia.news.sns.SinaLoginUtil
import com.almelia.news.sns.WeixinLoginUtil
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.QQShareManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import org.apache.http.Header

/**
 * type is read on every bind to choose styling and click behavior, and callback receives the
 * adapter position of a tapped row. Both are var, so changes take effect at the next bind.
 */
class CouponsViewHolder2(viewGroup: ViewGroup?, var type: Int?,var callback: Callback<Int>?) : BaseRecyclerViewHolder<Coupon_usable.CouponUserListBean>(viewGroup, R.layout.item_coupons2) {

    override fun setData(data: Coupon_usable.CouponUserListBean?, position: Int) {
        super.setData(data, position)
        // Sets software rendering on the coupons_line view each time the row is bound.
        itemView.findViewById<View>(R.id.coupons_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        itemView.findViewById<TextView>(R.id.tv_content)?.text = data?.content
        itemView.findViewById<TextView>(R.id.tv_name)?.text = data?.name
        // Kotlin's nullable String concatenation turns a missing start or end time into the
        // literal text "null", so a row lacking both shows "null-null".
        itemView.findViewById<TextView>(R.id.tv_time)?.text = data?.startTimeFormat + "-" + data?.endTimeFormat
        // TextUtils.isEmpty is true for both null and "", so either one hides tv_content2 instead
        // of leaving an empty line.
        if (TextUtils.isEmpty(data?.addInfo)) {
            itemView.findViewById<TextView>(R.id.tv_content2)?.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_content2)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_content2)?.text = data?.addInfo
        }
        // In modes 1 and 2, and for non-orderType-1 rows in mode 3, the four labels are
        // deselected. Mode 0 and orderType 1 rows in mode 3 are selected. Any other type leaves
        // the selection as it is and sets no click action.
        when (type) {
            1, 2 -> {
                itemView.findViewById<TextView>(R.id.tv_type)?.isSelected = (false)
                itemView.findViewById<TextView>(R.id.tv_type2)?.isSelected = (false)
                itemView.findViewById<TextView>(R.id.tv_num)?.isSelected = (false)
                itemView.findViewById<TextView>(R.id.tv_name)?.isSelected = (false)
            }
            3 -> {
                // Only rows with orderType 1 are selectable in mode 3, and a tap passes the bound
                // position to callback.
                if (data?.orderType == 1) {
                    itemView.findViewById<TextView>(R.id.tv_type)?.isSelected = (true)
                    itemView.findViewById<TextView>(R.id.tv_type2)?.isSelected = (true)
                    itemView.findViewById<TextView>(R.id.tv_num)?.isSelected = (true)
                    itemView.findViewById<TextView>(R.id.tv_name)?.isSelected = (true)
                    RxUtils.rxClick(itemView, {
                        callback?.call(position)
                    })

                } else {
                    itemView.findViewById<TextView>(R.id.tv_type)?.isSelected = (false)
                    itemView.findViewById<TextView>(R.id.tv_type2)?.isSelected = (false)
                    itemView.findViewById<TextView>(R.id.tv_num)?.isSelected = (false)
                    itemView.findViewById<TextView>(R.id.tv_name)?.isSelected = (false)
                    // Non-eligible rows in mode 3 get a click action that does nothing.
                    RxUtils.rxClick(itemView, {

                    })
                }
            }
            0 -> {
                itemView.findViewById<TextView>(R.id.tv_type)?.isSelected = (true)
                itemView.findViewById<TextView>(R.id.tv_type2)?.isSelected = (true)
                itemView.findViewById<TextView>(R.id.tv_num)?.isSelected = (true)
                itemView.findViewById<TextView>(R.id.tv_name)?.isSelected = (true)
                // Hands the coupon's jumpProtocol to ActUtil.startByUrl, which opens the coupon's
                // use target.
                RxUtils.rxClick(itemView.findViewById<TextView>(R.id.bt_use), {
                    ActUtil.startByUrl(context, data?.jumpProtocol, null, null)
                })
                RxUtils.rxClick(itemView.findViewById<TextView>(R.id.bt_share),{
                    data?.let {
                        val getcard = API.API_GET_coupon_coupon_user_gift_get_coupon_gift_info
                        val params = RequestParams()
                        // The server looks up gift info by this coupon-user id, so each share
                        // request is tied to the bound coupon.
                        params.put("couponUserId", data.id)
                        HttpUtil.get(getcard, params, object : CustomerJsonHttpResponseHandler<CouponGiftInfoBean>() {
                            // A parse failure yields an empty bean instead of throwing. onSuccess
                            // then sees a null couponGiftInfo, shows the server message and
                            // opens no share dialog.
                            override fun parseResponse(response: String?, failed: Boolean): CouponGiftInfoBean {
                                var info: CouponGiftInfoBean
                                try {
                                    info = JSonHelper.DeserializeJsonToObject(CouponGiftInfoBean::class.java, response)
                                } catch (e: Exception) {
                                    info = CouponGiftInfoBean()
                                }
                                return info
                            }

                            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, gift: CouponGiftInfoBean?) {
                                Log.d("---------------", "onSuccess: " + response)
                                // A missing couponGiftInfo, including the empty bean from a parse
                                // failure, shows the server's msg as a toast and opens no dialog.
                                if (gift?.couponGiftInfo == null) {
                                    ToastUtil.showToast(gift?.msg)
                                    return
                                }
                                var  shareContent = ShareContent()
                                shareContent.shareContentType = 3
                                shareContent.setTitle(gift?.couponGiftInfo?.shareTitle)
                                shareContent.setWebpageUrl(gift?.couponGiftInfo?.shareLink)
                                // Every platform callback shares the same shareContent built
                                // above. The Weibo and QQ paths cast context to Activity, so they
                                // rely on the holder being hosted by an Activity.
                                val dialog = ShareDialog(context, object : ShareDialog.ShareCallBack {
                                    override fun copyurl() {

                                    }

                                    override fun wechatShare() {
                                        WeixinLoginUtil(context).shareContent(shareContent,false)
                                    }

                                    override fun wxcircleShare() {
                                        WeixinLoginUtil(context).shareContent(shareContent,true)
                                    }

                                    override fun weiboShare() {
                                        SinaLoginUtil.getInstance(context).shareContent(shareContent, context as Activity)

                                    }


                                    override fun qqShare() {
                                        QQShareManager.getInstance(context as Activity).shareByWebchat(shareContent, 5)
                                    }

                                    override fun qzoneShare() {
                                        QQShareManager.getInstance(context as Activity).shareByWebchat(shareContent, 6)
                                    }

                                })
                                dialog.show()
                            }

                            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, gift: CouponGiftInfoBean?) {

                            }
                        }, context)
                    }
                })
            }
            else -> {
            }
        }

        // Any exception while formatting the amount is swallowed, which leaves the amount views as
        // they were before this bind.
        try {
            if (data?.type == 1) {
                // Coupons of type 1 store the amount in hundredths. For example, 1250 becomes
                // 12.5f before noLastZero formats it, and only tv_type is shown beside it.
                itemView.findViewById<TextView>(R.id.tv_num)?.text = StringUtils.noLastZero((data?.amount ?: 0) / 100f)
                itemView.findViewById<TextView>(R.id.tv_type)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_type2)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
            } else {
                // Other coupons store a discount in tenths, formatted with one decimal. For
                // example, 85 gives "8.5", so index is 1, tv_num shows "8" and tv_type2 shows ".5
                // 折". 90 gives "9.0", so tv_num shows "9" and tv_type2 shows ".0 折".
                val num = String.format("%.1f", (data?.amount ?: 0) * 1.0f / 10)
                val index = num.lastIndexOf(".")
                if (index > 0) {
                    itemView.findViewById<TextView>(R.id.tv_num)?.text = num.substring(0, index)
                    itemView.findViewById<TextView>(R.id.tv_type2)?.text = num.substring(index) + " 折"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_num)?.text = num
                    itemView.findViewById<TextView>(R.id.tv_type2)?.text = " 折"

                }
                itemView.findViewById<TextView>(R.id.tv_type2)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_type)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
}
