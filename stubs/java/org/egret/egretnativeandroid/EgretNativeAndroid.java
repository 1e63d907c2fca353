// Stand-in for the Egret runtime's EgretNativeAndroid (not served): holds the game's url, its root
// FrameLayout (black, as an engine's surface is before the game draws), the external interfaces the
// app registers and the messages the app sends to the game. No engine runs; the game's side (a test,
// the launcher) calls the registered interfaces through callNative and reads what the app sent
// through getGameMessages.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static EgretNativeAndroid lastCreated;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean immersiveMode;
        public boolean clearCache;
        public int loadingTimeout;
    }

    public final Config config = new Config();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> gameMessages = new ArrayList<>();
    private FrameLayout rootLayout;
    private String gameUrl;
    private boolean running;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        lastCreated = this;
    }

    /** The engine made last, for the game's side to reach the one an activity holds. */
    public static EgretNativeAndroid getLastCreated() {
        return lastCreated;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        gameUrl = url;
        running = true;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(activity);
            rootLayout.setBackgroundColor(Color.BLACK);
        }
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** App to game: kept as a {name, message} pair for the game's side to read. */
    public void callExternalInterface(String name, String message) {
        gameMessages.add(new String[]{name, message});
    }

    public void exitGame() {
        running = false;
    }

    /** No engine runs, so there is nothing to resume or pause. */
    public void resume() {
    }

    public void pause() {
    }

    /** Game to app: plays the game calling a registered interface; false when none has that name. */
    public boolean callNative(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    public Map<String, INativePlayer.INativeInterface> getExternalInterfaces() {
        return interfaces;
    }

    /** Messages the app sent to the game, in order, each {name, message}. */
    public List<String[]> getGameMessages() {
        return gameMessages;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isRunning() {
        return running;
    }
}
