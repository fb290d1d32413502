/*
 * Read-only upgrade notice filled once by the constructor; with no setters its three texts stay
 * fixed, and each getter returns "" where the constructor got null.
 */
package com.valtavo.msdk.model;

/**
 * 升级信息
 */
public class UpgradeModel extends BaseModel {

    private String title;
    private String description;
    private String downloadUrl;

    public UpgradeModel(String title, String description, String downloadUrl) {
        this.title = title;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return retString(title);
    }

    public String getDescription() {
        return retString(description);
    }

    public String getDownloadUrl() {
        return retString(downloadUrl);
    }
}
