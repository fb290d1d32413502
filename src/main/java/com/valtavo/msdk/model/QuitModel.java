/*
 * Holds the quit dialog's image address and jump address, and turns the jump address either into a
 * view Intent or into its last path segment. Both come from the same url string, so the name and
 * the Intent always describe one address.
 */
package com.valtavo.msdk.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 退出弹窗配置（配置的quit_config）：图片和点击后跳转的地址
 */
public class QuitModel extends BaseModel implements Parcelable {

    private String image;
    private String url;

    public QuitModel(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return retString(image);
    }

    /**
     * The last part of the jump address, e.g. "mygame" for https://host/app/mygame.
     */
    public String getAppName() {
        // getLastPathSegment gives null for an address with no path segments, and retString turns
        // that into "".
        String name = Uri.parse(retString(url)).getLastPathSegment();
        return retString(name);
    }

    public Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(retString(url)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(image);
        parcel.writeString(url);
    }

    public static final Creator<QuitModel> CREATOR = new Creator<QuitModel>() {
        @Override
        public QuitModel createFromParcel(Parcel parcel) {
            // Java evaluates the two readString calls left to right, so they come back as image
            // then url, the order writeToParcel used.
            return new QuitModel(parcel.readString(), parcel.readString());
        }

        @Override
        public QuitModel[] newArray(int i) {
            return new QuitModel[i];
        }
    };
}
