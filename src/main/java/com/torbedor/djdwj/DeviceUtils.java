/*
 * Gives the game a per-install device id by passing the context, cast to Activity, to
 * ParamUtil.getUniqueKid, so callers must pass an Activity.
 */
package com.torbedor.djdwj;

import android.app.Activity;
import android.content.Context;

import com.valtavo.msdk.util.ParamUtil;

public class DeviceUtils {
    // The SDK's kid, kept in a file once made, so the id stays the same for this install.
    public static String getUniqueId(Context context) {
        return ParamUtil.getUniqueKid((Activity) context);
    }
}
