/*
 * Bridges purchase requests from the Egret game to the XiPu payment SDK. payForProduct reads role
 * and price fields from a JSON order, copies the role fields into a RoleModel and calls the SDK's
 * pay with the price and the "params" string. The work is posted to the UI thread of the context
 * given to the constructor, so that context must be an Activity or the cast throws.
 */
package com.torbedor.djdwj;

import android.app.Activity;
import android.content.Context;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.model.RoleModel;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

public class IAPXiPuSDK implements InterfaceIAP {
    private Context m_context;
    private EgretNativeAndroid m_launcher;

    public IAPXiPuSDK(Context activity, EgretNativeAndroid launcher) {
        this.m_context = activity;
        this.m_launcher = launcher;
    }

    public void payForProduct(final JSONObject cpInfo) {
        ((Activity) this.m_context).runOnUiThread(new Runnable() {
            public void run() {
                RoleModel mRoleEntity = new RoleModel();

                // Any missing or mistyped key makes getString or getInt throw, and the empty catch
                // swallows it, so no payment starts and nothing is reported back to the game.
                try {
                    mRoleEntity.setServerid(cpInfo.getString("server_id"));
                    mRoleEntity.setServername(cpInfo.getString("server_name"));
                    mRoleEntity.setRoleid(cpInfo.getString("role_id"));
                    mRoleEntity.setRolename(cpInfo.getString("role_name"));
                    mRoleEntity.setRolelevel(cpInfo.getString("role_lv"));
                    mRoleEntity.setViplevel(cpInfo.getString("role_vip"));
                    mRoleEntity.setRemainder(cpInfo.getString("role_diamond"));
                    XiPuSDK.getInstance().pay((Activity) IAPXiPuSDK.this.m_context, mRoleEntity, cpInfo.getInt("price"), cpInfo.getString("params"));
                } catch (Exception e) {
                }

            }
        });
    }
}
