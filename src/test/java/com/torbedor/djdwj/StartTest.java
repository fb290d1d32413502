package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

/** Job 1: app start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashSetsUpEngineAndRunsSdkInit() throws Exception {
        final SdkServer server = SdkServer.start();
        final MainActivity main = Play.start();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        assertEquals("http://203.0.113.10:31006/index.html", Play.engine().gameUrl);
        assertEquals(new HashSet<String>(Arrays.asList("callAppDelegateNative", "setReportServerIP", "getUserIdentifier",
                "myJSError", "pay", "logout", "login", "submitRoleData", "callNative")), Play.engine().interfaces.keySet());

        WelcomeActivity splash = Play.launch(main, WelcomeActivity.class);
        assertTrue(!splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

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
        Thread.sleep(1500);
        assertEquals(1, server.requestsTo("device/activate").size());
    }
}
