/*
 * Starts the SDK server with a quit_config that holds an image and a link, waits until the config
 * model has loaded, and presses back twice. The first dialog, found by its continue text, has the
 * image view, and its cancel button closes it. The second dialog is found by its quit text. Its
 * confirm button is clicked inside Play.exitStatus, which reports the status the process was asked
 * to exit with, here 0, and the engine is left marked as exited.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.SdkServer;

/** With quit_config the exit dialog shows its image; continue closes it, quit ends engine and process. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void imageExitDialogContinuesOrQuits() throws Exception {
        SdkServer server = SdkServer.start();
        // Set on the server before the activity starts, so the config fetched at startup carries
        // it.
        server.settings.getJSONObject("config").put("quit_config",
                "{\"image\":\"https://api.sdk.example/v1/page/quit.png\",\"url\":\"https://api.sdk.example/v1/page/app/othergame\"}");
        MainActivity main = Play.start();
        // Waits until ParamUtil.getConfigModel() is non-null, so the back press below sees the
        // loaded quit_config.
        Play.waitFor("config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParamUtil.getConfigModel() != null;
            }
        });

        main.onBackPressed();
        final Dialog exit = Play.waitDialog("继续游戏");
        // The image view is present only because quit_config has an image.
        assertNotNull(exit.findViewById(SOCommonUtil.getRes4Id(main, "xp_dialog_image")));
        Play.click(exit.getWindow().getDecorView(), "xp_btn_dialog_cancel");
        assertFalse(exit.isShowing());

        main.onBackPressed();
        final Dialog quit = Play.waitDialog("退出游戏");
        // exitStatus runs the click and returns the requested exit status, expected to be 0.
        assertEquals(Integer.valueOf(0), Play.exitStatus(new Runnable() {
            @Override
            public void run() {
                Play.click(quit.getWindow().getDecorView(), "xp_btn_dialog_confirm");
            }
        }));
        assertTrue(Play.engine().exited);
    }
}
