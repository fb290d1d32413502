/*
 * Sends role reports from the game side and checks what reaches SdkServer. Before login a report
 * is refused with a toast but still acknowledged to the game; after login an incomplete role is
 * refused. Of the six later reports, the server gets one create_role, one role_login and two
 * role_upgrade requests. The repeated flag 0 and the repeated level-5 flag 2 are not sent again.
 * Every call, refused or not, yields two setRoleDataCallBack messages.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.SdkServer;

/** Role reports for flags 0, 1 and 2 reach the server once each, with the role and the token. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    /**
     * Builds the submitRoleData JSON; only flags, name and level vary, and the fixed fields are
     * what the field check below compares against.
     */
    private static String role(String flags, String name, String level) {
        return "{\"server_id\":\"12\",\"server_name\":\"S12\",\"role_id\":\"9001\",\"role_name\":\"" + name
                + "\",\"role_lv\":\"" + level + "\",\"role_vip\":\"3\",\"role_diamond\":\"50\",\"flags\":\"" + flags + "\"}";
    }

    @Test
    public void roleReportsReachServerOnceEach() throws Exception {
        final SdkServer server = SdkServer.start();
        MainActivity main = Play.start();

        Play.engine().jsCall("submitRoleData", role("0", "Ann", "5"));
        Play.idle();
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        // Two acknowledgements for the single refused call, the same two per call counted at the
        // end.
        assertEquals(2, Play.toGame("setRoleDataCallBack").size());

        Play.registerAndLogin(main);
        Play.engine().jsCall("submitRoleData", role("0", "", "5"));
        Play.idle();
        // An empty role name makes the role incomplete, and no create_role request results from
        // it, as the count below shows.
        assertEquals("createRole() RoleEntity parameter is not complete", ShadowToast.getTextOfLatestToast());

        Play.engine().jsCall("submitRoleData", role("0", "Ann", "5"));
        Play.engine().jsCall("submitRoleData", role("1", "Ann", "5"));
        Play.engine().jsCall("submitRoleData", role("2", "Ann", "5"));
        Play.engine().jsCall("submitRoleData", role("0", "Ann", "5"));
        Play.engine().jsCall("submitRoleData", role("2", "Ann", "5"));
        Play.engine().jsCall("submitRoleData", role("2", "Ann", "6"));
        Play.idle();
        // Waiting for the second upgrade covers the last report; the extra half second lets any
        // duplicate arrive before counting.
        Play.waitFor("reports", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo("user/role_upgrade").size() == 2;
            }
        });
        Thread.sleep(500);
        List<Map<String, String>> created = server.requestsTo("user/create_role");
        assertEquals(1, created.size());
        assertEquals(1, server.requestsTo("user/role_login").size());
        Map<String, String> sent = created.get(0);
        // The token sent is the one the SDK holds after login.
        assertEquals(ParamUtil.getAccesstoken(), sent.get("accesstoken"));
        assertEquals("12 S12 9001 Ann 5 3 50", sent.get("server_id") + " " + sent.get("server_name") + " " + sent.get("role_id") + " "
                + sent.get("role_name") + " " + sent.get("role_level") + " " + sent.get("vip_level") + " " + sent.get("remainder"));
        // The second upgrade carries level 6, so the one not sent was the repeat at level 5.
        assertEquals("6", server.requestsTo("user/role_upgrade").get(1).get("role_level"));
        // MainActivity's acknowledgement and SocialXiPuSdk's, for each of the eight calls
        assertEquals(16, Play.toGame("setRoleDataCallBack").size());
    }
}
