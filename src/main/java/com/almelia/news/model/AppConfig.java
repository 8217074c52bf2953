/*
 * Response carrying a list of key/value configuration entries. Each entry gives its value as a
 * string, an int and an int list. Only the outer class has the ignoreUnknown annotation.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfig extends BaseModel {


    public List<ConfigKtxesBean> configKtxes;

    public static class ConfigKtxesBean {

        public int id;
        public String key;
        public String val;
        public int intVal;
        public List<Integer> listIntVal;
        public String createTime;
        public String intro;
    }
}
