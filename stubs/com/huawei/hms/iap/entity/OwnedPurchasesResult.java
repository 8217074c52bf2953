// Stand-in for Huawei HMS (not served): the purchases the user owns, as a successful query would give them.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {

    private final int returnCode;
    private final String errMsg;
    private final List<String> itemList;
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;
    private final String continuationToken;
    private final List<String> placedInappPurchaseDataList;
    private final List<String> placedInappSignatureList;

    public OwnedPurchasesResult(int returnCode, String errMsg, List<String> itemList, List<String> inAppPurchaseDataList,
                                List<String> inAppSignature, String continuationToken,
                                List<String> placedInappPurchaseDataList, List<String> placedInappSignatureList) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.itemList = itemList;
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
        this.continuationToken = continuationToken;
        this.placedInappPurchaseDataList = placedInappPurchaseDataList;
        this.placedInappSignatureList = placedInappSignatureList;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public List<String> getPlacedInappPurchaseDataList() {
        return placedInappPurchaseDataList;
    }

    public List<String> getPlacedInappSignatureList() {
        return placedInappSignatureList;
    }
}
