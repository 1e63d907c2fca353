/*
 * Holds state shared by the activities: MainActivity sets the game API, id and key from the
 * server, and BaseActivity reads them. At startup it starts AppsFlyer tracking and keeps the
 * conversion data that getInstallData returns to the login payload.
 */
package com.peltenor.team7;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.quicksdk.utils.Base64Utils;

import java.util.Map;

public class MyApplication extends Application {

    private String gameApi;
    /**
     * Null until AppsFlyer reports conversion data; each later success replaces the whole map.
     */
    private Map<String, Object> installData;

    /**
     * Null until MainActivity stores the server value; callSdkInit passes it to QuickSdk init.
     */
    private String gameId;

    private String gameKey;

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                installData = map;
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        // The first argument is decoded from a Base64 literal at startup; the listener fills
        // installData.
        AppsFlyerLib.getInstance().init(Base64Utils.decodeToString("VFc3VzV0N1Rhc0FzWGhqcW1ZNDNuMw=="), conversionListener, getApplicationContext());
        // Tracking starts only after init has been given the listener.
        AppsFlyerLib.getInstance().startTracking(this);
    }

    public String getGameApi() {
        return gameApi;
    }

    public void setGameApi(String gameApi) {
        this.gameApi = gameApi;
    }

    public String getInstallData(String key) {
        // A missing map, key or value yields the literal "None", which is sent to the game as is.
        if (installData != null && installData.get(key) != null) {
            // Values are converted with toString, so non-string attribution values reach the game
            // as text.
            return installData.get(key).toString();
        } else {
            return "None";
        }
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }
}
