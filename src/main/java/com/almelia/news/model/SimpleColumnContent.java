/*
 * Describes a column with its share fields, the column record and its articles.
 * SimpleColumnArticlesBeanX appears both in the top-level list and inside SimpleColumnBean, and
 * each entry wraps an article of type Mag_column_detail.ColumnListBean.ArticlesBean.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleColumnContent extends BaseModel {
  public int isShare;
  public String shareImgUrl;
  public String shareIntro;
  public String shareTitle;
  public String shareUrl;
  public SimpleColumnBean simpleColumn;
  public List<SimpleColumnArticlesBeanX> simpleColumnArticles;
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class SimpleColumnBean {

    public int id;
    public String title;
    public String content;
    public String createTime;
    public int articleCount;
    public List<SimpleColumnArticlesBeanX> simpleColumnArticles;
    public int publish;
    public String cover;
    public String coverUrl;
  }
  /**
   * The blank line below does not detach this annotation; it still applies to
   * SimpleColumnArticlesBeanX.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)

  public static class SimpleColumnArticlesBeanX {

    public int id;
    public int simpleColumnId;
    public int articleId;
    public String createTime;
    public String imgUrl;
    /**
     * Stored as a long, while createTime in the same entry is a string.
     */
    public long pubTime;
    public Mag_column_detail.ColumnListBean.ArticlesBean article;
  }
}
