// Plain stand-in for the analytics SDK (not rebuilt here): it records what reaches it, in events.
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(TeaConfigBuilder config) {
        events.add("init " + config.appName + " " + config.channel + " " + config.aid);
    }

    public static void onResume(Context context) {
        events.add("resume");
    }

    public static void onPause(Context context) {
        events.add("pause");
    }
}
