package com.almelia.news.util;

/**
 * Hands one result back to the caller, e.g. a dialog's choice or a request's outcome.
 */
public interface Callback<T> {
    void call(T t);
}
