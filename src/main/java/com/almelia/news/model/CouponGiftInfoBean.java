/*
 * Wraps coupon gift share data: an id plus a share title, icon URL, description and link, all as
 * plain strings.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponGiftInfoBean extends BaseModel {

    public CouponGiftInfo couponGiftInfo;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CouponGiftInfo {

        public String uqId;
        public String shareTitle;
        public String shareIconUrl;
        public String shareDesc;
        public String shareLink;

    }
}
