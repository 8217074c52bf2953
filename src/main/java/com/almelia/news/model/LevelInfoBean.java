/*
 * Binds a user's level response: the current level and experience, the level range, help links,
 * and per-level entries that each carry a gift list. The nested beans implement Serializable, so
 * one level entry can go through Java serialization as a whole.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelInfoBean extends BaseModel {

    public UserRegResult.User user;
    public int currentLevel;
    public int minLevel;
    public int maxLevel;
    public int currentExp;
    public int isVip;
    public String helpUrl;
    public String helpDarkUrl;
    public List<LevelInfoListBean> levelInfoList;


    /**
     * One entry of levelInfoList; minExp and maxExp are kept exactly as sent and are never checked
     * against currentExp here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LevelInfoListBean implements Serializable {

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class LevelGiftInfoListBean implements Serializable {

            public String iconUrl;
            public String content;
            public String subTitle;
            public String title;
        }

        public int level;
        public int active;
        public int minExp;
        public int maxExp;
        public int isFinish;
        public List<LevelGiftInfoListBean> levelGiftInfoList;

    }
}
