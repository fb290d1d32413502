package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.SdkServer;

/** The report queue's retry: a send that the server refuses goes again after 15 s. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    @Test
    public void failedReportIsSentAgain() throws Exception {
        final SdkServer server = SdkServer.start();
        MainActivity main = Play.start();
        Play.registerAndLogin(main);

        server.down = true;
        Play.engine().jsCall("submitRoleData", "{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"7\",\"role_name\":\"Bo\","
                + "\"role_lv\":\"1\",\"role_vip\":\"0\",\"role_diamond\":\"0\",\"flags\":\"1\"}");
        Play.idle();
        long queued = System.currentTimeMillis();
        Play.waitFor("first send", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo("user/role_login").size() == 1;
            }
        });
        server.down = false;
        long end = System.currentTimeMillis() + 25000;
        while (server.requestsTo("user/role_login").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(2, server.requestsTo("user/role_login").size());
        assertTrue(System.currentTimeMillis() - queued >= 14000);
        Thread.sleep(1000);
        assertEquals(2, server.requestsTo("user/role_login").size());
    }
}
