/*
 * Holds a user plus a map from string keys to linked account records.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User_accounts extends BaseModel {

    public UserRegResult.User user;
    /**
     * Null when the JSON has no userAccountMap; the keys are whatever names the JSON object uses.
     */
    public HashMap<String, UserAccountMapBean> userAccountMap;


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserAccountMapBean {
        public int id;
        public int accountType;
        public String srcId;
        public String nickname;
        public String avatar;
        public long createTime;
        public int userId;
        public String password;

        public UserAccountMapBean(){}
        /**
         * id, createTime, userId and password are left at 0 or null by this constructor.
         */
        public UserAccountMapBean( int accountType, String srcId, String nickname, String avatar) {
            this.accountType = accountType;
            this.srcId = srcId;
            this.nickname = nickname;
            this.avatar = avatar;
        }
    }
}
