/*
 * Drives phone registration end to end under Robolectric against an in-process SdkServer. The
 * send-code button is refused for an empty number and for a malformed one, and no code is sent for
 * either. A valid number then gets a code, and the button goes into a countdown. A wrong code is
 * refused, and the real code registers a new account whose openid reaches the game in
 * loginCallBack. The code is read straight from server.sentCodes, so the test never has to guess
 * it.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valtavo.msdk.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

/** Phone registration with a sent code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

    @Test
    public void codeIsSentCheckedAndRegisters() throws Exception {
        final SdkServer server = SdkServer.start();
        MainActivity main = Play.start();
        final LoginActivity login = Play.openLogin(main);
        Play.click(login, "xp_tv_login_onekey_register");
        Play.click(login, "xp_tv_register_account_phone_register");

        Play.click(login, "xp_tv_register_sendcode");
        // Each click runs the main looper, so the toast for the empty field is already the latest
        // one when this is read.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        Play.type(login, "xp_et_register_phone", "12345");
        Play.click(login, "xp_tv_register_sendcode");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server: no code was recorded for any number.
        assertTrue(server.sentCodes.isEmpty());

        final String phone = "13800138000";
        Play.type(login, "xp_et_register_phone", phone);
        Play.click(login, "xp_tv_register_sendcode");
        // Sending is asynchronous, and the wait also requires the button to be disabled, which
        // shows the countdown started and not only that the server got the request.
        Play.waitFor("code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.sentCodes.containsKey(phone) && !Play.view(login, "xp_tv_register_sendcode").isEnabled();
            }
        });
        // Advancing the looper's clock by two seconds lets the countdown tick, so the label ends
        // with the remaining-seconds suffix while the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        TextView sendcode = Play.view(login, "xp_tv_register_sendcode");
        assertTrue(sendcode.getText().toString(), sendcode.getText().toString().endsWith("秒后重发"));
        assertFalse(sendcode.isEnabled());

        // Picks a code certain to differ from the one sent: if the server sent 000000 the test
        // types 111111, otherwise it types 000000.
        Play.type(login, "xp_et_register_code", "000000".equals(server.sentCodes.get(phone)) ? "111111" : "000000");
        Play.click(login, "xp_tv_register_phone_register");
        Play.waitFor("refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        Play.type(login, "xp_et_register_code", server.sentCodes.get(phone));
        Play.click(login, "xp_tv_register_phone_register");
        // The success dialog must be closed before the login finishes; the game's callback payload
        // is a JSON object, hence the prefix "{".
        Play.click(Play.waitDialog("注册成功").getWindow().getDecorView(), "xp_btn_dialog_cancel");
        JSONObject answer = new JSONObject(Play.waitToGame("loginCallBack", "{"));
        assertEquals(server.accounts.get(phone).get("openid"), answer.getString("openid"));
        assertTrue(answer.getBoolean("is_newuser"));
    }
}
