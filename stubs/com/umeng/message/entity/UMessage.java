// Stand-in for Umeng push (replaces the served 6.0.1): a pushed message; custom holds the app's own payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
