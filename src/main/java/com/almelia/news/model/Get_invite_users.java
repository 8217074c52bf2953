/*
 * Invite list; each entry holds a user code, a hasUsed flag with its times, ids, and a nested user
 * profile with avatar, nick and an official flag.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_invite_users extends BaseModel {


    public List<InvitesBean> invites;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InvitesBean {

        public String createTime;
        public int hasUsed;
        public int id;
        public String nick;
        public int parentId;
        public String usedTime;
        public String usedTimeFormat;
        public String userCode;
        public String userStyle;
        public int userType;
        public UserInnerBean userInner;
        public int userId;

        /**
         * A separate type from UserRegResult.User, which FriendItemResult uses for its invites, so
         * the two invite lists do not share element types.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserInnerBean {

            public String avatarUrl;
            public int id;
            public String image;
            public String nick;
            public int isOffical;

        }
    }
}
