package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * consist the common fields in all result json.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BaseResult {
    /* if there is an error, this field is not null. */
    RequestException exception;

    public RequestException getException() {
        return exception;
    }

    /**
     * Fields here are package-private, so Jackson fills them through these public setters.
     */
    public void setException(RequestException exception) {
        this.exception = exception;
    }
}
