/*
 * Price quote for an order: product price, cut prices, coupon and point deductions, and the user's
 * points. The chosen coupon uses Coupon_usable's bean, so it matches listed coupons by id.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_create_order_price extends BaseModel {

    public int cutPrice;
    public int oldFriendCutPrice;

    public int vaildPoint; //最大可用的积分
    public ProductPriceBean productPrice;
    public int couponPrice;
    public Coupon_usable.CouponUserListBean couponUser;
    public int point; //拥有的积分
    public int pointPrice;

    /**
     * isCoupon and isPoint are int flags rather than booleans.
     */
    public int isCoupon;
    public int isPoint;



    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductPriceBean {

        public int id;
        public String name;
        public int originalPrice;
        public int price;
        public String productStyle;
        public int productValue;
        public int productType;
        public String content;
    }
}
