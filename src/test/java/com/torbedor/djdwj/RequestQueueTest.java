/*
 * Exercises the SDK's queue of report requests through the role_login report. With SdkServer set
 * down the first send fails, and the test checks that the retry comes no sooner than about 14 s
 * after queuing and happens only once. It then adds an entry straight into the SDK's static queue
 * by reflection and checks that a new report still goes out behind it.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavo.msdk.model.RequestModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import server.SdkServer;

/** The report queue's retry: a send that the server refuses goes again after 15 s; one that failed its last retry is dropped. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    @Test
    @SuppressWarnings("unchecked")
    public void failedReportIsSentAgain() throws Exception {
        final SdkServer server = SdkServer.start();
        MainActivity main = Play.start();
        Play.registerAndLogin(main);

        server.down = true;
        Play.engine().jsCall("submitRoleData", "{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"7\",\"role_name\":\"Bo\","
                + "\"role_lv\":\"1\",\"role_vip\":\"0\",\"role_diamond\":\"0\",\"flags\":\"1\"}");
        Play.idle();
        // Timed from when the report was queued, so the retry interval can be checked below.
        long queued = System.currentTimeMillis();
        Play.waitFor("first send", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo("user/role_login").size() == 1;
            }
        });
        server.down = false;
        // 25 s leaves room for the retry plus scheduling delay; the loop ends as soon as the
        // second request arrives.
        long end = System.currentTimeMillis() + 25000;
        while (server.requestsTo("user/role_login").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(2, server.requestsTo("user/role_login").size());
        // At least 14 s must have passed, a second of slack under the 15 s retry interval.
        assertTrue(System.currentTimeMillis() - queued >= 14000);
        // A further quiet second with no third request shows the successful retry left the queue.
        Thread.sleep(1000);
        assertEquals(2, server.requestsTo("user/role_login").size());

        // a report whose last retry (count 6) failed too is dropped, so the next report goes
        Field queue = Class.forName("com.valtavo.msdk.BXiPuSDK").getDeclaredField("mRequestEntityList");
        queue.setAccessible(true);
        ((List<RequestModel>) queue.get(null)).add(new RequestModel("https://api.sdkservice.example/v1/user/role_login",
                new HashMap<String, String>(), "loginrole", 0, 7));
        Play.engine().jsCall("submitRoleData", "{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"7\",\"role_name\":\"Bo\","
                + "\"role_lv\":\"2\",\"role_vip\":\"0\",\"role_diamond\":\"0\",\"flags\":\"1\"}");
        Play.waitFor("the next report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo("user/role_login").size() == 3;
            }
        });
        // The third request carries level 2, so it is the new report and not the injected entry.
        assertEquals("2", server.requestsTo("user/role_login").get(2).get("role_level"));
    }
}
