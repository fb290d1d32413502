/*
 * Holds a game role's server, role and account values as strings, and carries them across a
 * Parcel. writeToParcel writes the seven fields in declaration order, and the protected Parcel
 * constructor reads them in that same order; CREATOR uses that constructor to rebuild the object.
 * The getters pass each field through the inherited retString, while toString prints the raw
 * fields.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 角色信息
 */
public class RoleModel extends BaseModel implements Parcelable{

    private String serverid;// 服务器id
    private String servername;// 服务器名
    private String roleid;// 角色id
    private String rolename;// 角色名
    private String rolelevel;// 角色等级
    private String viplevel;// 用户Vip等级
    private String remainder;// 用户剩余余额


    public RoleModel() {
        super();
    }

    /**
     * Arguments map to the fields in declaration order. All of them are strings, including the
     * levels and the balance, so callers must convert numbers before passing them.
     */
    public RoleModel(String serverid, String servername, String roleid, String rolename, String rolelevel, String viplevel, String remainder) {
        super();
        this.serverid = serverid;
        this.servername = servername;
        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
        this.viplevel = viplevel;
        this.remainder = remainder;
    }

    /**
     * Must read the seven strings in the same order writeToParcel writes them. Swapping two lines
     * would, for example, put the role name into roleid without raising any error.
     */
    protected RoleModel(Parcel in) {
        serverid = in.readString();
        servername = in.readString();
        roleid = in.readString();
        rolename = in.readString();
        rolelevel = in.readString();
        viplevel = in.readString();
        remainder = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(serverid);
        parcel.writeString(servername);
        parcel.writeString(roleid);
        parcel.writeString(rolename);
        parcel.writeString(rolelevel);
        parcel.writeString(viplevel);
        parcel.writeString(remainder);
    }

    public String getServerid() {
        return retString(serverid);
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return retString(servername);
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return retString(roleid);
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return retString(rolename);
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return retString(rolelevel);
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getViplevel() {
        return retString(viplevel);
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public String getRemainder() {
        return retString(remainder);
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }

    /**
     * Uses the raw fields, so an unset field prints as "null" here, even though its getter returns
     * retString's result.
     */
    @Override
    public String toString() {
        return "RoleModel [serverid=" + serverid + ", servername=" + servername + ", roleid=" + roleid + ", rolename=" + rolename + ", rolelevel=" + rolelevel + ", viplevel=" + viplevel
                + ", remainder=" + remainder + "]";
    }

    public static final Creator<RoleModel> CREATOR = new Creator<RoleModel>() {
        @Override
        public RoleModel createFromParcel(Parcel parcel) {
            return new RoleModel(parcel);
        }

        @Override
        public RoleModel[] newArray(int i) {
            return new RoleModel[i];
        }
    };
}
