/*
 * Version-check response with int isUpdate and isForce flags and a VerBean for the offered
 * version. VerBean holds the version string, download URL, size as text, channel name and intro.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVersion extends BaseModel {
    public int isUpdate;
    public int isForce;

    public VerBean ver;


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VerBean {
        public int id;
        public String version;
        public String url;
        public String size;
        public String channelName;
        public String intro;

    }
}
