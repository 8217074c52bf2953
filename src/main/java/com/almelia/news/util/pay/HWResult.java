/*
 * Plain holder for an in-app purchase result that Jackson can read and write. It is filled either
 * from an OwnedPurchasesResult or from a single purchase string and its signature. The purchase
 * data and signature lists are kept side by side.
 */
package com.almelia.news.util.pay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HWResult {

    /**
     * Set only by the OwnedPurchasesResult constructor. It stays 0 in the two-string form.
     */
    public int returnCode;

    public String errMsg;

    public List<String> itemList;

    /**
     * In the two-string form this has exactly one element, paired with inAppSignature at index 0.
     */
    public List<String> inAppPurchaseDataList;

    /**
     * sign
     */
    public List<String> inAppSignature;

    public String continuationToken;

    public List<String> placedInappPurchaseDataList;

    public List<String> placedInappSignatureList;

    /**
     * No-argument constructor used by Jackson when deserializing.
     */
    public HWResult() {
    }

    /**
     * Each field is assigned straight from the matching getter of the query result.
     */
    public HWResult(OwnedPurchasesResult ownedPurchasesResult) {
        this.returnCode = ownedPurchasesResult.getReturnCode();
        this.errMsg = ownedPurchasesResult.getErrMsg();
        this.itemList = ownedPurchasesResult.getItemList();
        this.inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
        this.inAppSignature = ownedPurchasesResult.getInAppSignature();
        this.continuationToken = ownedPurchasesResult.getContinuationToken();
        this.placedInappPurchaseDataList = ownedPurchasesResult.getPlacedInappPurchaseDataList();
        this.placedInappSignatureList = ownedPurchasesResult.getPlacedInappSignatureList();
    }

    /**
     * Wraps one purchase into one-element lists. Every other field stays at its default: 0 or
     * null.
     */
    public HWResult(String purchaseData, String sign) {
        inAppPurchaseDataList = new ArrayList<>();
        inAppPurchaseDataList.add(purchaseData);
        inAppSignature = new ArrayList<>();
        inAppSignature.add(sign);
    }

    @Override
    public String toString() {
        // Lists every field, so its output can carry purchase data and signatures.
        return "HWResult{" +
                "returnCode=" + returnCode +
                ", errMsg='" + errMsg + '\'' +
                ", itemList=" + itemList +
                ", inAppPurchaseDataList=" + inAppPurchaseDataList +
                ", inAppSignature=" + inAppSignature +
                ", continuationToken='" + continuationToken + '\'' +
                ", placedInappPurchaseDataList=" + placedInappPurchaseDataList +
                ", placedInappSignatureList=" + placedInappSignatureList +
                '}';
    }
}
