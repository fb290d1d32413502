// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.toast;

import android.content.Context;
import android.widget.Toast;

public class SOToastUtil {

    public static void toastShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastShowLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
