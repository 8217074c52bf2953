/*
 * Binds a response whose articleFeatureds array is read into App_index_4.ArticleFeaturedsBean
 * entries, skipping unknown keys.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HotRecommendResult  extends BaseModel {

    public List<App_index_4.ArticleFeaturedsBean> articleFeatureds;
}
