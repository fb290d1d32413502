/*
 * Runs one account through several logins against a local SdkServer whose settings are changed
 * between rounds. The first login must pass a real-name form with no cancel button, then the
 * bind-phone form, then a text notice dialog, and only after all of them does loginCallBack reach
 * the game. Later logins show an image notice and then an HTML notice as separate screens, with no
 * bind-phone form. Once the saved skip time is pushed back eight days, the form appears again.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.SdkServer;

/** Real-name form, bind-phone form with its 7-day reminder, and the notices, before the login callback. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    @Test
    public void promptsComeBeforeTheLoginCallback() throws Exception {
        SdkServer server = SdkServer.start();
        // need_identity with force_identity brings the real-name form with its cancel hidden, as
        // the asserts below check; needbind brings the bind-phone form after it.
        server.settings.getJSONObject("login").put("need_identity", "1").put("force_identity", "1").put("needbind", "1");
        server.settings.put("notification", new JSONObject("{\"type\":\"txt\",\"title\":\"公告\",\"content\":\"停服维护通知\",\"can_close\":\"1\"}"));
        MainActivity main = Play.start();
        final LoginActivity login = Play.openLogin(main);
        Play.click(login, "xp_tv_login_onekey_register");
        Play.click(login, "xp_tv_register_account_register");
        Play.click(Play.waitDialog("注册成功").getWindow().getDecorView(), "xp_btn_dialog_cancel");

        assertEquals(View.VISIBLE, Play.view(login, "xp_layout_login_bind_identity").getVisibility());
        assertEquals(View.GONE, Play.view(login, "xp_tv_bind_identity_cancel").getVisibility());
        Play.click(login, "xp_tv_bind_identity_confirm");
        // Confirming the empty form first checks that the name is validated before the card
        // number.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        Play.type(login, "xp_et_bind_identity_name", "张三");
        Play.type(login, "xp_et_bind_identity_card", "110101199001011234");
        Play.click(login, "xp_tv_bind_identity_confirm");
        Play.waitFor("bind phone form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Play.view(login, "xp_layout_login_bind_phone").getVisibility() == View.VISIBLE;
            }
        });
        ((CheckBox) Play.view(login, "xp_cb_bind_phone_remind")).setChecked(true);
        // Ticking the box before skipping starts the seven-day quiet period that the next rounds
        // rely on.
        Play.click(login, "xp_tv_bind_phone_jump");
        Play.click(Play.waitDialog("停服维护通知").getWindow().getDecorView(), "xp_btn_dialog_confirm");
        assertEquals("identity_adult", new JSONObject(Play.waitToGame("loginCallBack", "{")).getString("identity_status"));

        // next logins: no bind-phone form within 7 days; an image notice, then an html one
        server.settings.getJSONObject("login").put("need_identity", "0");
        server.settings.put("notification", new JSONObject("{\"type\":\"img\",\"image\":\"https://api.sdk.example/v1/page/n.png\",\"can_close\":\"1\"}"));
        notice(main, ImageNotifyActivity.class);
        server.settings.put("notification", new JSONObject("{\"type\":\"html\",\"content\":\"<b>活动</b>\",\"can_close\":\"1\"}"));
        notice(main, WebNotifyActivity.class);

        // after 7 days the bind-phone form comes again
        server.settings.remove("notification");
        // Example: eight days back is now minus 8 × 86,400,000 = 691,200,000 ms, past the
        // seven-day window, so this login should show the form again.
        SPUtil.setNotRemindBindPhone(main, ParamUtil.getUserModelList().get(0).getUsername(), System.currentTimeMillis() - 8 * 86400000L);
        final LoginActivity again = Play.openLogin(main);
        Play.click(again, "xp_tv_login_now_login");
        Play.waitFor("bind phone form again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Play.view(again, "xp_layout_login_bind_phone").getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * One login round that ends in a notice screen. The login starts the notice for a result, the
     * test builds that screen from the same intent, closes it and feeds its result code back, so
     * the login can go on to send loginCallBack.
     */
    private static void notice(MainActivity main, Class<? extends Activity> screen) throws Exception {
        Play.engine().toGame.clear();
        final LoginActivity login = Play.openLogin(main);
        Play.click(login, "xp_tv_login_now_login");
        Play.waitFor("notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Checked while the notice is still open, to show that the bind-phone form stays hidden
        // within the seven days.
        assertEquals(View.GONE, Play.view(login, "xp_layout_login_bind_phone").getVisibility());
        // Robolectric does not launch started activities by itself, so the screen is built here
        // and its result is handed back with receiveResult.
        Activity shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        Play.click(shown, "xp_notify_ib_close");
        assertTrue(shown.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(shown).getResultCode(), new Intent());
        Play.waitToGame("loginCallBack", "{");
    }
}
