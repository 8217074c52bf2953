/*
 * Wraps the feedback entries as a mutable ArrayList of FeedBackItem.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedBackResult extends BaseModel {

    public ArrayList<FeedBackItem> feedbackList;
}
