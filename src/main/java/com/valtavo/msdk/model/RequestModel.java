/*
 * Keeps one queued request. count is the only field with a setter, so a sender can raise the
 * attempt number on the same object. Getters return fields as stored, so url, tag and params may
 * be null, and params is the caller's own map, not a copy.
 */
package com.valtavo.msdk.model;

import java.util.HashMap;

/**
 * 上报队列中的一个请求
 */
public class RequestModel extends BaseModel {

    private String url;
    private HashMap<String, String> params;
    private String tag;
    private long times;// 入队时间
    private int count;// 已发送次数

    public RequestModel(String url, HashMap<String, String> params, String tag, long times, int count) {
        this.url = url;
        this.params = params;
        this.tag = tag;
        this.times = times;
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getTag() {
        return tag;
    }

    public long getTimes() {
        return times;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
