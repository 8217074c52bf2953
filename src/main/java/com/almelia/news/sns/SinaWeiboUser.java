package com.almelia.news.sns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 微博用户信息, read from the Weibo users/show answer that SinaLoginUtil.getUserInfo fetches.
 * gender is "m", "f" or "n".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SinaWeiboUser {
    public long id;
    public String screen_name;
    public String gender;
    public String avatar_large;
}
