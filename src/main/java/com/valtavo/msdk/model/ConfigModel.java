/*
 * Holds the values returned by the initialization config: service URLs, random-name settings, a
 * heartbeat interval, a badge flag and a nested QuitModel for the quit dialog. The object is
 * passed as a Parcel. writeToParcel writes twelve values followed by the nested model, and the
 * protected Parcel constructor reads them back in the same order. The String getters pass their
 * fields through the inherited retString, while getStatusInterval and getQuitModel return the raw
 * field.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 初始化配置返回的参数值
 */
public class ConfigModel extends BaseModel implements Parcelable
{
    private String password_url;//找回帐号密码地址
    private String agreement_url;//用户协议地址
    private String pay_url;//充值地址
    private String use_randname;//是否开启使用随机名字 0-不开启，1-开启；
    private String randname_prefix;//随机名字前缀
    private String broadcast;//SDK广播线
    private String suggest_url;//建议接口
    private String help_url;//帮助接口
    private String identity_url;//识别卡信息
    private String heartbeat_url;//心跳
    /**
     * Because this is an int, a ConfigModel built with the no-arg constructor whose interval is
     * never set has an interval of 0.
     */
    private int status_interval;//心跳时间间隔
    private String show_badge;//是否显示角标
    private QuitModel quitModel;//退出弹窗

    public ConfigModel() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: ten strings, the int interval, show_badge, then the
     * nested model. Any change to one method must be mirrored in the other, or later fields
     * receive the wrong values.
     */
    protected ConfigModel(Parcel in)
    {
        password_url = in.readString();
        agreement_url = in.readString();
        pay_url = in.readString();
        use_randname = in.readString();
        randname_prefix = in.readString();
        broadcast = in.readString();
        suggest_url = in.readString();
        help_url = in.readString();
        identity_url = in.readString();
        heartbeat_url = in.readString();
        status_interval = in.readInt();
        show_badge = in.readString();
        //退出弹窗的model
        quitModel = in.readParcelable(QuitModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(password_url);
        parcel.writeString(agreement_url);
        parcel.writeString(pay_url);
        parcel.writeString(use_randname);
        parcel.writeString(randname_prefix);
        parcel.writeString(broadcast);
        parcel.writeString(suggest_url);
        parcel.writeString(help_url);
        parcel.writeString(identity_url);
        parcel.writeString(heartbeat_url);
        parcel.writeInt(status_interval);
        parcel.writeString(show_badge);
        // writeParcelable stores the model's class name followed by its data, or a null marker
        // when quitModel is null. In the null case, the constructor's readParcelable returns null.
        // The constructor reads with QuitModel's class loader so that the class can be found.
        parcel.writeParcelable(quitModel, i);
    }

    public String getPassword_url() {
        return retString(password_url);
    }

    public void setPassword_url(String password_url) {
        this.password_url = password_url;
    }

    public String getAgreement_url() {
        return retString(agreement_url);
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public String getPay_url()
    {
        return retString(pay_url);
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getUse_randname() {
        return retString(use_randname);
    }

    public void setUse_randname(String use_randname) {
        this.use_randname = use_randname;
    }

    public String getRandname_prefix() {
        return retString(randname_prefix);
    }

    public void setRandname_prefix(String randname_prefix) {
        this.randname_prefix = randname_prefix;
    }

    public String getBroadcast() {
        return retString(broadcast);
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getSuggest_url() {
        return retString(suggest_url);
    }

    public void setSuggest_url(String suggest_url) {
        this.suggest_url = suggest_url;
    }

    public String getHelp_url() {
        return retString(help_url);
    }

    public void setHelp_url(String help_url) {
        this.help_url = help_url;
    }

    public String getIdentity_url() {
        return retString(identity_url);
    }

    public void setIdentity_url(String identity_url) {
        this.identity_url = identity_url;
    }

    public String getHeartbeat_url() {
        return retString(heartbeat_url);
    }

    public void setHeartbeat_url(String heartbeat_url) {
        this.heartbeat_url = heartbeat_url;
    }

    public int getStatusInterval() {
        return status_interval;
    }

    public void setStatusInterval(int status_interval) {
        this.status_interval = status_interval;
    }

    public String getShow_badge() {
        return retString(show_badge);
    }

    public void setShow_badge(String show_badge) {
        this.show_badge = show_badge;
    }

    /**
     * May return null, for example when no quit dialog was ever set. The dialog builder's create
     * accepts a null model.
     */
    public QuitModel getQuitModel() {
        return quitModel;
    }

    public void setQuitModel(QuitModel quitModel) {
        this.quitModel = quitModel;
    }

    /**
     * Delegates to the protected constructor, so the reading logic lives in one place.
     */
    public static final Creator<ConfigModel> CREATOR = new Creator<ConfigModel>() {
        @Override
        public ConfigModel createFromParcel(Parcel parcel) {
            return new ConfigModel(parcel);
        }

        @Override
        public ConfigModel[] newArray(int i) {
            return new ConfigModel[i];
        }
    };
}
