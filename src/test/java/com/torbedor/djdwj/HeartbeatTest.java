/*
 * Sets the heartbeat interval to one second, logs in, submits role 7, and polls until the server
 * has seen two heartbeat requests, the first carrying role_id 7. While the activity is paused, the
 * request count stays the same over 2.5 seconds. After resume, alert_text and is_quit set in the
 * server's heartbeat settings bring up dialogs. Cancelling the alert with is_quit 1 exits with
 * status 0 and leaves the engine exited. The server settings are changed while the test runs, so
 * later replies carry the new values.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.SdkServer;

/** Heartbeats after the role login while in front; the anti-addiction alert; is_quit ends the game. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Test
    public void heartbeatsWhileInFrontAndAlertEndsGame() throws Exception {
        final SdkServer server = SdkServer.start();
        // With one-second rounds, two heartbeats arrive within a few seconds once the role has
        // logged in.
        server.settings.getJSONObject("config").put("status_interval", 1);
        ActivityController<MainActivity> controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Play.idle();
        Play.registerAndLogin(main);
        // Submitting role data is the role login the heartbeat loop waits for, and its role_id 7
        // is checked in the first request below.
        Play.engine().jsCall("submitRoleData", "{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"7\",\"role_name\":\"Bo\","
                + "\"role_lv\":\"1\",\"role_vip\":\"0\",\"role_diamond\":\"0\",\"flags\":\"1\"}");
        final Callable<Boolean> beating = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo("user/heartbeat").size() >= 2;
            }
        };
        // the heartbeat loop waits 60 s between rounds until a role has logged in
        long end = System.currentTimeMillis() + 75000;
        while (!beating.call() && System.currentTimeMillis() < end) {
            Play.idle();
            Thread.sleep(200);
        }
        assertTrue(beating.call());
        assertEquals("7", server.requestsTo("user/heartbeat").get(0).get("role_id"));

        controller.pause();
        Play.idle();
        // The first sleep lets any heartbeat already under way land before the count is taken. The
        // second sleep, 2.5 times the interval, would see at least two more rounds if the loop
        // kept beating while paused.
        Thread.sleep(1500);
        int paused = server.requestsTo("user/heartbeat").size();
        Thread.sleep(2500);
        assertEquals(paused, server.requestsTo("user/heartbeat").size());
        controller.resume();

        // is_quit 0: this alert only informs, and the game keeps running into the next step.
        server.settings.getJSONObject("heartbeat").put("alert_text", "您已连续游戏1小时").put("is_quit", 0);
        Play.waitDialog("您已连续游戏1小时");
        // a later alert shows its own text and quit mode
        server.settings.getJSONObject("heartbeat").put("alert_text", "您今日游戏时间已达上限").put("is_quit", 1);
        final Dialog alert = Play.waitDialog("您今日游戏时间已达上限");
        assertEquals("0", ParamUtil.getAntiAddictionModle().getHour());
        assertEquals(Integer.valueOf(0), Play.exitStatus(new Runnable() {
            @Override
            public void run() {
                // With is_quit 1, even the cancel button ends the game.
                Play.click(alert.getWindow().getDecorView(), "xp_btn_dialog_cancel");
            }
        }));
        assertTrue(Play.engine().exited);
    }
}
