/*
 * Carries a list of Comment records plus a total count read from JSON. It does not extend
 * BaseResult, so ignoreUnknown drops an exception key in the reply instead of exposing it through
 * getException.
 */
package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * the comments of interface getting user commented magazines
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MagUserCommentsGetResult {
    ArrayList<MagDetailCommentsGetResult.Comment> comments;
    int result_total;

    public ArrayList<MagDetailCommentsGetResult.Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<MagDetailCommentsGetResult.Comment> comments) {
        this.comments = comments;
    }

    public int getResult_total() {
        return result_total;
    }

    public void setResult_total(int result_total) {
        this.result_total = result_total;
    }
}
