/*
 * Checks app start. MainActivity sets its orientation, points the engine at the game page and
 * registers the native interface names, then starts a splash screen that finishes itself after
 * about three seconds. Meanwhile the SDK's init fetches config and reports activation once to
 * SdkServer. The test then destroys the activity, expecting exit status 0 and the SDK's queue and
 * heartbeat threads to end. A second MainActivity must run new threads, fetch config again and own
 * the exit dialog.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

/** App start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashSetsUpEngineAndRunsSdkInit() throws Exception {
        final SdkServer server = SdkServer.start();
        // The controller is kept so this same activity can later be paused, stopped and destroyed.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        Play.idle();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        assertEquals("http://203.0.113.10:31006/index.html", Play.engine().gameUrl);
        assertEquals(new HashSet<String>(Arrays.asList("callAppDelegateNative", "setReportServerIP", "getUserIdentifier",
                "myJSError", "pay", "logout", "login", "submitRoleData", "callNative")), Play.engine().interfaces.keySet());

        WelcomeActivity splash = Play.launch(main, WelcomeActivity.class);
        assertTrue(!splash.isFinishing());
        // Looper time is advanced instead of slept, so the splash's delayed finish runs at once.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        // Config and channel arrive from requests made off the main thread, so they are polled.
        Play.waitFor("config and activation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParamUtil.getConfigModel() != null && "demo_channel".equals(ParamUtil.getChannel());
            }
        });
        assertEquals(1, server.requestsTo("app/upgrade").size());
        assertEquals("https://api.sdk.example/v1/pay/page", ParamUtil.getConfigModel().getPay_url());
        assertEquals(1, server.requestsTo("device/activate").size());

        // activation is reported once: a later activate() queues nothing
        XiPuSDK.getInstance().activate(main);
        // The sleep gives any queued activation time to be sent before the count is checked.
        Thread.sleep(1500);
        assertEquals(1, server.requestsTo("device/activate").size());

        // recreation: destroy ends the SDK's threads, the new init starts its own and the exit dialog follows the new screen
        main.onBackPressed();
        // Cancelling keeps the app open; the exit itself happens during destroy below.
        Play.click(Play.waitDialog("确定退出游戏吗？").getWindow().getDecorView(), "xp_btn_dialog_cancel");
        // The old thread references are read before destroy, since the new init fills the same
        // static fields.
        Thread[] old = threads();
        // exitStatus traps System.exit, so destroy's exit with status 0 is seen without ending the
        // JVM.
        assertEquals(Integer.valueOf(0), Play.exitStatus(new Runnable() {
            @Override
            public void run() {
                controller.pause().stop().destroy();
            }
        }));
        for (Thread t : old) {
            // Each old thread gets five seconds to end before it is required to be dead.
            t.join(5000);
            assertFalse(t.isAlive());
        }
        MainActivity second = Play.start();
        Play.waitFor("the new init's threads", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls until the heartbeat field holds a thread again.
                return threads()[1] != null;
            }
        });
        assertEquals(2, server.requestsTo("app/upgrade").size());
        assertTrue(threads()[0].isAlive() && threads()[1].isAlive());
        second.onBackPressed();
        Dialog exit = Play.waitDialog("确定退出游戏吗？");
        // The dialog's context wraps an activity, and its base must be the second MainActivity
        // rather than the destroyed one.
        assertSame(second, ((ContextWrapper) exit.getContext()).getBaseContext());
    }

    /** The SDK's report queue and heartbeat threads. */
    private static Thread[] threads() throws Exception {
        // The SDK class is loaded by name, and its private static thread fields are read by
        // reflection.
        Class<?> sdk = Class.forName("com.valtavo.msdk.BXiPuSDK");
        Thread[] threads = new Thread[2];
        String[] names = { "mRunRequestThread", "mSendHeartbeatThread" };
        for (int i = 0; i < 2; i++) {
            Field field = sdk.getDeclaredField(names[i]);
            field.setAccessible(true);
            threads[i] = (Thread) field.get(null);
        }
        return threads;
    }
}
