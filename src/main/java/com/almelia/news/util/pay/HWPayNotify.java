/*
 * Jackson model for a payment-success notification carrying a list of purchase records. Unknown
 * JSON properties are ignored at both levels, so extra keys do not fail parsing.
 */
package com.almelia.news.util.pay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.almelia.news.model.BaseModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HWPayNotify extends BaseModel {
    /**
     * Each element is one purchase record. Jackson binds its public fields to JSON keys by their
     * names as written.
     */
    public List<SuccessInAppPurchaseBean> successInAppPurchase;//支付成功回调用。

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SuccessInAppPurchaseBean {

        /**
         * The field names must match the incoming keys exactly. Renaming a field silently leaves
         * it at its default value.
         */
        public String country;
        public String sdkChanenl;
        public int purchaseState;
        public String developerChallenge;
        public String ptyType;
        public String orderId;
        public int price;
        public String productName;
        public String purchaseToken;
        public String currency;
        public boolean autoRenewing;
        public int consumptionState;
        public int pruchaseTimeMillis;
        public int kind;
        public String productId;
        public int confirmed;
        public int applicationId;
        public String packageName;
        public int pruchaseTime;
        public String payOrderId;

    }
}
