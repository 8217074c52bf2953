/*
 * Combines int VIP flags, four mag lists of one shared MagListBean type, the VIP subscription
 * record and the user.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Vip_info_and_recommend_mags extends BaseModel {
    public int expireVip;
    public int isLogin;
    public int isUpgradeVip;
    public int isVip;

    public List<All_mag_page.MagListBean> magsKtx;
    public List<All_mag_page.MagListBean> magsPaidSubject;
    public List<All_mag_page.MagListBean> magsVbook;
    public List<All_mag_page.MagListBean> magsVkan;

    public SubscriptionVipBean subscriptionVip;
    public UserRegResult.User user;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubscriptionVipBean {
        public String beginTime;
        public String createTime;
        public String createTimeFormat;
        /**
         * Boxed Long, so it is null when the JSON has no endTime; the bean of the same name in
         * Vip_price_info keeps endTime as a String.
         */
        public Long endTime;
        public int id;
        public int isActive;
        public int userId;
    }
}
