package com.almelia.news.util;

//皮肤样式
public enum SkinStyle {
    /**
     * Stored as 1 under key_skin_app_type; Light is 0.
     */
    Dark,//暗黑模式
    Light//普通模式
}
