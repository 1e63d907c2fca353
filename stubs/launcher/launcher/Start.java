// The start: a stand-in for a device. It brings up the stand-in servers and runs the app under
// Robolectric as Android would (MyApplication, then MainActivity on a device with GL ES 2.0, then
// each activity the app starts), printing each screen reached and each toast, until the SDK's login
// screen is up. -Dstandin.engine=quick makes the game server choose the WebView game.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.peltenor.team7.MainActivity;
import com.quicksdk.activity.AccountListActivity;
import com.quicksdk.activity.MainLoginActivity;
import com.quicksdk.help.SdkHelp;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void run() throws Exception {
            StandInServer.start();
            Application app = RuntimeEnvironment.getApplication();
            ConfigurationInfo gl = new ConfigurationInfo();
            gl.reqGlEsVersion = 0x20000;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
            System.out.println("application: " + app.getClass().getName());
            Activity current = show(Robolectric.buildActivity(MainActivity.class).setup().get());
            boolean engineShown = false;
            boolean initShown = false;
            int toasts = 0;
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                EgretNativeAndroid engine = EgretNativeAndroid.getLastCreated();
                if (!engineShown && engine != null && engine.isRunning()) {
                    engineShown = true;
                    System.out.println("Egret engine: running " + engine.getGameUrl());
                }
                if (!initShown && SdkHelp.getInstance().isInit()) {
                    initShown = true;
                    System.out.println("SDK init: ok");
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = show(Robolectric.buildActivity(type, next).setup().get());
                    if (current instanceof MainLoginActivity || current instanceof AccountListActivity) {
                        System.out.println("login screen is up");
                        return;
                    }
                }
                Thread.sleep(50);
            }
            Assert.fail("the login screen did not open; last screen: " + current.getClass().getSimpleName());
        }

        private static Activity show(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            return activity;
        }
    }
}
