// Stand-in for Huawei HMS (not served): Huawei IAP is not available, so nothing is bought or owned: every call fails, unpaid.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class IapClient {

    /** The status code of a missing service. */
    private static final int SERVICE_MISSING = 1;
    private static final String NOT_AVAILABLE = "HMS Core is not available: Huawei IAP can't be used";

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        return new Task<>(new IapApiException(SERVICE_MISSING, NOT_AVAILABLE));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(SERVICE_MISSING, NOT_AVAILABLE, null, null);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new IapApiException(SERVICE_MISSING, NOT_AVAILABLE));
    }

    public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return new Task<>(new IapApiException(SERVICE_MISSING, NOT_AVAILABLE));
    }
}
