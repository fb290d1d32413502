// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a request off the main thread and answers the callback on it. */
public class SOHttpConnection {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(Activity activity, SORequestParams params, SOCallBack.SOCommonCallBack<String> callBack) {
        String query = params.getParamsStr();
        String url = params.getUrl() + (query == null ? "" : (params.getUrl().contains("?") ? "&" : "?") + query);
        send(url, "GET", null, callBack);
    }

    public static void post(Activity activity, SORequestParams params, SOCallBack.SOCommonCallBack<String> callBack) {
        send(params.getUrl(), "POST", params.getParamsStr(), callBack);
    }

    static void send(final String url, final String method, final String body,
            final SOCallBack.SOCommonCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream os = conn.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        answer(callBack, null, null, new SOCallBack.CodeErrorException(code));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    answer(callBack, out.toString("UTF-8"), null, null);
                } catch (Exception e) {
                    answer(callBack, null, e, null);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void answer(final SOCallBack.SOCommonCallBack<String> callBack, final String result,
            final Throwable error, final SOCallBack.CodeErrorException codeError) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error != null) {
                        callBack.onHttpError(error, false);
                    } else if (codeError != null) {
                        callBack.onCodeError(codeError);
                    } else {
                        callBack.onSuccess(result);
                    }
                } finally {
                    callBack.onFinished();
                }
            }
        });
    }
}
