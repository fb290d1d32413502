/*
 * Asserts nothing; it is a start-up probe that fails only if something throws. It starts SdkServer
 * unless the sdk.server system property is "off", starts MainActivity and waits two seconds for
 * background work. It then prints what came up: the engine's game URL, the requested orientation,
 * the first started activity, the native interface names, the loaded pay URL and the title of any
 * dialog showing.
 */
package com.torbedor.djdwj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SdkServer;

/** The start: the SDK server stand-in, then MainActivity as the launcher starts it; prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        if (!"off".equals(System.getProperty("sdk.server"))) {
            SdkServer.start();
        }
        MainActivity main = Play.start();
        // The wall-clock sleep lets background threads finish; idle() then runs what they posted
        // to the main looper.
        Thread.sleep(2000);
        Play.idle();
        System.out.println("MainActivity up: " + !main.isFinishing());
        System.out.println("engine initialised with: " + Play.engine().gameUrl);
        System.out.println("orientation: " + main.getRequestedOrientation() + " (7 = sensor portrait)");
        Intent next = shadowOf(main).getNextStartedActivity();
        // Only the first queued intent is printed.
        System.out.println("started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        System.out.println("native interfaces: " + Play.engine().interfaces.keySet());
        ConfigModel config = ParamUtil.getConfigModel();
        System.out.println("SDK config: " + (config == null ? "not loaded" : "pay_url " + config.getPay_url()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A dialog without a title view is printed as the dialog object itself.
            TextView title = (TextView) dialog.findViewById(SOCommonUtil.getRes4Id(main, "xp_tv_dialog_title"));
            System.out.println("dialog on top: " + (title == null ? dialog : title.getText()));
        } else {
            System.out.println("dialog on top: none");
        }
    }
}
