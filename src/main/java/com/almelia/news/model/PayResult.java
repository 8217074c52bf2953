package com.almelia.news.model;

import android.text.TextUtils;

/**
 * Result text of an Alipay payment, made of key={value} parts joined by ";", for example
 * "resultStatus={9000};memo={};result={...}". Only resultStatus is read.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                int start = part.indexOf("={");
                int end = part.lastIndexOf("}");
                if (start >= 0 && end > start) {
                    resultStatus = part.substring(start + 2, end);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
