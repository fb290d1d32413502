/*
 * Robolectric test that logs a registered account in through the login screen against a local
 * SdkServer. It checks that the saved username and password are prefilled, that an empty username
 * and a wrong password are refused with toasts while the screen stays open, and that the right
 * password, after declining the remember-password dialog, sends loginCallBack and adds the
 * floating ball. toGame is cleared after registration so that waitToGame looks only at what this
 * login sends.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import server.SdkServer;

/** Account login, with the wrong password, an empty field and the remember-password question. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void knownAccountLogsIn() throws Exception {
        final SdkServer server = SdkServer.start();
        final MainActivity main = Play.start();
        Play.registerAndLogin(main);
        // The username comes from the SDK's current user after registration, and the server's
        // accounts map supplies the matching password, openid and token to compare against.
        final String username = ParamUtil.getUserModel().getUsername();
        Map<String, String> account = server.accounts.get(username);
        Play.engine().toGame.clear();

        LoginActivity login = Play.openLogin(main);
        assertEquals(username, ((TextView) Play.view(login, "xp_et_login_username")).getText().toString());
        assertEquals(account.get("password"), ((TextView) Play.view(login, "xp_et_login_password")).getText().toString());

        Play.type(login, "xp_et_login_username", "");
        Play.click(login, "xp_tv_login_now_login");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        Play.type(login, "xp_et_login_username", username);
        Play.type(login, "xp_et_login_password", "wrong");
        Play.click(login, "xp_tv_login_now_login");
        // Waits instead of asserting at once, because the refusal comes only after a server round
        // trip.
        Play.waitFor("refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());

        Play.type(login, "xp_et_login_password", account.get("password"));
        ((CheckBox) Play.view(login, "xp_cb_login_remember_password")).setChecked(false);
        Play.click(login, "xp_tv_login_now_login");
        Play.click(Play.waitDialog("未勾选记住密码").getWindow().getDecorView(), "xp_btn_dialog_cancel");
        JSONObject answer = new JSONObject(Play.waitToGame("loginCallBack", "{"));
        assertEquals(account.get("openid"), answer.getString("openid"));
        assertEquals(account.get("accesstoken"), ParamUtil.getAccesstoken());
        assertFalse(answer.getBoolean("is_newuser"));
        assertEquals("identity_adult", answer.getString("identity_status"));
        assertTrue(answer.getString("sign").length() > 0 && answer.getString("timestamp").length() > 0);
        assertTrue(login.isFinishing());
        assertTrue(hasBall((ViewGroup) main.findViewById(android.R.id.content)));
    }

    /**
     * Walks the view tree depth first and reports whether a MenuBallImageView sits anywhere under
     * the group; used to confirm that the floating ball was added after login.
     */
    static boolean hasBall(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof MenuBallImageView
                    || group.getChildAt(i) instanceof ViewGroup && hasBall((ViewGroup) group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
