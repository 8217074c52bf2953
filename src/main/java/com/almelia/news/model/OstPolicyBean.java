/*
 * Binds seven string fields of a policy response, and keeps expire as text rather than as a
 * number.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OstPolicyBean extends BaseModel {

    public String accessId;
    public String dir;
    public String expire;
    public String host;
    public String key;
    public String signature;
    public String policy;


}
