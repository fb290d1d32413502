/*
 * Describes one floating-ball menu entry, with text fields that come back as "" when never set.
 * is_show and badge are plain ints left at 0 unless set, so an entry built without them does not
 * carry the value 1 that their notes use for shown and badged.
 */
package com.valtavo.msdk.model;

/**
 * 悬浮球菜单项（登录返回的center）
 */
public class BallMenuModel extends BaseModel {

    private String menu_name;
    private String base_url;
    private String icon;
    private int is_show;// 1-显示
    private int badge;// 1-显示角标

    public String getMenu_name() {
        return retString(menu_name);
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getBase_url() {
        return retString(base_url);
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public String getIcon() {
        return retString(icon);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
