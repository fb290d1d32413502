// Plain stand-in for UnionPay (a billing service, not rebuilt here): no wallet is installed and no
// payment is made; it records the calls in lastCall.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    public static String lastCall;

    public static boolean checkWalletInstalled(Context context) {
        return false;
    }

    public static void installUPPayPlugin(Context context) {
        lastCall = "install";
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastCall = "startPay " + tn + " " + mode;
        return 0;
    }
}
