/*
 * Describes an app activity in three nested levels: the activity with its share fields, its groups
 * with covers and positions, and the items in each group with a link and cover. Data moves only
 * downward through the nested lists. The only references back up are the activityId and
 * activityGroupId values held by groups and items.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_app_activity extends BaseModel {

    public AppActivityBean appActivity;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppActivityBean {

        public String content;
        public String coverUrl;
        public int id;
        public int isShare;
        public String shareImgUrl;
        public String shareIntro;
        public String shareTitle;
        public String shareUrl;
        public String title;
        public List<AppActivityGroupsBean> appActivityGroups;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class AppActivityGroupsBean {

            public int activityId;
            public String cover;
            public int coverHeight;
            public String coverUrl;
            public int coverWidth;
            public String createTime;
            public int id;
            public int position;
            public int showTitle;
            public String title;
            public List<ActivityItemsBean> activityItems;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class ActivityItemsBean {
                /**
                 * Both default to false when the JSON leaves them out.
                 */
                public boolean isTop;
                public boolean isBottom;

                public int activityGroupId;
                public int activityId;
                public int activityItemType;
                public String content;
                /**
                 * Cover sizes are plain ints, so a missing size reads as 0.
                 */
                public int coverHeight;
                public String coverUrl;
                public int coverWidth;
                public int id;
                public String link;
                public int position;

            }
        }
    }
}
