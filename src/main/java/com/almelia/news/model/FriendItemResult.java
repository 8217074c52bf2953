/*
 * Two friend lists: records with order and status details, and invites holding a user plus a
 * formatted used time; both reuse UserRegResult.User.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendItemResult extends BaseModel {

    public List<RecordsBean> records;
    public ArrayList<FriendItem> invites;

    /**
     * Has no ignoreUnknown annotation, unlike FriendItem, so the mapper's own settings decide how
     * unknown keys inside a record are handled.
     */
    public static class RecordsBean {

        public int id;
        public UserRegResult.User user;
        public int userId;
        public int parentId;
        public int status;
        public String payStatusType;
        public long createTime;
        public long successTime;
        public String successTimeFormat;
        public int productOrderId;
        public Object productOrder;
        public Object parentUserInner;
        public String createTimeFormat;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class FriendItem {
        public UserRegResult.User userInner;
        public String usedTimeFormat;
    }
}
