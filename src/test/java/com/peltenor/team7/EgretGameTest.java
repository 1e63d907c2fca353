/*
 * Robolectric tests that drive MainActivity and the game engine through AppTestSupport. Each test
 * starts from freshDevice, builds the activity and pumps the main looper with waitFor until the
 * SDK has acted. It then calls the engine's native interfaces by name and checks toasts, started
 * intents and engine state. getNextStartedActivity and follow consume started intents one at a
 * time, so a test must drain any intent it does not check before asserting on the next one.
 */
package com.peltenor.team7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quicksdk.activity.MainLoginActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, the main looper and toasts
 * can be checked without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class EgretGameTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
    }

    /** Job 2: nine interfaces registered, loading text over the root layout until the first gameDoLogin. */
    @Test
    public void egretGameShowsLoadingUntilFirstLogin() {
        // Returns only once the SDK is initialised and has started its login screen, so the engine
        // has been created by this point.
        MainActivity main = AppTestSupport.startEgretGame();
        EgretNativeAndroid engine = AppTestSupport.engine();
        // Compared as sets, so registration order does not matter but any extra or missing name
        // fails.
        assertEquals(new HashSet<>(Arrays.asList("gameDoLogin", "gameReport", "gameDoPay", "gameDoPaySuccess",
                "gameDoTract", "doToast", "doAlert", "showRating", "doJump")), engine.getExternalInterfaces().keySet());
        FrameLayout root = engine.getRootFrameLayout();
        // The root's first child is expected to be the loading TextView.
        assertEquals(main.getString(R.string.connecting_server), ((TextView) root.getChildAt(0)).getText());
        // An empty argument is enough for the loading view to be removed.
        engine.callNative("gameDoLogin", "");
        assertEquals(0, root.getChildCount());
    }

    /** Job 2: without GL ES 2 the game goes to QuickSdkActivity with a toast, and only it opens the login. */
    @Test
    public void noGlEs2HandsOverToWebView() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x10000 is GL ES 1.0 (major version in the upper 16 bits), below the 0x20000 that
        // freshDevice sets.
        gl.reqGlEsVersion = 0x10000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for MainActivity to start any activity; follow below checks which one.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals("Switching the game running mode for your device.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // follow throws unless the started intent names QuickSdkActivity; otherwise it creates and
        // resumes that activity.
        QuickSdkActivity quick = AppTestSupport.follow(main, QuickSdkActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(quick).peekNextStartedActivity() != null));
        AppTestSupport.follow(quick, MainLoginActivity.class);
        // follow already consumed MainActivity's one start, so null here shows the login screen
        // came from QuickSdkActivity alone.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 8: doToast, doAlert, doJump reach the user; showRating is only logged. */
    @Test
    public void toastAlertJumpAndRating() {
        MainActivity main = AppTestSupport.startEgretGame();
        // Consumes the login screen's intent so the later getNextStartedActivity sees only what
        // doJump started.
        shadowOf(main).getNextStartedActivity();
        EgretNativeAndroid engine = AppTestSupport.engine();
        engine.callNative("doToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // doAlert takes JSON and shows its content field as a toast.
        engine.callNative("doAlert", "{\"content\":\"Server busy\"}");
        assertEquals("Server busy", ShadowToast.getTextOfLatestToast());
        engine.callNative("doJump", "https://game.example/news");
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("https://game.example/news", jump.getDataString());
        engine.callNative("showRating", "");
        // showRating started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // None of these calls sent a message back to the game.
        assertTrue(engine.getGameMessages().isEmpty());
    }

    /** Job 9: back shows a toast; a second press within a second stops the engine and exits. */
    @Test
    public void backTwiceWithinASecondExits() throws Exception {
        MainActivity main = AppTestSupport.startEgretGame();
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        // Waits past the one-second window, so the next press counts as a new first press and
        // toasts again instead of exiting.
        Thread.sleep(1100);
        main.onBackPressed();
        // Two toasts and a still-running engine show that the second press did not exit.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(AppTestSupport.engine().isRunning());
        // checkPermission allows everything so the test can run on normally, while checkExit turns
        // System.exit into a SecurityException that the test can catch instead of the JVM
        // stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Third press, well within a second of the second one.
            main.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            // The status in the message shows System.exit(0) was called.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so the blocking manager does not carry over into later tests.
            System.setSecurityManager(null);
        }
        // The exit was thrown out of onBackPressed, so the engine must have been stopped and the
        // activity finished before System.exit was reached.
        assertFalse(AppTestSupport.engine().isRunning());
        assertTrue(main.isFinishing());
    }
}
