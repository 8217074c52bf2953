/*
 * One tab entry that gathers many optional payloads, from ads and mag lists to an askEditors block
 * and a simple column; fields absent from the JSON stay null or 0. Unlike most models here it does
 * not extend BaseModel.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TabItem {
    public int useType;
    public String bgColor;
    public String bgColorBlack;
    public All_mag_page.MagListBean newMag;
    public App_index_4.ArticleFeaturedsBean featuredColumnArticle;
    public List<Ad> adList;
    public List<PaidMagItem> magList;
    public List<App_index_4.ArticleFeaturedsBean> articleList;
    public List<AskQuestionItem> suverQuestionTopics;
    public App_index_4.RecommendItem recommendNew;
    public AskEditors askEditors;
    public SimpleColumnContent.SimpleColumnBean simpleColumn;
}
