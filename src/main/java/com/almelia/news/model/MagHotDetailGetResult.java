/*
 * Wraps one MagDetail record, the same type listed by MagHotDetailsGetResult, next to the
 * inherited error field; unknown JSON keys are ignored.
 */
package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MagHotDetailGetResult extends BaseResult{
    MagHotDetailsGetResult.MagDetail detail;

    public MagHotDetailsGetResult.MagDetail getDetail() {
        return detail;
    }

    public void setDetail(MagHotDetailsGetResult.MagDetail detail) {
        this.detail = detail;
    }
}
