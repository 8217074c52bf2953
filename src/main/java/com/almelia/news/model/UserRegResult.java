package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Answer of the login and registration endpoints: status and msg, plus the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRegResult extends BaseModel {

    public User user;

    /**
     * Null when the response has no user.
     */
    public User getUser() {
        return user;
    }

    /**
     * The signed-in user. It is kept in GlobleData.user and saved by UserUtil, and token goes out
     * with every request.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User implements Serializable {
        public int id;
        public String token;
        public String username;
        public String nick;
        public String phone;
        /**
         * 0 female, 1 male.
         */
        public int sex;
        public String image;
        public String avatarUrl;
        public String pendantIconUrl;
        /**
         * 1 marks an official account.
         */
        public int isOffical;
        /**
         * 1 once a phone number is bound.
         */
        public int hasBindPhone;

        public int getId() {
            return id;
        }

        public String getNick() {
            return nick;
        }

        public String getImage() {
            return image;
        }

        public int getSex() {
            return sex;
        }

        @Override
        public String toString() {
            return "User{" +
                    "id=" + id +
                    ", token='" + token + '\'' +
                    ", username='" + username + '\'' +
                    ", nick='" + nick + '\'' +
                    ", phone='" + phone + '\'' +
                    ", sex=" + sex +
                    ", image='" + image + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    ", pendantIconUrl='" + pendantIconUrl + '\'' +
                    ", isOffical=" + isOffical +
                    ", hasBindPhone=" + hasBindPhone +
                    '}';
        }
    }
}
