/*
 * Binds a response that wraps a single LineDetail under the key lineDetail.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LineByIdBean extends BaseModel {
    public LineDetail lineDetail;
}
