package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.SdkServer;

/** A newer version on the server shows the upgrade dialog, whose button opens the download URL. */
@RunWith(RobolectricTestRunner.class)
public class UpgradePromptTest {

    @Test
    public void newerVersionShowsUpgradeDialog() throws Exception {
        SdkServer server = SdkServer.start();
        server.settings.getJSONObject("upgrade").put("version_code", 2);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Play.idle();

        Dialog dialog = Play.waitDialog("发现新版本");
        Play.waitDialog("新版本修复了已知问题");
        shadowOf(main).getNextStartedActivity();
        Play.click(dialog.getWindow().getDecorView(), "xp_btn_dialog_cancel");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://api.sdk.example/v1/download/djdwj.apk", open.getDataString());
        // init stops at the prompt
        assertNull(ParamUtil.getConfigModel());

        // the next start's check finds a newer version, and the dialog shows it
        server.settings.getJSONObject("upgrade").put("version_code", 3).put("description", "3.0 新增跨服玩法");
        Play.exitStatus(new Runnable() {
            @Override
            public void run() {
                controller.pause().stop().destroy();
            }
        });
        Play.start();
        Play.waitDialog("3.0 新增跨服玩法");
    }
}
