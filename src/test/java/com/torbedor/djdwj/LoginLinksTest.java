/*
 * Opens the login screen and clicks each link, checking that each one starts BrowserActivity with
 * the expected page in its url extra. The agreement link is on the register view, which the
 * one-key-register button shows first. The test then checks that the notice area shows its horn
 * icon and that its second child is a flipping MarqueeView holding two notices.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

/** The login screen's help, new-game, forgot-password and agreement links, and the scrolling notices. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    /**
     * Clicks the view with that id name and returns the url extra of the next activity started
     * from the login screen, failing if that activity is not BrowserActivity. Each call consumes
     * one started intent, so every click must start exactly one activity.
     */
    private static String opened(LoginActivity login, String idName) {
        Play.click(login, idName);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void linksOpenTheirPagesAndNoticesScroll() throws Exception {
        SdkServer.start();
        MainActivity main = Play.start();
        LoginActivity login = Play.openLogin(main);

        assertEquals("https://api.sdk.example/v1/page/help", opened(login, "xp_ib_login_title_help"));
        assertEquals("https://api.sdk.example/v1/page/newgame", opened(login, "xp_ib_login_title_newgame"));
        assertEquals("https://api.sdk.example/v1/page/password", opened(login, "xp_tv_login_find_password"));
        // This click only switches to the register view, so it is not read as an opened page.
        Play.click(login, "xp_tv_login_onekey_register");
        assertEquals("https://api.sdk.example/v1/page/agreement", opened(login, "xp_tv_register_account_agree_protocol2"));

        assertEquals(View.VISIBLE, Play.view(login, "xp_iv_login_horn").getVisibility());
        // Child index 1 of the notice layout is the flipper that holds the scrolling notices.
        ViewFlipper notices = (ViewFlipper) ((android.view.ViewGroup) Play.view(login, "xp_layout_login_notice")).getChildAt(1);
        assertEquals(MarqueeView.class, notices.getClass());
        assertEquals(2, notices.getChildCount());
        assertEquals(true, notices.isFlipping());
    }
}
