// Stand-in for Umeng push (replaces the served 6.0.1): told how turning push on or off ended.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
