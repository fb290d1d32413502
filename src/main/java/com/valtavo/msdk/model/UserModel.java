/*
 * Carries one account's login data, both from the login reply and in the saved account list. Every
 * text getter returns "" for an unset field through retString, while newUser is a plain boolean
 * that stays false unless set. times is stored as text, not a number, so any age or expiry check
 * on it has to parse it first.
 */
package com.valtavo.msdk.model;

/**
 * 用户信息（登录返回的userentity，也保存在本地账号列表中）
 */
public class UserModel extends BaseModel {

    private String openid;
    private String accesstoken;
    private String sign;
    private String times;// 登录时间戳
    private String username;
    private String password;
    private String phone;
    private boolean newUser;// 是否新用户

    public String getOpenid() {
        return retString(openid);
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccesstoken() {
        return retString(accesstoken);
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getSign() {
        return retString(sign);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimes() {
        return retString(times);
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getUsername() {
        return retString(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return retString(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return retString(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
