package com.torbedor.djdwj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Plays the host and the game: launches screens, runs the main looper, reads what the game was sent. */
public class Play {

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches the screen that the activity asked for last, as the system would. */
    public static <T extends Activity> T launch(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T screen = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return screen;
            }
        }
        fail("no " + type.getSimpleName() + " was started");
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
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

    public static EgretNativeAndroid engine() {
        return EgretNativeAndroid.current;
    }

    /** The messages the game got under that name (the part after "name|"). */
    public static List<String> toGame(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (engine().toGame) {
            for (String m : engine().toGame) {
                if (m.startsWith(name + "|")) {
                    found.add(m.substring(name.length() + 1));
                }
            }
        }
        return found;
    }

    /** Waits for the game's message under that name that starts with prefix. */
    public static String waitToGame(final String name, final String prefix) throws Exception {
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
