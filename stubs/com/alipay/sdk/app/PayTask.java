// Plain stand-in for Alipay (a billing service, not rebuilt here). It answers unpaid, as with no
// Alipay app to pay in: resultStatus 6001. Only a test's own call to answer() changes that.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String answer = "resultStatus={6001};memo={unpaid};result={}";
    public static String lastOrder;

    public PayTask(Activity activity) {
    }

    public static void answer(String result) {
        answer = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        return answer;
    }
}
