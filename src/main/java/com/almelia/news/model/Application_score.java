/*
 * Response wrapping a single configuration entry with id, key, string value, intro and creation
 * time. Unknown JSON properties are ignored at both levels.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//app评分展示页配置
@JsonIgnoreProperties(ignoreUnknown = true)
public class Application_score extends BaseModel {

    public ConfigKtxBean configKtx;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConfigKtxBean {
        public int id;
        public String key;
        public String val;
        public String intro;
        public String createTime;
    }
}
