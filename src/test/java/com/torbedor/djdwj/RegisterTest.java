/*
 * Checks one-key registration. The form comes prefilled with a generated name and password, and
 * registering stores them on SdkServer. It also saves a picture under the public Pictures
 * directory, logs in as a new user and shows a floating ball in the game's content view. A second
 * visit finds the form empty and walks through the client-side refusals, then the server's refusal
 * of a name already taken.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.msdk.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.SdkServer;

/** One-key registration, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void oneKeyRegisterStoresSavesAndLogsIn() throws Exception {
        final SdkServer server = SdkServer.start();
        MainActivity main = Play.start();
        LoginActivity login = Play.openLogin(main);
        Play.click(login, "xp_tv_login_onekey_register");
        final String name = ((TextView) Play.view(login, "xp_et_register_account")).getText().toString();
        String password = ((TextView) Play.view(login, "xp_et_register_password")).getText().toString();
        // Generated names are k followed by digits; on mismatch the message shows the name.
        assertTrue(name, name.matches("k\\d+"));
        assertTrue(password.length() >= 6);

        Play.click(login, "xp_tv_register_account_register");
        Play.click(Play.waitDialog("账号密码已保存至个人相册").getWindow().getDecorView(), "xp_btn_dialog_cancel");
        assertEquals(password, server.accounts.get(name).get("password"));
        // The picture is named after the account; a non-zero length shows image data was written,
        // not just an empty file created.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png");
        assertTrue(picture.length() > 0);
        JSONObject answer = new JSONObject(Play.waitToGame("loginCallBack", "{"));
        assertTrue(answer.getBoolean("is_newuser"));
        assertEquals(server.accounts.get(name).get("openid"), answer.getString("openid"));
        // hasBall from AccountLoginTest searches the activity's content view for the floating
        // ball.
        assertTrue(AccountLoginTest.hasBall((android.view.ViewGroup) main.findViewById(android.R.id.content)));

        login = Play.openLogin(main);
        Play.click(login, "xp_tv_login_onekey_register");
        // With one account now existing, the one-key screen no longer prefills the name.
        assertEquals("", ((TextView) Play.view(login, "xp_et_register_account")).getText().toString());
        Play.click(login, "xp_tv_register_account_register");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        Play.type(login, "xp_et_register_account", name);
        Play.click(login, "xp_tv_register_account_register");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        Play.type(login, "xp_et_register_password", "pw123456");
        ((CheckBox) Play.view(login, "xp_cb_register_account_agree_protocol")).setChecked(false);
        Play.click(login, "xp_tv_register_account_register");
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        // Each client-side refusal stops before any request, so only the first registration
        // reached user/register.
        assertEquals(1, server.requestsTo("user/register").size());

        ((CheckBox) Play.view(login, "xp_cb_register_account_agree_protocol")).setChecked(true);
        Play.click(login, "xp_tv_register_account_register");
        // The duplicate name is refused by the server, so that toast arrives asynchronously and
        // has to be waited for.
        Play.waitFor("refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该账号已被注册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
