/*
 * Receives the new comment's id and its creation time as a raw string, next to the inherited error
 * field. The id stays 0 when the reply has no comment_id key.
 */
package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * the result json of adding comment interface.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MagDetailCommentAddResult extends BaseResult{
    int comment_id;
    String createtime;

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
