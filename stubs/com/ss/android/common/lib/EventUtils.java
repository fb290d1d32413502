// Plain stand-in for the analytics SDK (not rebuilt here): events go to TeaAgent.events.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        TeaAgent.events.add("register " + method + " " + success);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel, String currency,
            boolean success, int amount) {
        TeaAgent.events.add("purchase " + type + " " + name + " " + channel + " " + amount);
    }
}
