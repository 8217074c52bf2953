/*
 * Shows a bottom-aligned dialog on an order screen with coupon and point options, and reports the
 * chosen point amount back through a callback. The secondary constructor shows the dialog, sets
 * its layout, wires the clicks and sets the first point text and mask from the valid point count.
 * Callers then refresh it with changeCoupon, which may set up point state once and then redraws
 * the price and coupon text through setCoupons. The fields mVaildPoint, mTotalPoint and usePoint
 * are shared between the constructor's listeners and these refresh methods.
 */
package com.almelia.news.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.model.Get_create_order_price
import com.almelia.news.util.Callback
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

//首页订单界面优惠券选择弹窗 点积分dialog
class SubscriptionHomeCouponDialog(var mActivity: Activity?, style: Int) : Dialog(mActivity!!, style), KTDialogUtils {
    /**
     * -1 marks point state as not yet set. changeCoupon only loads vaildPoint from the order while
     * this is still -1, so a dialog built by the secondary constructor keeps its constructor
     * values.
     */
    var mVaildPoint: Int = -1
    var mTotalPoint = 0
    /**
     * Holds the points currently chosen. It starts at the valid amount, changes through the edit
     * dialog, and is the value the switch reports when turned on.
     */
    var usePoint: Int = 0


    /**
     * Both click bindings below share clickListener, so it has to tell tv_coupons and tv_pay apart
     * itself.
     */
    constructor(mActivity: Activity?, vaildPoint: Int, totalPoint: Int, clickListener: RxUtils.OnClickInterf, pointCallback: Callback<Int>) : this(mActivity, R.style.ReleaseWorkTypeDialog) {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        show()
        val window = window
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        window!!.setAttributes(lp)
        // The layout must be set before the findViewById calls below, which look up views in it.
        window!!.setContentView(R.layout.dialog_subscriptionhome)
        RxUtils.rxClick(findViewById<View>(R.id.tv_coupons) as TextView, clickListener)
        RxUtils.rxClick(findViewById<View>(R.id.tv_pay) as TextView, clickListener)
        mVaildPoint = vaildPoint
        mTotalPoint = totalPoint
        usePoint = mVaildPoint
        RxUtils.rxClick(findViewById<View>(R.id.tv_editpoint) as TextView) {
            // changePointDialog comes from KTDialogUtils. Its result replaces usePoint, is
            // reported at once, and redraws the reminder using integer division, e.g. 450 points
            // show a deduction of 2.
            changePointDialog(mActivity, usePoint, mVaildPoint, mTotalPoint) { uPoint ->
                usePoint = uPoint
                pointCallback.call(usePoint)
                findViewById<View>(R.id.tv_remind)?.let {
                    (it as TextView).setText("可用" + usePoint + "，抵扣" + usePoint / 200 + "元")
                }

            }
        }
        // swallows clicks while points are unavailable
        RxUtils.rxClick(findViewById<View>(R.id.view_mask)
        ) {

        }
        // Below 200 points the mask stays visible over the point controls, so their clicks go to
        // the empty handler above.
        if (mVaildPoint < 200) {
            findViewById<View>(R.id.tv_remind)?.let {
                (it as TextView).setText("不足200，不可用")
            }
            findViewById<View>(R.id.view_mask)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<View>(R.id.tv_remind)?.let {
                (it as TextView).setText("可用" + mVaildPoint + "，抵扣" + mVaildPoint / 200 + "元")
            }
            findViewById<View>(R.id.view_mask)?.let {
                it.visibility = View.GONE
            }
        }




        // Turning the switch off reports 0 instead of usePoint, so the caller can treat off as no
        // points used. tv_editpoint is shown only while the switch is on.
        findViewById<Switch>(R.id.use_swith).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<View>(R.id.tv_editpoint)?.let {
                (it as TextView).visibility = if (isChecked) View.VISIBLE else View.GONE
            }
            if (isChecked) {
                pointCallback.call(usePoint)
            } else {
                pointCallback.call(0)
            }
        }
    }
    /**
     * The amount is divided by 100 before formatting, e.g. 350 becomes 3.5. Zero or a negative
     * value hides the label.
     */
    fun setOldFriendCutPrice(oldFriendCutPrice : Int){
        if(oldFriendCutPrice > 0){
            findViewById<View>(R.id.tv_oldFriendCutPrice)?.let {
                (it as TextView).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.tv_oldFriendCutPrice)?.let {
                (it as TextView).setText("老友价优惠，已直减"+ StringUtils.formatPrice(oldFriendCutPrice/100.00f) +"元")
            }
        }else{
            findViewById<View>(R.id.tv_oldFriendCutPrice)?.let {
                (it as TextView).visibility = View.GONE
            }
        }
        
    }

    /**
     * A flag of 0 hides that section, and any other value shows it.
     */
    fun setCouponAndPoint(isCoupon: Int, isPoint: Int) {
        findViewById<View>(R.id.tv_coupons_title)?.let {
            (it as TextView).visibility = if (isCoupon == 0) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.tv_coupons)?.let {
            (it as TextView).visibility = if (isCoupon == 0) View.GONE else View.VISIBLE
        }



        findViewById<View>(R.id.tv_point)?.let {
            (it as TextView).visibility = if (isPoint == 0) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.tv_remind)?.let {
            (it as TextView).visibility = if (isPoint == 0) View.GONE else View.VISIBLE
        }
       findViewById<Switch>(R.id.use_swith)?.let {
           it.visibility = if (isPoint == 0) View.GONE else View.VISIBLE
       }
    }

    /**
     * Returns false when the layout has no use_swith view.
     */
    fun getCheck(): Boolean {
        findViewById<Switch>(R.id.use_swith)?.let {
            return it.isChecked
        }
        return false
    }


    /**
     * A positive couponPrice shows the discount in the highlight colour. Otherwise the count of
     * usable coupons is shown in grey.
     */
    fun setCoupons(coupons: Int, create_mag_order: Get_create_order_price) {
        if (create_mag_order.couponPrice > 0) {
            (findViewById<View>(R.id.tv_coupons) as TextView).text = "-" + StringUtils.formatPrice(create_mag_order.couponPrice / 100.00f) + "元"
            findViewById<View>(R.id.tv_coupons)?.let {
                (it as TextView).setTextColor(mActivity!!.resources.getColor(R.color._hightlightToNight))
            }
        } else {
            findViewById<View>(R.id.tv_coupons)?.let {
                (it as TextView).text = coupons.toString() + "张可用"
            }
            findViewById<View>(R.id.tv_coupons)?.let {
                (it as TextView).setTextColor(mActivity!!.resources.getColor(R.color._909090))
            }
        }
    }

    fun changeCoupon(coupons: Int, create_mag_order: Get_create_order_price) {
        mTotalPoint = create_mag_order.point
        // Runs only while mVaildPoint is still -1, as after the primary constructor. Later calls
        // only update mTotalPoint, the price and the coupons.
        if (mVaildPoint == -1) {
            mVaildPoint = create_mag_order.vaildPoint
            usePoint = mVaildPoint
            if (mVaildPoint < 200) {
                // The reminder text depends on whether total points exceed 200, even when valid
                // points do not.
                if (mVaildPoint < 200 && mTotalPoint > 200) {
                    findViewById<View>(R.id.tv_remind)?.let {
                        (it as TextView).setText(String.format("%s", ""))
                    }
                } else {
                    findViewById<View>(R.id.tv_remind)?.let {
                        (it as TextView).setText("不足200，不可用")
                    }
                }
                findViewById<View>(R.id.view_mask)?.let {
                    it.visibility = View.VISIBLE
                }
                // If the switch was on and a listener is set, unchecking it reports 0 through
                // pointCallback.
                findViewById<Switch>(R.id.use_swith)?.let {
                    it.isChecked = false
                }
                findViewById<View>(R.id.tv_editpoint)?.let {
                    (it as TextView).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.tv_remind)?.let {
                    (it as TextView).setText("可用" + mVaildPoint + "，抵扣" + mVaildPoint / 200 + "元")
                }
                findViewById<View>(R.id.view_mask)?.let {
                    it.visibility = View.GONE
                }
                // Editing stays visible only if the switch is already on.
                findViewById<View>(R.id.tv_editpoint)?.let {
                    (it as TextView).visibility = if (findViewById<Switch>(R.id.use_swith)?.isChecked == true) View.VISIBLE else View.GONE
                }
            }
        }

        // productPrice.price is divided by 100 before formatting, the same way as the coupon
        // price.
        findViewById<View>(R.id.tv_title2)?.let {
            (it as TextView).text = "¥" + StringUtils.formatPrice(create_mag_order.productPrice.price / 100.00f)
        }
        setCoupons(coupons, create_mag_order)
    }
}
