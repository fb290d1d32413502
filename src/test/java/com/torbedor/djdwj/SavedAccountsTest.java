/*
 * Covers the saved account list kept in qq_acc.info in the app's files directory. The first test
 * registers two accounts and checks the file is written encrypted with a version tag, and not at
 * the sysgem path. It then uses the login screen's drop-down list to prefill, pick and delete
 * accounts, and reloads the list from the file. The second test writes files by hand: an untagged
 * file is still read, while one with another version tag is deleted and the loaded list is left as
 * it was.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.startobj.util.file.SOFileUtil;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.SdkServer;

/** Saved accounts persist encrypted; the last is prefilled; the list picks and deletes. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void accountListPicksDeletesAndPersists() throws Exception {
        SdkServer server = SdkServer.start();
        MainActivity main = Play.start();
        Play.registerAndLogin(main);
        // The first account's name was generated, so it is read from the SDK after login.
        String first = ParamUtil.getUserModel().getUsername();
        LoginActivity login = Play.openLogin(main);
        Play.click(login, "xp_tv_login_onekey_register");
        Play.type(login, "xp_et_register_account", "second01");
        Play.type(login, "xp_et_register_password", "pw222222");
        Play.click(login, "xp_tv_register_account_register");
        Play.click(Play.waitDialog("注册成功").getWindow().getDecorView(), "xp_btn_dialog_cancel");

        String raw = SOFileUtil.readFileSdcardFile(main.getFilesDir() + File.separator + "qq_acc.info");
        // The content is the log_msg: prefix, the [v1] tag and the encrypted list, so the account
        // name never appears in clear.
        assertTrue(raw.startsWith("log_msg:[v1]"));
        assertFalse(raw.contains("second01"));
        assertFalse("the list stays in the app's own folder", new File(SOFileUtil.obtainFilePath(main, "sysgem", "qq_acc.info")).exists());

        login = Play.openLogin(main);
        // The most recently saved account is prefilled.
        assertEquals("second01", ((TextView) Play.view(login, "xp_et_login_username")).getText().toString());
        Play.click(login, "xp_ib_login_userlist");
        ListView list = Play.view(login, "xp_lv_login_userlist");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Measuring and laying out the ListView makes it create its row views; without it
        // getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 400);
        // Row 0 holds the first account, and picking it fills both name and stored password.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(first, ((TextView) Play.view(login, "xp_et_login_username")).getText().toString());
        assertEquals(server.accounts.get(first).get("password"), ((TextView) Play.view(login, "xp_et_login_password")).getText().toString());

        Play.click(login, "xp_ib_login_userlist");
        // Each row has its own delete button, which needs a confirm in a dialog before the row
        // goes.
        Play.click(list.getChildAt(1), "xp_ib_userlist_del");
        Play.click(Play.waitDialog("确定删除该账号记录吗").getWindow().getDecorView(), "xp_btn_dialog_confirm");
        assertEquals(1, list.getAdapter().getCount());

        // the next start reads the list back from the file
        ParamUtil.getUserModelList().clear();
        ParamUtil.loadUserList(main);
        assertEquals(1, ParamUtil.getUserModelList().size());
        assertEquals(first, ParamUtil.getUserModelList().get(0).getUsername());
    }

    @Test
    public void accountFileVersionIsChecked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String appPath = activity.getFilesDir() + File.separator + "qq_acc.info";
        // A file with no version tag after the prefix is still decoded.
        SOFileUtil.writeFileSdcardFile(appPath, "log_msg:" + SOFileUtil.encrypt("[{\"username\":\"old01\",\"openid\":\"o1\"}]"), false);
        ParamUtil.loadUserList(activity);
        assertEquals("old01", ParamUtil.getUserModelList().get(0).getUsername());

        // With the [v2] tag the file is deleted and the list from the previous load is left
        // unchanged at one entry.
        SOFileUtil.writeFileSdcardFile(appPath, "log_msg:[v2]" + SOFileUtil.encrypt("[]"), false);
        ParamUtil.loadUserList(activity);
        assertFalse(new File(appPath).exists());
        assertEquals(1, ParamUtil.getUserModelList().size());
        // Cleared so the entry does not carry over to another test through ParamUtil.
        ParamUtil.getUserModelList().clear();
    }
}
