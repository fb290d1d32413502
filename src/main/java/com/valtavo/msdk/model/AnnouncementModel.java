/*
 * Holds one announcement as strings and carries it between screens as a Parcelable. Getters turn
 * null into an empty string through retString, so screens can compare values such as can_close
 * against "1" without null checks. writeToParcel and CREATOR must handle the fields in the same
 * order; a new field has to go into both at the same position, or later fields are read into the
 * wrong places.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录后的公告（登录返回的notification）
 */
public class AnnouncementModel extends BaseModel implements Parcelable {

    private String type;// txt、img、html
    private String title;
    private String content;
    private String image;
    /**
     * Width and height stay as text and are not parsed here, so nothing checks that they hold
     * numbers.
     */
    private String width;
    private String height;
    private String can_close;// 1-可关闭
    private String url;

    public AnnouncementModel() {
        super();
    }

    public String getType() {
        return retString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return retString(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return retString(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return retString(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWidth() {
        return retString(width);
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return retString(height);
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCan_close() {
        return retString(can_close);
    }

    public void setCan_close(String can_close) {
        this.can_close = can_close;
    }

    public String getUrl() {
        return retString(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Raw fields are written, not the getters, so a null survives the trip as null and becomes
        // "" only when it is read through a getter.
        parcel.writeString(type);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(image);
        parcel.writeString(width);
        parcel.writeString(height);
        parcel.writeString(can_close);
        parcel.writeString(url);
    }

    public static final Creator<AnnouncementModel> CREATOR = new Creator<AnnouncementModel>() {
        @Override
        public AnnouncementModel createFromParcel(Parcel in) {
            // Fields are read back in the write order: type, title, content, image, width, height,
            // can_close, url.
            AnnouncementModel model = new AnnouncementModel();
            model.type = in.readString();
            model.title = in.readString();
            model.content = in.readString();
            model.image = in.readString();
            model.width = in.readString();
            model.height = in.readString();
            model.can_close = in.readString();
            model.url = in.readString();
            return model;
        }

        @Override
        public AnnouncementModel[] newArray(int i) {
            return new AnnouncementModel[i];
        }
    };
}
