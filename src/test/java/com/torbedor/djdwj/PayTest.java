package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.string.SOStringUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.SdkServer;

/** The pay page opens signed with the order, and its kwsdk:// commands drive the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Price 600 becomes the amount and params order-77 the callback in the page URL.
     */
    private static final String ORDER = "{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"9001\",\"role_name\":\"Ann\",\"role_lv\":\"5\","
            + "\"role_vip\":\"0\",\"role_diamond\":\"10\",\"price\":600,\"params\":\"order-77\"}";

    /**
     * Sends the order, lets the main looper run, and returns the BrowserActivity started from the
     * main activity.
     */
    private static BrowserActivity payPage(MainActivity main) {
        Play.engine().jsCall("pay", ORDER);
        Play.idle();
        return Play.launch(main, BrowserActivity.class);
    }

    /**
     * Error passed to the client for both the subresource and the main-frame case; only the
     * request's main-frame flag differs between the two.
     */
    private static final WebResourceError NOT_FOUND = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return -2;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    /** A request as the web view reports it with an error. */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Only the URL and the main-frame flag are meant to vary; the rest are fixed answers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<String, String>();
            }
        };
    }

    /**
     * Calls the page's web view client directly and returns whether it claimed the URL. It then
     * idles so that any work the command posted has run.
     */
    private static boolean command(BrowserActivity page, String url) {
        WebView web = Play.view(page, "xp_wv_browser");
        boolean handled = web.getWebViewClient().shouldOverrideUrlLoading(web, url);
        Play.idle();
        return handled;
    }

    @Test
    public void payPageIsSignedAndHandlesItsCommands() throws Exception {
        SdkServer.start();
        MainActivity main = Play.start();
        shadowOf(main).clearNextStartedActivities();
        Play.engine().jsCall("pay", ORDER);
        Play.idle();
        // Before login, a pay call starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        Play.registerAndLogin(main);
        // An order without role_name starts no activity, even when logged in.
        Play.engine().jsCall("pay", ORDER.replace("\"role_name\":\"Ann\",", ""));
        Play.idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        BrowserActivity page = payPage(main);
        WebView web = Play.view(page, "xp_wv_browser");
        // The shadow of the underlying platform WebView records the last URL loaded.
        Uri loaded = Uri.parse(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        assertEquals("https://api.sdk.example/v1/pay/page", loaded.getScheme() + "://" + loaded.getHost() + loaded.getPath());
        assertEquals("600 order-77 9001 Ann 5", loaded.getQueryParameter("amount") + " " + loaded.getQueryParameter("callback") + " "
                + loaded.getQueryParameter("role_id") + " " + loaded.getQueryParameter("role_name") + " " + loaded.getQueryParameter("role_level"));
        String token = ParamUtil.getAccesstoken();
        assertEquals(token, loaded.getQueryParameter("accesstoken"));
        // With token T and timestamp 1700, for example, the hashed text is
        // accesstoken=T&amount=600&app_id=app_demo&timestamp=1700|||appsecret=secret_demo.
        assertEquals(SOStringUtil.Md5("accesstoken=" + token + "&amount=600&app_id=app_demo&timestamp=" + loaded.getQueryParameter("timestamp")
                + "|||appsecret=secret_demo"), loaded.getQueryParameter("sign"));

        // a failed image keeps the page; a failed page shows the error page
        String pageUrl = loaded.toString();
        // A failed subresource leaves the loaded page as it was.
        web.getWebViewClient().onReceivedError(web, request(pageUrl + "/logo.png", false), NOT_FOUND);
        assertEquals(pageUrl, shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        web.getWebViewClient().onReceivedError(web, request(pageUrl, true), NOT_FOUND);
        assertEquals("file:///android_asset/xp_error.html", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        assertTrue(command(page, "kwsdk://close_window_pay_success"));
        assertTrue(page.isFinishing());

        final BrowserActivity alipay = payPage(main);
        final String order = "partner=2088&out_trade_no=77&total_fee=6.00";
        command(alipay, "kwsdk://alipay?" + Base64.encodeToString(order.getBytes("UTF-8"), Base64.NO_WRAP));
        Play.waitFor("alipay answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.equals(PayTask.lastOrder);
            }
        });
        // Gives the answer time to reach the page before checking that the first, unpaid answer
        // leaves it open.
        Thread.sleep(300);
        Play.idle();
        assertFalse("unpaid (6001) keeps the page", alipay.isFinishing());
        // Sets the next answer to paid and sends the same command again.
        PayTask.answer("resultStatus={9000};memo={};result={}");
        command(alipay, "kwsdk://alipay?" + Base64.encodeToString(order.getBytes("UTF-8"), Base64.NO_WRAP));
        Play.waitFor("paid closes the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alipay.isFinishing();
            }
        });
        page = payPage(main);

        // No WeChat client is present, so the command ends with the install toast.
        command(page, "kwsdk://wxpay?" + Base64.encodeToString("{}".getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        command(page, "kwsdk://unpay_plugin?tn-123");
        // Confirming the plugin dialog starts the payment with the order number tn-123 and mode
        // 00.
        Play.click(Play.waitDialog("银联支付控件").getWindow().getDecorView(), "xp_btn_dialog_confirm");
        assertEquals("startPay tn-123 00", UPPayAssistEx.lastCall);

        // identity_adult closes the page.
        command(page, "kwsdk://identity_adult");
        assertTrue(page.isFinishing());

        page = payPage(main);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        page = payPage(main);
        // switch_account closes the page, sends the logout message as accountChangeEvent, clears
        // the user model and removes the floating ball.
        command(page, "kwsdk://switch_account");
        assertTrue(page.isFinishing());
        assertEquals("{\"msg\":\"注销成功\"}", Play.waitToGame("accountChangeEvent", "{"));
        assertNull(ParamUtil.getUserModel());
        assertFalse(AccountLoginTest.hasBall((android.view.ViewGroup) main.findViewById(android.R.id.content)));
    }
}
