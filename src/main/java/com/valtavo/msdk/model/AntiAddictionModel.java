/*
 * Holds the anti-addiction prompt text, a quit flag and an online-time value, and carries them
 * across a Parcel. writeToParcel and createFromParcel handle the three fields in the same order:
 * string, int, string. That order must stay matched in both methods when fields are added.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 防沉迷信息
 */
public class AntiAddictionModel extends BaseModel implements Parcelable{

    private String alert_text;// 提示弹窗
    private int is_quit;//  退出游戏
    private String hour;//  在线时长


    public AntiAddictionModel() {
        super();
    }

    public AntiAddictionModel(String alert_text, int is_quit, String hour) {
        super();
        this.alert_text = alert_text;
        this.is_quit = is_quit;
        this.hour = hour;
    }


    /**
     * Passes the field through the inherited retString, unlike getHour, which returns the raw
     * field.
     */
    public String getAlert_text() {
        return retString(alert_text);
    }

    public void setAlert_text(String alert_text) {
        this.alert_text = alert_text;
    }

    public int getIs_quit() {
        return is_quit;
    }

    public void setIs_quit(int is_quit) {
        this.is_quit = is_quit;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(alert_text);
        parcel.writeInt(is_quit);
        parcel.writeString(hour);
    }

    public static final Parcelable.Creator<AntiAddictionModel> CREATOR = new Creator<AntiAddictionModel>() {
        public AntiAddictionModel[] newArray(int size) {
            return new AntiAddictionModel[size];
        }

        // Reads the values back in the exact order writeToParcel wrote them. A mismatch would
        // shift each later value into the wrong field.
        public AntiAddictionModel createFromParcel(Parcel source) {
            AntiAddictionModel entity = new AntiAddictionModel();
            entity.alert_text = source.readString();
            entity.is_quit = source.readInt();
            entity.hour = source.readString();
            return entity;
        }
    };
}
