package com.almelia.news.model;

/**
 * Carries an int tag with an optional payload, stored in data or in datas depending on the
 * constructor used.
 */
public class RefreshEvent {
    public int tag;
    public Object data;
    public Object[] datas;
    public RefreshEvent(int tag) {
        this.tag = tag;
    }
    /**
     * Chosen for exactly one extra argument, so data is set and datas stays null.
     */
    public RefreshEvent(int tag, Object data) {
        this.tag = tag;
        this.data = data;
    }
    public RefreshEvent(int tag, Object... datas) {
        this.tag = tag;
        this.datas = datas;
    }
}
