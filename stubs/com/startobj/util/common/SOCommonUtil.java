// Stand-in for the SDK's utility library (com.startobj.util), not served by any registry:
// a small working replacement written from this project's calls.
package com.startobj.util.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

public class SOCommonUtil {

    /** The string resource of that name. */
    public static String S(Context context, String name) {
        return context.getString(getRes4Str(context, name));
    }

    public static int getRes4Id(Context context, String name) {
        return res(context, name, "id");
    }

    public static int getRes4Lay(Context context, String name) {
        return res(context, name, "layout");
    }

    public static int getRes4Dra(Context context, String name) {
        return res(context, name, "drawable");
    }

    public static int getRes4Col(Context context, String name) {
        return res(context, name, "color");
    }

    public static int getRes4Str(Context context, String name) {
        return res(context, name, "string");
    }

    public static int getRes4Sty(Context context, String name) {
        return res(context, name, "style");
    }

    private static int res(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** False for no context, or for an activity that is going away. */
    public static boolean hasContext(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Jumps to the intent's target, if any app takes it. */
    public static void climb(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
