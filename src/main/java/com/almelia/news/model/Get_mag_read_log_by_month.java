/*
 * Magazine reading log split into titled groups, each listing read entries with magazine and
 * article ids, titles and times.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_mag_read_log_by_month extends BaseModel {

    public List<LogMagReadGroupsBean> logMagReadGroups;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogMagReadGroupsBean {

        public String title;
        public List<LogMagReadsBean> logMagReads;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class LogMagReadsBean {

            public int articleId;
            public String articleTitle;
            public int articleType;
            public String createTime;
            public int id;
            public int magId;
            public String magTitle;
            public int magType;
            public String updateTime;
            public int userId;
            /**
             * Both start false, and a missing key leaves that initial value in place, so they
             * change only when code sets them.
             */
            public boolean isHasTop = false;
            public boolean isSelect = false;
        }
    }
}
