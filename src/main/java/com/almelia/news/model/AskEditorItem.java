/*
 * One ask-editor entry: question, content, editor, like and comment counts, an isLike flag and the
 * asker's nickname.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AskEditorItem {
    public int id;
    public String question;
    public String content;
    public String editor;
    public int likeCount;
    public int commentCount;
    public int isLike;
    public String askUserNick;
}
