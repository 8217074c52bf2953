/*
 * Article detail response that bundles the article, its audio record and voice tracks, a
 * recommended magazine, a share URL, a download flag and a yearly product price. The nested
 * ArticleImgsBeanX is declared here, but no field in this class holds it.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article_detail extends BaseModel implements Serializable {
    public int articleAudioId;
    public ArticleAudioList.ArticleAudiosBean articleAudio;
    public Mag_column_detail.ColumnListBean.ArticlesBean article;
    public All_mag_page.MagListBean recommentMag;
    public String shareUrl;
    /**
     * A boxed Boolean, so it is null when the key is absent rather than false. Unboxing it without
     * a null check throws NullPointerException.
     */
    public Boolean isDownLoad;

    public ProductPriceYearBean productPriceYear;
    public ArticleAudioVoice articleAudioVoice;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleImgsBeanX implements Serializable {

        public int id;
        public String title;
        public String content;
        public String cover;
        public String coverUrl;
        public String publishType;
        public int magId;
        public int columnId;
        public int articleId;
        public int position;
        public int publish;
        public String createTime;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductPriceYearBean implements Serializable{
        public String name;
        public String content;
        public int id;
        public int price;

    }
}
