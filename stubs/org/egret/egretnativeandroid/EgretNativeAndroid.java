// Plain stand-in for the game engine (not rebuilt here): it renders nothing and runs no JavaScript.
// It keeps what the launcher gives it, and lets the start and the tests play the game's side:
// jsCall() is the game calling a native interface, toGame holds what the launcher sent to the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** The engine the launcher built last. */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    public final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<String, INativePlayer.INativeInterface>();
    /** "name|message" of each callExternalInterface, in order. */
    public final List<String> toGame = Collections.synchronizedList(new ArrayList<String>());
    public String gameUrl;
    public boolean paused, exited;
    private final FrameLayout root;

    public static class Config {
        public boolean showFPS, disableNativeRender, clearCache;
        public int fpsLogTime;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
        current = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        Log.i("EgretNativeAndroid", "initialize " + url + " preload " + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        if (nativeInterface == null) {
            interfaces.remove(name);
        } else {
            interfaces.put(name, nativeInterface);
        }
    }

    public void callExternalInterface(String name, String message) {
        Log.i("EgretNativeAndroid", "to game " + name + " " + message);
        toGame.add(name + "|" + message);
    }

    /** The game's JavaScript calling the native interface of that name. */
    public void jsCall(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }
}
