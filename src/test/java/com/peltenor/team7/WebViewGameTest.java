package com.peltenor.team7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.quicksdk.activity.ChongZhiActivity;
import com.quicksdk.activity.MainLoginActivity;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewGameTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
        System.setProperty("standin.engine", "quick");
    }

    @After
    public void tearDown() {
        System.setProperty("standin.engine", "egret");
    }

    /** Job 3: splash, keyboard assist, gameapi in the WebView, JsToClient callLogin answered with clientToJs, callPay. */
    @Test
    public void webViewGameLoadsAndGetsLoginThroughBridge() throws Exception {
        QuickSdkActivity quick = startQuickGame();
        View splash = quick.findViewById(R.id.launchImg);
        View tip = quick.findViewById(R.id.loadingTip);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, tip.getVisibility());
        View content = ((ViewGroup) quick.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        assertTrue(frame.height() > 0);
        assertEquals(frame.height(), content.getLayoutParams().height);
        WebView web = quick.findViewById(R.id.webview);
        assertEquals(StandInServer.GAME_API, shadowOf(web).getLastLoadedUrl());
        assertSame(quick, shadowOf(web).getJavascriptInterface("JsToClient"));

        MainLoginActivity login = AppTestSupport.follow(quick, MainLoginActivity.class);
        login.findViewById(com.quicksdk.R.id.quickstart).performClick();
        assertTrue(AppTestSupport.waitFor(() -> UserDataHelp.getInstance().getCurUser() != null));
        QuickUser user = UserDataHelp.getInstance().getCurUser();

        ((QuickSdkActivity) shadowOf(web).getJavascriptInterface("JsToClient")).callLogin("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, tip.getVisibility());
        JSONObject sent = sentToGame(web);
        assertEquals(GameEnum.ACTION_LOGIN_SUCCESS, sent.getInt("action"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals(user.getUserId(), data.getString("userid"));
        assertEquals(user.getLoginName(), data.getString("username"));
        assertEquals(user.getToken(), data.getString("token"));

        quick.callPay("{\"goodsId\":\"gem_60\",\"amount\":0.99}");
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(quick).peekNextStartedActivity() != null));
        AppTestSupport.follow(quick, ChongZhiActivity.class);
    }

    /** Job 3: JS alert and confirm open dialogs that back does not close, and the user's answer reaches the JsResult. */
    @Test
    public void jsAlertAndConfirmShowDialogsAndAnswer() {
        QuickSdkActivity quick = startQuickGame();
        WebView web = quick.findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(web, StandInServer.GAME_API, "Out of energy", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Out of energy", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getResult());

        JsResult ok = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(web, StandInServer.GAME_API, "Leave the guild?", ok));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave the guild?", shadowOf(dialog).getMessage().toString());
        assertFalse(ok.getResult());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok.getResult());
        assertFalse(((ShadowJsResult) Shadow.extract(ok)).wasCancelled());

        JsResult no = new JsResult(r -> { });
        chrome.onJsConfirm(web, StandInServer.GAME_API, "Sell the sword?", no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowJsResult) Shadow.extract(no)).wasCancelled());
        assertFalse(no.getResult());
    }

    /** Rule toJsString: quotes, backslash, slash, newline and control chars reach the game as a valid JS string. */
    @Test
    public void messageToGameIsEscapedJsString() throws Exception {
        QuickSdkActivity quick = startQuickGame();
        String data = "say \"hi\" \\ </b>\n\r\t\b\f\u0001'end";
        quick.nativeToGame(GameEnum.ACTION_PAY_FAIL, data);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject sent = sentToGame(quick.findViewById(R.id.webview));
        assertEquals(GameEnum.ACTION_PAY_FAIL, sent.getInt("action"));
        assertEquals(data, sent.getString("data"));
    }

    private static QuickSdkActivity startQuickGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        QuickSdkActivity quick = AppTestSupport.follow(main, QuickSdkActivity.class);
        assertTrue(AppTestSupport.waitFor(
                () -> SdkHelp.getInstance().isInit() && shadowOf(quick).peekNextStartedActivity() != null));
        return quick;
    }

    /** The JSON in the last clientToJs("...") call, read as a JS string literal (JSON string escapes only). */
    private static JSONObject sentToGame(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("clientToJs(\"") && js.endsWith("\")"));
        String body = js.substring("clientToJs(\"".length(), js.length() - 2);
        assertFalse(body, body.chars().anyMatch(c -> c < 0x20));
        return new JSONObject(new Gson().fromJson("\"" + body + "\"", String.class));
    }
}
