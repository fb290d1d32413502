// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.log;

import android.util.Log;

/** Logs a line when its own flag or the global mDebug is set. */
public class SOLogUtil {

    public static boolean mDebug = false;

    public static void d(String tag, String msg, boolean debug) {
        if (debug || mDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg, boolean debug) {
        if (debug || mDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, boolean debug) {
        if (debug || mDebug) {
            Log.e(tag, msg);
        }
    }
}
