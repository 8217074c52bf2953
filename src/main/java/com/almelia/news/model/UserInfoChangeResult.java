/*
 * Carries the changed user as a UserRegResult.User, reachable through the public field or through
 * getUser, which returns the same reference.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoChangeResult extends BaseModel {
    public UserRegResult.User user;

    public UserRegResult.User getUser() {
        return user;
    }


}
