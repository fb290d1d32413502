/*
 * Each test starts the main activity and talks to the SDK through the engine's jsCall bridge,
 * reading replies from what the engine sends to the game. Logout answers only JSON input, and the
 * exit dialog's cancel leaves the engine running. The user identifier stays the same across an
 * engine restart and a new activity. JS error texts go over a plain TCP connection to the address
 * the game sets. The user center and identity pages open in the browser, and pause, resume and
 * restart reach the engine.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.SdkServer;

/** The game's native calls (logout, user identifier, JS error reports), the exit dialog's no, the activity lifecycle and the SDK's extra calls. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {

    @Test
    public void logoutAnswersOnlyJson() throws Exception {
        Play.start();
        // A non-JSON argument produces no logoutCallBack at all.
        Play.engine().jsCall("logout", "not json");
        Play.idle();
        assertTrue(Play.toGame("logoutCallBack").isEmpty());
        Play.engine().jsCall("logout", "{}");
        Play.idle();
        assertEquals(Arrays.asList("{\"msg\":\"注销成功\"}"), Play.toGame("logoutCallBack"));
    }

    @Test
    public void backShowsExitDialogAndNoClosesIt() throws Exception {
        MainActivity main = Play.start();
        main.onBackPressed();
        Dialog exit = Play.waitDialog("确定退出游戏吗？");
        Play.click(exit.getWindow().getDecorView(), "xp_btn_dialog_cancel");
        assertFalse(exit.isShowing());
        assertFalse(Play.engine().exited);
    }

    @Test
    public void userIdentifierStaysTheSame() throws Exception {
        Play.start();
        // Two requests are made in a row, and later replies are compared with the first one read.
        Play.engine().jsCall("getUserIdentifier", "");
        Play.engine().jsCall("getUserIdentifier", "");
        String first = Play.waitToGame("callJS", "setUserIdentifier|");
        // The reply must carry a non-empty value after its prefix.
        assertTrue(first.length() > "setUserIdentifier|".length());
        // The identifier comes back unchanged after an engine restart and again after a fresh
        // activity start, so it does not depend on either instance.
        Play.engine().jsCall("callAppDelegateNative", "{\"type\":\"restartEgretNative\"}");
        Play.engine().jsCall("getUserIdentifier", "");
        assertEquals(first, Play.waitToGame("callJS", "setUserIdentifier|"));
        Play.start();
        Play.engine().jsCall("getUserIdentifier", "");
        assertEquals(first, Play.waitToGame("callJS", "setUserIdentifier|"));
    }

    @Test
    public void jsErrorsReachTheReportServer() throws Exception {
        // Port 0 picks a free port. The 10-second timeout makes accept throw instead of waiting
        // forever if no report arrives.
        ServerSocket listener = new ServerSocket(0);
        listener.setSoTimeout(10000);
        Play.start();
        // Points the game's error reports at this listener.
        Play.engine().jsCall("setReportServerIP", "{\"ip\":\"127.0.0.1\",\"port\":" + listener.getLocalPort() + "}");
        Play.engine().jsCall("myJSError", "TypeError: x is undefined");
        // Each error arrives on its own connection carrying just the error text.
        assertEquals("TypeError: x is undefined", read(listener));
        Play.engine().jsCall("myJSError", "ReferenceError: y");
        assertEquals("ReferenceError: y", read(listener));
        listener.close();
    }

    /**
     * Accepts one connection and reads until the peer closes it, decoding each chunk as UTF-8.
     */
    private static String read(ServerSocket listener) throws Exception {
        Socket socket = listener.accept();
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[1024];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = in.read(buf)) != -1) {
            sb.append(new String(buf, 0, n, "UTF-8"));
        }
        socket.close();
        return sb.toString();
    }

    @Test
    public void sdkExtrasOpenInTheBrowser() throws Exception {
        SdkServer.start();
        MainActivity main = Play.start();
        // Waits for the loaded config before the extra calls below.
        Play.waitFor("config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParamUtil.getConfigModel() != null;
            }
        });
        // Drops intents started during startup so the next one read comes from showUserCenter.
        shadowOf(main).clearNextStartedActivities();
        XiPuSDK.getInstance().showUserCenter(main);
        assertEquals("https://api.sdkservice.example/v1/usercenter/start_page", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        XiPuSDK.getInstance().identity(main);
        Intent identity = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), identity.getComponent().getClassName());
        assertEquals("https://api.sdk.example/v1/page/identity", identity.getStringExtra("url"));
        // The WeChat app id comes from the served config.
        assertEquals("wx_demo_appid", XiPuSDK.getInstance().getWxAppId());
    }

    @Test
    public void lifecyclePausesResumesAndTellsRestart() throws Exception {
        // No SdkServer is started here, because only the lifecycle calls into the engine are
        // checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Play.idle();
        controller.pause();
        assertTrue(Play.engine().paused);
        controller.resume();
        assertFalse(Play.engine().paused);
        // A full stop-and-restart cycle is what sends ActivityChange|onRestart to the game. A
        // plain pause and resume does not.
        controller.pause().stop().restart().start().resume();
        assertTrue(Play.toGame("callJS").contains("ActivityChange|onRestart"));
    }
}
