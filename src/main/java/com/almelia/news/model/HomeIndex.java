/*
 * Home index data: featured channel columns, recommended search words, and two int flags, isGrey
 * and checkInStatus.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeIndex extends BaseModel {

    public ArrayList<ChannelItem> featuredColumns;
    public ArrayList<String> searchRecommentWords;
    public int isGrey;
    public int checkInStatus;
}
