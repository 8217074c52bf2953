/*
 * Binds a page of notices. Each entry has its sender, content, type and read flag, and may carry a
 * comment whose target and users are described by nested beans. SendUserBean serves both as the
 * notice sender and as the user fields inside a comment.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Notice_page extends BaseModel {
    public List<NoticeListBean> noticeList;

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class NoticeListBean {

        public SendUserBean sendUser;
        public int id;
        public String imageUrl;
        public int senderUserId;
        public int isOffical;
        public String createTime;
        public String content;
        public int noticeType;
        public int count;
        public int receiverUserId;
        public int articleId;
        public int noticeValue;
        public String title;
        public NoticeComment noticeComment;
        public int isRead;

        @JsonIgnoreProperties(ignoreUnknown=true)
        public static class SendUserBean {

            public String avatarUrl;
            public int id;
            public String nick;
            public String image;
            public int isOffical;
        }

        /**
         * In a comment, both user and usered reuse SendUserBean, so any change to that bean
         * affects senders and comment users alike.
         */
        @JsonIgnoreProperties(ignoreUnknown=true)
        public static class NoticeComment{
            public int id;
            public String content;
            public TargetBean targetObj;
            public SendUserBean user;
            public int rootId;
            public SendUserBean usered;
            public String contented;
            public String time;
        }
    }

    /**
     * TargetBean is nested directly in Notice_page, so other code reaches it as
     * Notice_page.TargetBean; targetType and targetStyle are passed through exactly as sent.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class TargetBean{
        public int targetId;
        public String targetStyle;
        public int targetType;
        public String targetTitle;
        public String targetCoverUrl;
    }
}
