/*
 * Test helpers shared by the suites. They start MainActivity, run the Robolectric main looper
 * after each UI step, find views by resource id name, poll for conditions against a 20-second
 * deadline and read the messages the engine recorded as sent to the game. Most helpers call idle()
 * themselves, so posted work has run before the next assertion. waitFor() also sleeps between
 * polls so background threads, such as requests to SdkServer, can progress. The login helpers
 * chain: openLogin() makes the game's login call and launches the screen it requested, and
 * registerAndLogin() builds on that.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.ui.LoginActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Plays the host and the game: launches screens, runs the main looper, reads what the game was sent. */
public class Play {

    public static MainActivity start() {
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches the screen that the activity asked for last, as the system would. */
    public static <T extends Activity> T launch(Activity from, Class<T> type) {
        Intent intent;
        // Robolectric records started intents instead of launching them; each one is taken off the
        // queue in turn, so intents for other classes ahead of the match are consumed and gone.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T screen = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return screen;
            }
        }
        // fail() throws, so the null return is never reached.
        fail("no " + type.getSimpleName() + " was started");
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 20 s; each round idles the looper first so posted UI
        // updates are visible to the condition.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The view of that id name in the activity or dialog window, clicked. */
    public static void click(View root, String idName) {
        // getRes4Id maps the id name to its resource id; the assertion needs the view to exist and
        // be shown, so a hidden button fails the test instead of being clicked.
        View view = root.findViewById(SOCommonUtil.getRes4Id(root.getContext(), idName));
        assertTrue(idName + " shown", view != null && view.isShown());
        view.performClick();
        idle();
    }

    public static void click(Activity activity, String idName) {
        click(activity.getWindow().getDecorView(), idName);
    }

    /** The dialog on top, once one with that text shows. */
    public static Dialog waitDialog(final String text) throws Exception {
        waitFor("dialog " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest dialog is checked, so a matching dialog behind a newer one is
                // not found.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the given text;
     * buttons and edit fields count as well, being TextView subclasses.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        return (T) activity.findViewById(SOCommonUtil.getRes4Id(activity, idName));
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    /** The game sends login, and the login screen opens. */
    public static LoginActivity openLogin(MainActivity main) {
        // The engine is called as the game would call its native login interface; idle() runs the
        // posted work that requests the login screen.
        engine().jsCall("login", "{}");
        idle();
        return launch(main, LoginActivity.class);
    }

    /** The game sends login; a new account is registered from the one-key screen and confirmed. */
    public static LoginActivity registerAndLogin(MainActivity main) throws Exception {
        // Relies on the one-key screen prefilling account and password; the success dialog has to
        // be closed before the login callback reaches the game.
        LoginActivity login = openLogin(main);
        click(login, "xp_tv_login_onekey_register");
        click(login, "xp_tv_register_account_register");
        click(waitDialog("注册成功").getWindow().getDecorView(), "xp_btn_dialog_cancel");
        waitToGame("loginCallBack", "{");
        return login;
    }

    /** Runs the action with System.exit trapped; gives the status it exited with, or null. */
    public static Integer exitStatus(Runnable action) {
        // checkExit turns System.exit into a SecurityException carrying the status;
        // checkPermission is overridden empty, so every other check passes and only exit is
        // stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return null;
        } catch (SecurityException e) {
            // The message is the status text written by checkExit, so parsing it gives back the
            // exit code.
            return Integer.valueOf(e.getMessage());
        } finally {
            // Cleared in finally, so the trap is removed even when the action throws something
            // else.
            System.setSecurityManager(null);
        }
    }

    public static EgretNativeAndroid engine() {
        return EgretNativeAndroid.current;
    }

    /** The messages the game got under that name (the part after "name|"). */
    public static List<String> toGame(String name) {
        List<String> found = new ArrayList<String>();
        // Iteration holds the list's monitor; matches go into a fresh list that callers read
        // without the lock.
        synchronized (engine().toGame) {
            for (String m : engine().toGame) {
                // Example: for name loginCallBack, the message loginCallBack|{...} yields {...}.
                if (m.startsWith(name + "|")) {
                    found.add(m.substring(name.length() + 1));
                }
            }
        }
        return found;
    }

    /** Waits for the game's message under that name that starts with prefix. */
    public static String waitToGame(final String name, final String prefix) throws Exception {
        // A one-element array lets the anonymous Callable hand the match back; every round rescans
        // all messages and keeps the last match, so the latest recorded one wins.
        final String[] got = new String[1];
        waitFor(name + " " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String m : toGame(name)) {
                    if (m.startsWith(prefix)) {
                        got[0] = m;
                    }
                }
                return got[0] != null;
            }
        });
        return got[0];
    }
}
