/*
 * Carries one int flag, isShow, read from JSON with unknown properties ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowPdfBean extends BaseModel {

    /**
     * 是否展示
     */
    public int isShow;

}
