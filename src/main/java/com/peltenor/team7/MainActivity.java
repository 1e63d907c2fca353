/*
 * Starts the game: onCreate fetches config from a server, stores the game API, id and key in
 * MyApplication, then either hands over to QuickSdkActivity or runs the game in an Egret runtime.
 * The Egret path creates the engine, registers the native interfaces the game calls, and only then
 * starts SDK init, so showStartGame has a layout. Game messages go to the BaseActivity call*
 * methods. Results come back through callGameCommand as named engine callbacks. If the device
 * lacks OpenGL ES 2.0 or the engine fails to initialize, control falls back to QuickSdkActivity.
 */
package com.peltenor.team7;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.callback.QuickCallback;
import com.quicksdk.utils.DeviceUtil;
import com.quicksdk.utils.HttpUtil;
import com.quicksdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * Activity that runs the game in the Egret runtime, or hands over to
 * QuickSdkActivity when the server or the device asks for it.
 */
public class MainActivity extends BaseActivity {

    /**
     * Null until initGameEngine runs, so every use outside the game callbacks checks for null.
     */
    private EgretNativeAndroid gameEngine;
    /**
     * Set only at the end of a successful engine init; null means the engine path was not taken.
     */
    private FrameLayout rootLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectServer();
    }

    /**
     * Connect to server to get init data and connect to SDK server
     */
    private void connectServer() {

        HashMap<String, String> params = new HashMap<String, String>();
        // The device language is sent as "lan", so the server can pick the config.
        params.put("lan", DeviceUtil.getDeviceLanguage());
        HttpUtil.setUserAgent(DeviceUtil.getUserAgent(MainActivity.this));
        HttpUtil.get("https://game.example/server/login/games/team7/api.php", params, new QuickCallback.HttpCallback() {

                    @Override
                    public void httpOk(String msg) {
                        JSONObject json = JsonUtil.fromJson(msg);
                        // An "err" key shows errmsg and stops here, leaving an empty screen with
                        // no engine or SDK.
                        if (json.has("err")) {
                            Toast.makeText(MainActivity.this, json.optString("errmsg"), Toast.LENGTH_LONG).show();
                        } else {
                            ((MyApplication) getApplication()).setGameApi(json.optString("gameapi"));
                            ((MyApplication) getApplication()).setGameId(json.optString("gameid"));
                            ((MyApplication) getApplication()).setGameKey(json.optString("gamekey"));
                            // The server can choose the Quick path. No transition animation is
                            // used, and finish removes this activity so back does not return to
                            // it.
                            if (json.optString("gameengine").equals("quick")) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, QuickSdkActivity.class));
                                MainActivity.this.overridePendingTransition(0, 0);
                                MainActivity.this.finish();
                                return;
                            }

                            // The engine is created first because showStartGame needs rootLayout.
                            // If the engine falls back, rootLayout stays null and QuickSdkActivity
                            // initializes the SDK instead.
                            initGameEngine();
                            if (rootLayout == null) {
                                return;
                            }
                            callSdkInit();
                        }
                    }

                    @Override
                    public void httpFail(IOException msg) {
                        // A network failure only shows a toast; there is no retry.
                        Toast.makeText(MainActivity.this, R.string.error_tip, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }
    
    /**
     * Initialize Game Engine
     */
    protected void initGameEngine(){
        // Each failure below shows a toast and hands over to QuickSdkActivity, returning before
        // rootLayout is set.
        gameEngine = new EgretNativeAndroid(this);
        if (!gameEngine.checkGlEsVersion()) {
            logError("This device does not support OpenGL ES 2.0.");
            Toast.makeText(this, "Switching the game running mode for your device.", Toast.LENGTH_LONG).show();
            quickPlayGame();
            return;
        }

        /**
         * Set the configuration
         */
        gameEngine.config.showFPS = false;
        gameEngine.config.fpsLogTime = 30;
        gameEngine.config.disableNativeRender = true;
        gameEngine.config.immersiveMode = false;
        gameEngine.config.clearCache = false;
        gameEngine.config.loadingTimeout = 0;

        // The interfaces are registered before initialize is called.
        setExternalInterfaces();
        
        // The game API address from the server response is what the runtime loads.
        if (!gameEngine.initialize(((MyApplication) getApplication()).getGameApi())) {
            logError("Initialize game runtime failed");
            Toast.makeText(this, "Switching the game running mode for your device.", Toast.LENGTH_LONG).show();
            quickPlayGame();
            return;
        }
        
        /**
         * Bind rootLayout to gameEngine, so that you can show GameView.
         */
        setContentView(gameEngine.getRootFrameLayout());
        // Assigned last, so it stays null on either fallback; connectServer uses that to skip
        // callSdkInit.
        rootLayout = gameEngine.getRootFrameLayout();
    }

    private void quickPlayGame() {
        // Posted to the UI thread so the switch of activities runs there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, QuickSdkActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.overridePendingTransition(0, 0);
                MainActivity.this.finish();
            }
        });
    }

    @Override
    protected void callGameCommand(int action, String data) {
        // Each code maps to a named callback in the game. Codes without a case here, such as
        // ACTION_PAY_FAIL, are dropped.
        switch (action) {
            case GameEnum.ACTION_LOGIN_SUCCESS:
                gameEngine.callExternalInterface("loginCallback", data);
                break;
            case GameEnum.ACTION_ACCOUNT_SWITCH:
                gameEngine.callExternalInterface("switchCallback", data);
                break;
            case GameEnum.ACTION_PAY_SUCCESS:
                gameEngine.callExternalInterface("payCallback", data);
                break;
            case GameEnum.ACTION_RATING:
                gameEngine.callExternalInterface("ratingCallback", data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callGameCommand(int action, HashMap resMap) {
        // The map is serialized to a JSON string and routed like the string form.
        callGameCommand(action, JsonUtil.toJson(resMap));
    }

    @Override
    protected void doExit() {
        // The engine is null when the server returned an error or the Quick path was chosen.
        if (gameEngine != null) {
            gameEngine.exitGame();
        }

        super.doExit();
    }

    /**
     * Set callbacks for External Interfaces
     */
    private void setExternalInterfaces() {
        // Each external interface maps a name the game calls to one BaseActivity method that
        // receives the raw message string.
        gameEngine.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: gameDoLogin: " + message);
                // The first login request removes the loading text. gameLoaded is set before
                // callSdkLogin, so later loginOk results reach the game directly.
                if (!gameLoaded) {
                    hideStartGame();
                }
                gameLoaded = true;
                callSdkLogin(message);
            }
        });

        gameEngine.setExternalInterface("gameReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: gameReport: " + message);
                callSdkReport(message);
            }
        });

        gameEngine.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: gameDoPay: " + message);
                callSdkPay(message);
            }
        });

        gameEngine.setExternalInterface("gameDoPaySuccess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: gameDoPaySuccess: " + message);
                callSdkPaySuccess(message);
            }
        });

        gameEngine.setExternalInterface("gameDoTract", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: gameDoTract: " + message);
                callSdkEvents(message);
            }
        });

        gameEngine.setExternalInterface("doToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: doToast: " + message);
                callSdkToast(message);
            }
        });

        gameEngine.setExternalInterface("doAlert", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: doAlert: " + message);
                callSdkAlert(message);
            }
        });

        gameEngine.setExternalInterface("showRating", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Only logged; nothing else is done for a rating request.
                logDebug("Native get message: showRating: " + message);
            }
        });

        gameEngine.setExternalInterface("doJump", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logDebug("Native get message: doJump: " + message);
                jumpto(message);
            }
        });
    }

    @Override
    protected void showStartGame(){
        // No root layout when the engine could not be started
        if (rootLayout == null) {
            return;
        }
        // A centered "connecting" text is added over the game view until hideStartGame removes it.
        loadingTxt = new TextView(this);
        loadingTxt.setText(R.string.connecting_server);
        loadingTxt.setTextColor(getResources().getColor(R.color.colorWhite));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        rootLayout.addView(loadingTxt, lp);
    }
    
    @Override
    protected void hideStartGame(){
        // The removal is posted to the UI thread, whichever thread the game message came in on.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(loadingTxt);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when the engine was never created, so the lifecycle calls go only to the SDK
        // through super.
        if(gameEngine != null) {
            gameEngine.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(gameEngine != null) {
            gameEngine.pause();
        }
    }
}
