/*
 * A title and link pair; both getters return "" for a missing value, so an entry with no url
 * yields an empty string, not null.
 */
package com.valtavo.msdk.model;

/**
 * 登录页广播公告（配置的broadcast）
 */
public class NoticeEntity extends BaseModel {

    private String title;
    private String url;

    public String getTitle() {
        return retString(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return retString(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
