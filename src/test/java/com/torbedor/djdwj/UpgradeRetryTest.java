package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.SdkServer;

/** A failed upgrade check shows the retry dialog; retry asks again, and init goes on once it answers. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRetryTest {

    @Test
    public void failedCheckRetriesUntilServerAnswers() throws Exception {
        final SdkServer server = SdkServer.start();
        server.down = true;
        Play.start();

        Dialog retry = Play.waitDialog("检查更新失败");
        Play.click(retry.getWindow().getDecorView(), "xp_btn_dialog_cancel");
        retry = Play.waitDialog("检查更新失败");
        assertEquals(2, server.requestsTo("app/upgrade").size());
        assertNull(ParamUtil.getConfigModel());

        server.down = false;
        Play.click(retry.getWindow().getDecorView(), "xp_btn_dialog_cancel");
        Play.waitFor("config after retry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParamUtil.getConfigModel() != null;
            }
        });
        assertEquals(3, server.requestsTo("app/upgrade").size());
    }
}
