/*
 * Wraps a single stsToken whose five string fields hold the key id, key secret, bucket name,
 * endpoint and security token as sent by the server.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class STSBean extends BaseModel {

    public STSTokenBean stsToken;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class STSTokenBean implements Serializable {
        public String accessKeyId;
        public String accessKeySecret;
        public String ossBucketName;
        public String ossEndpoint;
        public String securityToken;
    }
}
