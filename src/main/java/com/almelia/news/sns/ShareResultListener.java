package com.almelia.news.sns;

/**
 * Reports a share outcome: one method each for success, cancel, failure.
 */
public interface ShareResultListener {
    public void onSuccess();
    public void onCancel();
    public void onFail();
}
