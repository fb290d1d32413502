// Stand-in for the game engine's launcher interface (the engine is not rebuilt here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native handler that the game's JavaScript calls by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
