/*
 * Drives the main activity through startup, a pause and resume, a register-and-login and two
 * identical pay calls, then checks the analytics events recorded in TeaAgent.events. The events
 * helper filters that shared list by prefix, so each assertion counts only one kind of event. The
 * list keeps every event of the run, which is why its first entry can be checked as the init line.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.SdkServer;

/** With xp_use_jrtt the analytics SDK gets init, resume, pause, a new user's register and one purchase per openid. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Returns the events that start with the prefix, in recorded order. It scans a copy of the
     * list, so events appended by other threads during the scan do not change the loop.
     */
    private static List<String> events(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String e : new ArrayList<String>(TeaAgent.events)) {
            if (e.startsWith(prefix)) {
                found.add(e);
            }
        }
        return found;
    }

    @Test
    public void analyticsGetsLifecycleRegisterAndOnePurchase() throws Exception {
        SdkServer.start();
        // setup() runs create, start and resume, which is why exactly one resume event is expected
        // before the explicit pause below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Play.idle();
        assertEquals("init djdwj demo_channel 160001", TeaAgent.events.get(0));
        assertTrue(events("resume").size() == 1);
        controller.pause();
        assertEquals(1, events("pause").size());
        // Brings the activity back to the front before the login flow that follows.
        controller.resume();

        Play.registerAndLogin(controller.get());
        assertEquals(1, events("register mobile true").size());
        String order = "{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"9\",\"role_name\":\"A\",\"role_lv\":\"1\","
                + "\"role_vip\":\"0\",\"role_diamond\":\"0\",\"price\":600,\"params\":\"o1\"}";
        // The same order, with the same params value, is sent twice, yet only one purchase event
        // is expected for the two calls.
        Play.engine().jsCall("pay", order);
        Play.engine().jsCall("pay", order);
        // Lets the queued main-thread work from both pay calls finish before the purchase events
        // are counted.
        Play.idle();
        assertEquals(1, events("purchase").size());
    }
}
