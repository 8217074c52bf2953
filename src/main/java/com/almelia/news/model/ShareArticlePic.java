/*
 * Serializable holder for an article's title, content, cover URL and id, all set by its only
 * constructor; there is no no-arg form.
 */
package com.almelia.news.model;

import java.io.Serializable;

public class ShareArticlePic implements Serializable {
    public String title;
    public String content;
    public String coverUrl;
    public int articleId;

    public ShareArticlePic(String title, String content, String coverUrl, int articleId) {
        this.title = title;
        this.content = content;
        this.coverUrl = coverUrl;
        this.articleId = articleId;
    }
}
