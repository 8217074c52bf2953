/*
 * Check-in response adding an integral value to the BaseModel status fields.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//签到
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckIn extends BaseModel {
    public int integral;
}
