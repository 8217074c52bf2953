/*
 * A question topic with title, image URL, content, comment count and a userVoteType code. Unknown
 * JSON properties are ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AskQuestionItem {
    public int id;
    public String title;
    public String imgUrl;
    public String content;
    public int commentCount;
    public int userVoteType;
}
