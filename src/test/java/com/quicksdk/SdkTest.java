/*
 * Drives the QuickSdk layer through the Egret game start and the engine's native calls. It checks
 * init reading the server's config and saved accounts, login and switch messages sent to the game,
 * role reports stored by StandInServer, and in-app events AppsFlyer records in its own
 * SharedPreferences. loggedIn starts the game and taps quick start; report builds the gameReport
 * JSON; gameMessage reads the engine's outgoing messages by position; assertTracked polls
 * AppsFlyer's event counter. serverRole reads StandInServer's private users map by reflection, so
 * it depends on that class's field names.
 */
package com.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.peltenor.team7.AppTestSupport;
import com.peltenor.team7.MainActivity;
import com.quicksdk.activity.AccountListActivity;
import com.quicksdk.activity.MainLoginActivity;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.HashUtil;
import com.quicksdk.utils.JsonUtil;
import com.quicksdk.utils.ResourcesUtil;
import com.quicksdk.utils.SharePpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * The Robolectric application, used as the context for preferences and resource lookups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
        app = RuntimeEnvironment.getApplication();
    }

    /** Job 4: init applies the server's Facebook app id, loads the saved accounts and opens login on the stored one. */
    @Test
    public void initLoadsSavedAccountAndOpensAccountScreen() {
        // Clearing the id first means the assertion after start can only pass if init set the id
        // from the server's answer.
        FacebookSdk.setApplicationId(null);
        // A saved list with one account, plus a current uid matching that account's userId, so
        // init picks it and opens the account screen instead of login.
        SharePpreferencesUtil.putString(app, "sdkUserList",
                "[{\"userId\":\"900001\",\"loginName\":\"guest900001\",\"token\":\"t1\",\"showName\":\"guest900001\"}]");
        SharePpreferencesUtil.putString(app, "sdkCurUser", "900001");
        MainActivity main = AppTestSupport.startEgretGame();
        assertEquals("100000000000001", FacebookSdk.getApplicationId());
        AccountListActivity account = AppTestSupport.follow(main, AccountListActivity.class);
        // The account screen shows showName; here it equals loginName, so either would pass.
        assertEquals("guest900001", ((TextView) account.findViewById(R.id.curaccountname)).getText().toString());
    }

    /** Job 4 rules: empty app id and key fail init; init without a callback still completes; a second init answers initOk at once. */
    @Test
    public void initIdCheckAndRepeatedInit() {
        List<String> results = new ArrayList<>();
        QuickCallback.InitCallback callback = new QuickCallback.InitCallback() {
            public void initOk(String msg) {
                results.add("ok");
            }

            public void initFail(String msg) {
                results.add("fail");
            }
        };
        // The empty-id failure is reported synchronously: "fail" is already in the list with no
        // wait.
        QuickSdk.getInstance().init(app, "", "", callback);
        assertEquals(List.of("fail"), results);
        // A null callback must not stop init; completion is seen only through SdkHelp.isInit
        // turning true.
        QuickSdk.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(),
                StandInServer.APP_ID, StandInServer.APP_KEY, null);
        assertTrue(AppTestSupport.waitFor(SdkHelp.getInstance()::isInit));
        MainActivity main = AppTestSupport.startEgretGame();
        // Init is already done, so even empty id and key now answer initOk at once; the repeat
        // check comes before the id check.
        QuickSdk.getInstance().init(main, "", "", callback);
        assertEquals(List.of("fail", "ok"), results);
    }

    /** Job 5: gameDoLogin gets loginCallback for the account; another account's login gives switchCallback. */
    @Test
    public void loginAndSwitchReachTheGame() {
        loggedIn();
        QuickUser user = UserDataHelp.getInstance().getCurUser();
        AppTestSupport.engine().callNative("gameDoLogin", "{}");
        // Map equality checks the exact key set; no conversion data exists, so all three
        // attribution values are "None".
        assertEquals(Map.of("userid", user.getUserId(), "username", user.getLoginName(), "token", user.getToken(),
                "tokenExpire", user.getTokenExpire(), "afStatus", "None", "mediaSource", "None", "campaignId", "None",
                "supportShare", "1", "jumpsupport", "1"), gameMessage(0, "loginCallback"));
        // Built directly rather than followed, since login above left the account list as the
        // place to log out from.
        AccountListActivity account = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        account.findViewById(R.id.logoutbutton).performClick();
        // A user was already logged in, so logging in a new guest sends switchCallback as message
        // 1 instead of a second loginCallback.
        quickStart(AppTestSupport.follow(account, MainLoginActivity.class));
        Object newId = gameMessage(1, "switchCallback").get("userid");
        assertNotEquals(user.getUserId(), newId);
        assertEquals(UserDataHelp.getInstance().getCurUid(), newId);
    }

    /** Job 6: the game's role report reaches /user/extdata and a level-up (type 3) is tracked. */
    @Test
    public void roleReportIsSentAndLevelUpTracked() {
        loggedIn();
        String uid = UserDataHelp.getInstance().getCurUid();
        // The last argument is a raw JSON fragment; ",\"type\":3" adds a type key, while an empty
        // string sends none.
        report("r1", "7", ",\"type\":3");
        // The server stores the role asynchronously, so the test polls until it appears.
        assertTrue(AppTestSupport.waitFor(() -> serverRole(uid) != null));
        // The server stores roleLv as level and roleVipLv as vipLevel.
        assertEquals(Map.of("roleId", "r1", "roleName", "Ann", "zoneId", "z1", "zoneName", "North", "level", "7",
                "vipLevel", "2"), serverRole(uid));
        // Count 1 means the level-up is the first tracked event, with af_level taken from roleLv
        // "7".
        assertTracked(1, "af_level_achieved", "{\"af_level\":\"7\"}");
    }

    /** Jobs 6, 7 rules: no type is reported but not tracked, type 1 signup, 2 login; an empty eventValue gives an empty map. */
    @Test
    public void reportTypesAndEmptyEventValue() {
        loggedIn();
        String uid = UserDataHelp.getInstance().getCurUid();
        report("r0", "4", "");
        // A report with no type still reaches the server, but, as the counts below show, is not
        // tracked.
        assertTrue(AppTestSupport.waitFor(() -> serverRole(uid) != null && "r0".equals(serverRole(uid).get("roleId"))));
        report("r0", "4", ",\"type\":1");
        // Type 1 gives the first event, a registration, with an empty value map.
        assertTracked(1, "af_complete_registration", "{}");
        report("r0", "5", ",\"type\":2");
        // Type 2 is tracked as af_login and carries the level, here "5".
        assertTracked(2, "af_login", "{\"af_level\":\"5\"}");
        // An empty eventValue string becomes an empty map instead of a parse error.
        AppTestSupport.engine().callNative("gameDoTract", "{\"eventName\":\"open_shop\",\"eventValue\":\"\"}");
        assertTracked(3, "open_shop", "{}");
    }

    /** Job 7: purchase, a custom event with its value map, achievement and guide finish reach AppsFlyer. */
    @Test
    public void trackingReachesAppsFlyer() {
        MainActivity main = AppTestSupport.startEgretGame();
        // The amount string "0.99" is passed through as af_revenue, with currency and goodsId
        // mapped to af_currency and af_content_id.
        AppTestSupport.engine().callNative("gameDoPaySuccess", "{\"goodsId\":\"gem_60\",\"currency\":\"USD\",\"amount\":\"0.99\"}");
        assertTracked(1, "af_purchase", "{\"af_revenue\":\"0.99\",\"af_currency\":\"USD\",\"af_content_id\":\"gem_60\"}");
        // eventValue is a JSON string inside the JSON argument; it is parsed into the event's
        // value map.
        AppTestSupport.engine().callNative("gameDoTract", "{\"eventName\":\"boss_kill\",\"eventValue\":\"{\\\"boss\\\":\\\"dragon\\\"}\"}");
        assertTracked(2, "boss_kill", "{\"boss\":\"dragon\"}");
        QuickSdk.getInstance().trackUnlockAchievement(main, "ach_1");
        assertTracked(3, "af_achievement_unlocked", "{\"af_achievement_id\":\"ach_1\"}");
        QuickSdk.getInstance().trackGuideFinishEvent(main, "guide_1");
        assertTracked(4, "af_tutorial_completion", "{\"af_tutorial_id\":\"guide_1\"}");
    }

    /** Job 25: conversion data, stored-version check against the SDK version, md5/sha1, string by name, dp to px. */
    @Test
    @Config(qualifiers = "hdpi")
    public void smallSdkCalls() {
        Map<String, Object> conversion = Map.of("af_status", "Organic");
        QuickSdk.getInstance().setConversionData(conversion);
        // assertSame shows the SDK keeps the given map object, not a copy.
        assertSame(conversion, QuickSdk.getInstance().getConversionData());
        // Before any login no sdkVersion is stored, so check is false; after login the stored
        // value equals getSdkVersion and check turns true.
        assertFalse(DataUtil.check(app));
        loggedIn();
        assertTrue(DataUtil.check(app));
        assertEquals(QuickSdk.getInstance().getSdkVersion(), SharePpreferencesUtil.getString(app, "sdkVersion", ""));
        // Expected values are the lowercase hex MD5 and SHA-1 digests of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtil.sha1("abc"));
        assertEquals(app.getString(R.string.error_tip), ResourcesUtil.getString(app, "error_tip"));
        // Under hdpi the density is 1.5, so 3 dp is 4.5 px; the expected 5 shows the half is
        // rounded up, not truncated.
        assertEquals(5, ResourcesUtil.dps(app, 3));
    }

    private static void loggedIn() {
        quickStart(AppTestSupport.follow(AppTestSupport.startEgretGame(), MainLoginActivity.class));
    }

    private static void quickStart(MainLoginActivity login) {
        login.findViewById(R.id.quickstart).performClick();
        // Waits until the login screen finishes, which is when the quick-start login has
        // completed.
        assertTrue(AppTestSupport.waitFor(login::isFinishing));
    }

    private static void report(String roleId, String level, String type) {
        // Built by string concatenation, so the values passed in must not contain quotes or
        // backslashes.
        AppTestSupport.engine().callNative("gameReport", "{\"roleId\":\"" + roleId + "\",\"roleName\":\"Ann\",\"zoneId\":\"z1\","
                + "\"zoneName\":\"North\",\"roleLv\":\"" + level + "\",\"roleVipLv\":\"2\"" + type + "}");
    }

    private static Map<?, ?> gameMessage(int index, String name) {
        List<String[]> messages = AppTestSupport.engine().getGameMessages();
        // Requiring exactly index + 1 messages makes any extra or missing message fail the test.
        assertEquals(index + 1, messages.size());
        assertEquals(name, messages.get(index)[0]);
        return JsonUtil.fromJson(messages.get(index)[1], HashMap.class);
    }

    /** Waits until AppsFlyer has recorded its count-th in-app event, then checks it as its last event. */
    private void assertTracked(int count, String name, String values) {
        SharedPreferences af = app.getSharedPreferences("appsflyer-data", 0);
        // Waits for at least count events, then the next line demands exactly count, so an extra
        // event also fails.
        assertTrue(AppTestSupport.waitFor(() -> af.getInt("appsFlyerInAppEventCount", 0) >= count));
        assertEquals(count, af.getInt("appsFlyerInAppEventCount", 0));
        assertEquals(name, af.getString("prev_event_name", null));
        // Both sides are parsed into maps, so key order in AppsFlyer's stored JSON does not
        // matter.
        assertEquals(JsonUtil.fromJson(values, HashMap.class), JsonUtil.fromJson(af.getString("prev_event_value", null), HashMap.class));
    }

    /** The role data the stand-in server stored for a user from /user/extdata (null before any). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> serverRole(String userId) {
        try {
            // Reads the private static users map and each user's role field by name; renaming
            // either breaks this helper.
            Field users = StandInServer.class.getDeclaredField("users");
            users.setAccessible(true);
            Object user = ((Map<String, ?>) users.get(null)).get(userId);
            Field role = user.getClass().getDeclaredField("role");
            role.setAccessible(true);
            return (Map<String, String>) role.get(user);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures instead of checked exceptions the tests
            // would have to declare.
            throw new AssertionError(e);
        }
    }
}
