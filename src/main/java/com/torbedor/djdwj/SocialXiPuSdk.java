/*
 * Bridges game-script requests to the XiPuSDK. Each method hops onto the UI thread of the Activity
 * held as the context, then calls the SDK, answers the Egret runtime through
 * callExternalInterface, or both. Role reporting does both, and logout only sends a JSON success
 * reply to the script without calling the SDK. Every method casts the context to Activity.
 */
package com.torbedor.djdwj;

import android.app.Activity;
import android.content.Context;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.model.RoleModel;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

public class SocialXiPuSdk implements InterfaceSocial {
    /**
     * Stored as a Context but cast to Activity inside every method, so a non-Activity context
     * fails with ClassCastException on the first call.
     */
    private Context m_context;
    /**
     * Carries JSON replies back to the script side, addressed by callback name.
     */
    private EgretNativeAndroid m_launcher;

    public SocialXiPuSdk(Context ctx, EgretNativeAndroid egret_launcher) {
        this.m_context = ctx;
        this.m_launcher = egret_launcher;
    }

    @Override
    public void login() {
        ((Activity) this.m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is returned here; the outcome of the login is left to the SDK.
                XiPuSDK.getInstance().login((Activity) SocialXiPuSdk.this.m_context);
            }
        });
    }

    @Override
    public void logout() {
        ((Activity) this.m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("msg", "注销成功");
                } catch (Exception e) {
                }
                // The script receives an object holding only a "msg" string; the empty catch
                // exists only because JSONObject.put declares JSONException.
                SocialXiPuSdk.this.m_launcher.callExternalInterface("logoutCallBack", obj.toString());
            }
        });
    }

    @Override
    public void setRoleData(final JSONObject info) {
        ((Activity) this.m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoleModel mRoleEntity = new RoleModel();
                String flags = "";
                // A missing key gives an empty field; the SDK refuses an empty required field with a
                // toast, and an empty flags matches no branch below.
                try {
                    // optString also turns non-string values into text, so a numeric role_lv of 5
                    // arrives as "5".
                    mRoleEntity.setServerid(info.optString("server_id"));
                    mRoleEntity.setServername(info.optString("server_name"));
                    mRoleEntity.setRoleid(info.optString("role_id"));
                    mRoleEntity.setRolename(info.optString("role_name"));
                    mRoleEntity.setRolelevel(info.optString("role_lv"));
                    mRoleEntity.setViplevel(info.optString("role_vip"));
                    mRoleEntity.setRemainder(info.optString("role_diamond"));
                    flags = info.optString("flags");
                } catch (Exception e) {
                }
                // flags: "0" = role created, "1" = role logged in, "2" = role levelled up
                if ("0".equals(flags)) {
                    XiPuSDK.getInstance().createRole((Activity) SocialXiPuSdk.this.m_context, mRoleEntity);
                } else if ("1".equals(flags)) {
                    XiPuSDK.getInstance().loginRole((Activity) SocialXiPuSdk.this.m_context, mRoleEntity);
                } else if ("2".equals(flags)) {
                    XiPuSDK.getInstance().upgradeRole((Activity) SocialXiPuSdk.this.m_context, mRoleEntity);
                }
                // This reply is sent for any flags value, even "3" or empty, when no SDK call was
                // made.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("msg", "上传数据成功");
                } catch (Exception e2) {
                }
                SocialXiPuSdk.this.m_launcher.callExternalInterface("setRoleDataCallBack", obj.toString());
            }
        });
    }
}
