/*
 * Starts MainActivity under Robolectric against StandInServer and checks what start-up does with
 * each kind of answer. A good answer stores the game API and id, hands the API to the engine and
 * opens login. An error answer or a failed request only shows a toast. With no network, start-up
 * shows a restart/exit dialog. The login report sent to the game carries AppsFlyer install values.
 * Much of this work finishes asynchronously, so the tests poll with AppTestSupport.waitFor before
 * asserting, and the install-data test reaches the registered AppsFlyer listener by reflection.
 */
package com.peltenor.team7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLibCore;
import com.quicksdk.activity.MainLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts the app from the same state; the server is
        // expected to be up here, which is why the error test restarts it in a finally block.
        AppTestSupport.freshDevice();
    }

    @Test
    public void startStoresGameDataRunsEgretAndOpensLogin() {
        MainActivity main = AppTestSupport.startEgretGame();
        MyApplication app = (MyApplication) main.getApplication();
        // The same GAME_API value is checked on the application and, at the engine line below, as
        // the engine's game URL, tying what was stored to what was launched.
        assertEquals(StandInServer.GAME_API, app.getGameApi());
        assertEquals(StandInServer.APP_ID, app.getGameId());
        assertEquals(StandInServer.GAME_API, AppTestSupport.engine().getGameUrl());
        AppTestSupport.follow(main, MainLoginActivity.class);
    }

    /** Job 1: an err answer shows its errmsg, a failed request shows error_tip; nothing starts. */
    @Test
    public void serverErrorAndFailedRequestShowToastsOnly() {
        // Locale.ROOT has an empty language, so the start request goes out without one and the
        // server's err answer comes back; its errmsg is shown unchanged as the toast.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ROOT);
        try {
            MainActivity main = startAndWaitForToast();
            assertEquals("Missing language (lan).", ShadowToast.getTextOfLatestToast());
            // A null game API proves the err answer stored nothing, and no started activity proves
            // the game was not launched.
            assertNull(((MyApplication) main.getApplication()).getGameApi());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            Locale.setDefault(locale);
        }
        // With the server stopped the request itself fails, which takes the error_tip branch
        // instead of the errmsg branch.
        StandInServer.stop();
        try {
            MainActivity main = startAndWaitForToast();
            assertEquals(main.getString(R.string.error_tip), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Restarting in finally keeps the server up for later tests even if an assertion above
            // failed.
            StandInServer.start();
        }
    }

    /** Jobs 1, 4: network down at init gives the restart/exit dialog; restart relaunches and kills the process. */
    @Test
    public void initFailureDialogRestartsApp() {
        // A null active network makes start-up see no connection, so init fails and the dialog
        // path runs.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.init_error), shadowOf(dialog).getMessage().toString());
        assertEquals(main.getString(R.string.btn_exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The positive button is the restart choice; the negative one was checked to read
        // btn_exit.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The relaunch must carry FLAG_ACTIVITY_NEW_TASK, since the old process is killed right
        // after.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // ShadowProcess records the kill instead of ending the test JVM, so it can be asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Job 1: the login report carries "None" install values before attribution data arrives, and for a null value after. */
    @Test
    public void loginReportCarriesInstallDataOrNone() throws Exception {
        MainActivity main = AppTestSupport.startEgretGame();
        AppTestSupport.engine().callNative("gameDoLogin", "");
        MainLoginActivity login = AppTestSupport.follow(main, MainLoginActivity.class);
        login.findViewById(com.quicksdk.R.id.quickstart).performClick();
        // The engine's message list is read once and then polled, so new entries must land in this
        // same list; each entry is a name and a JSON body.
        List<String[]> sent = AppTestSupport.engine().getGameMessages();
        assertTrue(AppTestSupport.waitFor(() -> !sent.isEmpty()));
        assertEquals("loginCallback", sent.get(0)[0]);
        JSONObject report = new JSONObject(sent.get(0)[1]);
        // No conversion data has arrived yet, so all three install fields fall back to "None".
        assertEquals("None", report.getString("afStatus"));
        assertEquals("None", report.getString("mediaSource"));
        assertEquals("None", report.getString("campaignId"));
        Map<String, Object> installData = new HashMap<>();
        installData.put("af_status", "Organic");
        // A null value is stored on purpose: the second report must turn it into "None" while
        // passing "Organic" through.
        installData.put("media_source", null);
        conversionListener().onConversionDataSuccess(installData);
        // This second login appends a new message at index 1, which is read back below.
        AppTestSupport.engine().callNative("gameDoLogin", "");
        report = new JSONObject(sent.get(1)[1]);
        assertEquals("Organic", report.getString("afStatus"));
        assertEquals("None", report.getString("mediaSource"));
    }

    /** The listener MyApplication handed to AppsFlyer's init. */
    private static AppsFlyerConversionListener conversionListener() throws Exception {
        // Finds the listener by type, not by field name, and reads it with get(null), so it must
        // be a static field.
        for (Field field : AppsFlyerLibCore.class.getDeclaredFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                return (AppsFlyerConversionListener) field.get(null);
            }
        }
        // Fails the test if AppsFlyerLibCore has no field of the listener type.
        throw new AssertionError("no conversion listener");
    }

    private MainActivity startAndWaitForToast() {
        // Clearing earlier toasts stops a toast from a previous start from satisfying the wait
        // below.
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return main;
    }
}
