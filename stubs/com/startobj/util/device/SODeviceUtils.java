// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.device;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

public class SODeviceUtils {

    /** Reads what the app may read without extra permissions; the rest stays empty. */
    public static SODeviceEntity acquireDeviceInfo(Activity activity) {
        SODeviceEntity e = new SODeviceEntity();
        e.manufacturer = Build.MANUFACTURER;
        e.model = Build.MODEL;
        e.serial = "";
        e.macAddress = "";
        e.imei1 = "";
        e.imei2 = "";
        e.phone = "";
        e.location = "";
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        e.network = info == null ? "" : info.getTypeName();
        e.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        e.osVersionName = Build.VERSION.RELEASE;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        e.screen = dm.widthPixels + "x" + dm.heightPixels;
        e.androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        e.kid = UUID.randomUUID().toString().replace("-", "");
        e.packageName = activity.getPackageName();
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(e.packageName, 0);
            e.versionCode = pi.versionCode;
            e.versionName = pi.versionName;
        } catch (Exception ex) {
            e.versionName = "";
        }
        return e;
    }
}
