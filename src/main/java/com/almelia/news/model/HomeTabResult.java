/*
 * Binds a response whose featuredColumnInfos JSON array becomes a list of TabItem objects.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * 首页Tab
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeTabResult extends BaseModel{


    public ArrayList<TabItem> featuredColumnInfos;

}
