package com.peltenor.team7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.quicksdk.QuickSdk;
import com.quicksdk.help.GoogleIabHelp;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.help.UserHelp;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: the stand-in servers, a device with GL ES 2.0, fresh SDK singletons, and the
 * app's loopers run until something the test waits for has happened.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Call first in each test: servers up, GL ES 2.0, no SDK state left by an earlier test. */
    public static void freshDevice() throws Exception {
        StandInServer.start();
        System.setProperty("standin.engine", "egret");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        reset(QuickSdk.class, "instance");
        reset(SdkHelp.class, "instance");
        reset(UserHelp.class, "instance");
        reset(UserDataHelp.class, "instance");
        reset(GoogleIabHelp.class, "instance");
        FacebookSdk.setApplicationId(null);
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (true) or 20 s have passed (false). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Creates and resumes the activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app at MainActivity and waits until the Egret game runs and the SDK has opened a login screen. */
    public static MainActivity startEgretGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!waitFor(() -> SdkHelp.getInstance().isInit() && shadowOf(main).peekNextStartedActivity() != null)) {
            throw new AssertionError("the SDK did not open its login screen");
        }
        return main;
    }

    public static EgretNativeAndroid engine() {
        return EgretNativeAndroid.getLastCreated();
    }
}
