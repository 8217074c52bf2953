/*
 * A callback pair: onSuccess receives the result as an Object, and onFail carries no details.
 */
package com.almelia.news.util;

public interface HttpRequesInterface {

    public void onSuccess(Object object);

    public void onFail();
}
