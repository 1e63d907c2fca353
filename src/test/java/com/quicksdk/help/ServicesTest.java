/*
 * Checks the SDK services around the game: the floating user-centre ball and its menu, the support
 * mail and community link, local notifications with their daily alarms, and Facebook share and
 * invite callbacks. `login()` gets a guest or a newly registered user into the game. `openBall`
 * finds the `FloatMenuView` in the activity's view tree and clicks its ball, while `views` and
 * `texts` walk that tree. The share and invite callbacks append short strings to `got`, which
 * tests compare as a whole list. Two alarm tests change the default time zone, so it is saved per
 * test instance and restored in `tearDown`.
 */
package com.quicksdk.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.peltenor.team7.AppTestSupport;
import com.peltenor.team7.MainActivity;
import com.quicksdk.QuickSdk;
import com.quicksdk.R;
import com.quicksdk.activity.AccountListActivity;
import com.quicksdk.activity.MainLoginActivity;
import com.quicksdk.activity.SignupActivity;
import com.quicksdk.callback.QuickCallback;
import com.yw.game.floatmenu.FloatMenuView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Taken when the test instance is created, before any test body changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Log of share and invite callbacks in the order they fire. JUnit makes a new instance for
     * each test, so every test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Job 21: the ball after login, its items and red dot; hidden on pause, back on resume, gone on exit. */
    @Test
    public void userCenterBallAfterLogin() {
        MainActivity main = login(null);
        FloatMenuView menu = openBall(main);
        // The guest's menu shows three item labels.
        assertEquals(Arrays.asList("Account", "Support", "Community"), texts(menu));
        // For a guest the first item group has three children, one more than for the bound account
        // in the next test; that extra child is the red dot.
        assertEquals(3, ((ViewGroup) menu.getChildAt(0)).getChildCount());
        // The account item opens the account list.
        menu.getChildAt(0).performClick();
        assertEquals(AccountListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The ball is the menu's parent view, and its visibility follows the activity's pause and
        // resume.
        View ball = (View) menu.getParent();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        assertEquals(View.GONE, ball.getVisibility());
        instrumentation.callActivityOnResume(main);
        assertEquals(View.VISIBLE, ball.getVisibility());
        QuickSdk.getInstance().onDestroy();
        // `onDestroy` detaches the ball from the view tree.
        assertNull(ball.getParent());
    }

    /** Rule: the ball's red dot is only for unbound accounts. */
    @Test
    public void noRedDotForBoundAccount() {
        // Registering with an email gives a bound account, so the first item group has no red dot.
        MainActivity main = login("tf" + System.nanoTime() + "@game.example");
        assertEquals(2, ((ViewGroup) openBall(main).getChildAt(0)).getChildCount());
    }

    /** Job 24: the support mail carries user id, app and device; the community entry opens its address. */
    @Test
    public void supportMailAndCommunityPage() {
        MainActivity main = login(null);
        FloatMenuView menu = openBall(main);
        menu.getChildAt(1).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail is a SENDTO whose body sits inside the mailto URI. `Uri.decode` undoes the
        // percent encoding so each part can be found as plain text.
        String text = Uri.decode(mail.getDataString());
        assertTrue(text, text.startsWith("mailto:support@game.example?"));
        String uid = UserDataHelp.getInstance().getCurUid();
        // The parts checked are the user id line, the app part and the device brand and model.
        for (String part : new String[]{"My user ID: " + uid, "Team7,1.0", Build.BRAND + "," + Build.MODEL}) {
            assertTrue(text, text.contains(part));
        }
        // The ball is opened again before the third item is clicked.
        openBall(main).getChildAt(2).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://game.example/community", page.getDataString());
    }

    /** Job 22 and rule: a notification by id is posted; in the foreground a banner shows too, in the background not. */
    @Test
    public void localNotificationInForegroundAndBackground() {
        MainActivity main = AppTestSupport.startEgretGame();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The child count of the content view is taken first, so a banner can be detected as one
        // added child.
        int views = content.getChildCount();
        QuickSdk.getInstance().sendLocalNotification("1");
        assertTrue(AppTestSupport.waitFor(() -> posted(nm, "Energy full")));
        // In the foreground the notification also adds one banner view, which holds the
        // notification's text.
        assertEquals(views + 1, content.getChildCount());
        assertEquals(Arrays.asList("Your energy is full again. Come back and play!"), texts(content.getChildAt(views)));
        // Marking the app's process as background in the activity manager shadow makes the SDK
        // treat the app as not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                main.getPackageName(), 1, new String[]{main.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        QuickSdk.getInstance().sendLocalNotification("2");
        assertTrue(AppTestSupport.waitFor(() -> posted(nm, "Evening boss")));
        // No second banner appears; the child count stays one above the start.
        assertEquals(views + 1, content.getChildCount());
    }

    /** Job 22: after init the type list gives daily alarms at its hours of the day; AlarmReceiver posts them. */
    @Test
    public void typeListSchedulesDailyAlarmsThatPost() {
        // `hour` is the current UTC hour of the day: epoch milliseconds divided by an hour's
        // milliseconds, modulo 24.
        long hour = System.currentTimeMillis() / 3600000 % 24;
        // An offset of `1 - hour` puts local time in the 1:00 hour. For example, at 15:20 UTC the
        // zone is GMT-14:00 and local time is 1:20, so both listed hours still lie ahead.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 1 - hour)));
        MainActivity main = AppTestSupport.startEgretGame();
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // `waitFor` is needed because the type list arrives with init, after the game starts.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 2));
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // The two listed hours are 8 hours apart, whichever one sorts first.
        assertEquals(8 * 3600000L, Math.abs(alarms.get(0).triggerAtTime - alarms.get(1).triggerAtTime));
        ScheduledAlarm alarm = alarms.get(0);
        // Each alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Firing the alarm delivers its saved broadcast. The title extra of that intent must then
        // appear on a posted notification.
        shadowOf(am).fireAlarm(alarm);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = shadowOf(alarm.operation).getSavedIntent().getStringExtra("title");
        assertTrue(AppTestSupport.waitFor(() -> posted(nm, title)));
    }

    /** Job 22 rule: in the afternoon only the hours still ahead get an alarm, counted from that day's midnight. */
    @Test
    public void afternoonAlarmCountsFromMidnight() {
        long now = System.currentTimeMillis();
        // Shifts local time into the 13:00 hour. For example, at 20:05 UTC the offset is -7 h and
        // local time is 13:05, so only one listed hour is still ahead.
        long offset = (13 - now / 3600000 % 24) * 3600000;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset / 3600000)));
        MainActivity main = AppTestSupport.startEgretGame();
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 1));
        // `(now + offset)` is local wall time in milliseconds, and its remainder by a day is the
        // time since local midnight. With the example above, `midnight` is 07:00 UTC.
        long midnight = now - (now + offset) % AlarmManager.INTERVAL_DAY;
        // Expected trigger: `midnight` plus 16 h and one second, minus `offset`. With the example,
        // 07:00 + 7 h + 16 h + 1 s gives 06:00:01 UTC the next day.
        assertEquals(midnight + 1000 - offset + 16 * 3600000L, shadowOf(am).getScheduledAlarms().get(0).triggerAtTime);
    }

    /** Job 23: share of a link and of photos and a game invite, answered through onActivityResult. */
    @Test
    public void facebookShareAndInvite() throws Exception {
        MainActivity main = login(null);
        // Even with an empty payload the game gets a login answer, and its JSON must report share
        // support as "1".
        AppTestSupport.engine().callNative("gameDoLogin", "");
        List<String[]> messages = AppTestSupport.engine().getGameMessages();
        assertEquals("1", new JSONObject(messages.get(messages.size() - 1)[1]).getString("supportShare"));
        // A package installed under the Facebook app's name makes the dialogs start that app for
        // result, which `answer()` then handles.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = ShareDialog.FACEBOOK_PACKAGE;
        shadowOf(main.getPackageManager()).installPackage(facebook);
        QuickSdk.getInstance().shareLinkContent(main, "https://game.example/", share());
        answer(main, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        QuickSdk.getInstance().sharePhotoContent(main,
                Collections.singletonList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), share());
        // A cancelled result with no data reaches `shareCancel`.
        answer(main, ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        QuickSdk.getInstance().inviteContent(main, "Join me", invite());
        // The invite result carries the request id and the recipients list that `inviteOk`
        // receives.
        answer(main, GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("a", "b"))));
        // The list holds one entry per callback, in the order the results were fed back.
        assertEquals(Arrays.asList("ok p1", "cancel", "invite r1 [a, b]"), got);
    }

    /** Rules: sharing fails before the Facebook app id is known, and photos are refused without the Facebook app. */
    @Test
    public void shareRefusals() {
        // Built without `setup()`, so the game has not run init and the Facebook app id is not
        // known yet. Both the link share and the invite fail with the SDK's not-initialised
        // message.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).get();
        QuickSdk.getInstance().shareLinkContent(early, "https://game.example/", share());
        QuickSdk.getInstance().inviteContent(early, "Join me", invite());
        MainActivity main = AppTestSupport.startEgretGame();
        // After init but with no Facebook app installed, the photo share is refused with the SDK's
        // own tip.
        QuickSdk.getInstance().sharePhotoContent(main,
                Collections.singletonList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), share());
        assertEquals(Arrays.asList("fail The SDK has not been initialized", "fail The SDK has not been initialized",
                "fail " + main.getString(R.string.txt_share_photo_not_support_tip)), got);
    }

    /**
     * Pass null for a quick-start guest. Otherwise an account is signed up with this email and a
     * fixed password, giving a bound account.
     */
    private MainActivity login(String email) {
        MainActivity main = AppTestSupport.startEgretGame();
        MainLoginActivity entry = AppTestSupport.follow(main, MainLoginActivity.class);
        if (email == null) {
            entry.findViewById(R.id.quickstart).performClick();
        } else {
            entry.findViewById(R.id.signup).performClick();
            SignupActivity signup = AppTestSupport.follow(entry, SignupActivity.class);
            ((EditText) signup.findViewById(R.id.email)).setText(email);
            ((EditText) signup.findViewById(R.id.uppassword)).setText("secret1");
            ((EditText) signup.findViewById(R.id.confirmpassword)).setText("secret1");
            ((CheckBox) signup.findViewById(R.id.checkBoxagree)).setChecked(true);
            signup.findViewById(R.id.signupbutton).performClick();
        }
        // `isLogin` is polled, then one more second of main-looper time runs posted work, so views
        // added after login, such as the ball, exist before the test looks for them.
        assertTrue(AppTestSupport.waitFor(() -> SdkHelp.getInstance().isLogin()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /**
     * Searches the content tree, parent before children, for the menu. The ball is the first child
     * of the menu's parent, and clicking it opens the menu. Throws `AssertionError` when no menu
     * is attached.
     */
    private static FloatMenuView openBall(Activity activity) {
        for (View view : views(activity.findViewById(android.R.id.content))) {
            if (view instanceof FloatMenuView) {
                ((ViewGroup) view.getParent()).getChildAt(0).performClick();
                return (FloatMenuView) view;
            }
        }
        throw new AssertionError("no user-centre ball");
    }

    /**
     * Collects the text of every non-empty `TextView` in tree order, parent before children, so
     * labels come out in layout order.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns the view followed by all its descendants, each parent before its children, by
     * recursion.
     */
    private static List<View> views(View view) {
        List<View> all = new ArrayList<>(Collections.singletonList(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /**
     * Looks only at the first notification with this title and returns true only if its channel is
     * registered with the manager. Returns false when no notification has the title.
     */
    private static boolean posted(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return nm.getNotificationChannel(n.getChannelId()) != null;
            }
        }
        return false;
    }

    /**
     * Takes the next activity started for result, checks its request code and that it targets the
     * Facebook package, then feeds the result back so the share or invite callback fires.
     */
    private static void answer(Activity activity, int requestCode, int resultCode, Intent data) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(ShareDialog.FACEBOOK_PACKAGE, started.intent.getPackage());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /**
     * Each call makes a new callback that writes to `got`. The cancel and fail texts match those
     * of `invite()`, so `got` alone does not tell a share from an invite.
     */
    private QuickCallback.ShareCallback share() {
        return new QuickCallback.ShareCallback() {
            @Override
            public void shareOk(String postId) {
                got.add("ok " + postId);
            }

            @Override
            public void shareCancel() {
                got.add("cancel");
            }

            @Override
            public void shareFail(String message) {
                got.add("fail " + message);
            }
        };
    }

    private QuickCallback.InviteCallback invite() {
        return new QuickCallback.InviteCallback() {
            @Override
            public void inviteOk(String requestId, List<String> to) {
                got.add("invite " + requestId + " " + to);
            }

            @Override
            public void inviteCancel() {
                got.add("cancel");
            }

            @Override
            public void inviteFail(String message) {
                got.add("fail " + message);
            }
        };
    }
}
