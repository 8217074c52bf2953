/*
 * Snapshot of the current user: points, check-in and pending-order state, coupon counts, level,
 * experience and VIP data, reusing user and subscription types from other models.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_current_user extends BaseModel {

    public UserRegResult.User user;
    public int point;

    public int checkInStatus;
    public int waitPayOrder;


    public int couponCountUsed;  //已使用的优惠券
    public int couponCountAboutToExpire;  //即将过期的优惠券


    public User_subscription_home.SubscriptionBean subscription;
    public String info;

    public int level;

    public int exp;

    public int isVip;

    public Vip_info_and_recommend_mags.SubscriptionVipBean subscriptionVip;

}
