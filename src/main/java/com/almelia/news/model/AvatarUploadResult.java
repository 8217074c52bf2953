/*
 * Wraps a single user record alongside the inherited error field; Jackson fills it from JSON and
 * skips unknown keys.
 */
package com.almelia.news.Model;

import com.almelia.news.model.UserRegResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarUploadResult extends BaseResult{
    UserRegResult.User user;

    public UserRegResult.User getUser() {
        return user;
    }

    public void setUser(UserRegResult.User user) {
        this.user = user;
    }
}
