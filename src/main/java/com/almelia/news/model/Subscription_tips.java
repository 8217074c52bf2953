/*
 * Carries two ints, days and overStatus, read from JSON with unknown properties ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Subscription_tips extends BaseModel {

    public int days;
    public int overStatus;

}
