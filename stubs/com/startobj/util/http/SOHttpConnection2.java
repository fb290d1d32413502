// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.http;

import android.app.Activity;

/** The library's second client; here the same transport as SOHttpConnection. */
public class SOHttpConnection2 {

    public static void post(Activity activity, SORequestParams params, SOCallBack.SOCommonCallBack<String> callBack) {
        SOHttpConnection.post(activity, params, callBack);
    }
}
