/*
 * Runs the game as a web page inside a WebView and bridges it to native SDK calls. In onCreate,
 * initGameEngine builds the splash layout and the WebView before callSdkInit is called. It also
 * gives the page native alert and confirm dialogs, exposes this activity to script as JsToClient,
 * and loads the game URL. Page script calls the @JavascriptInterface methods, which pass the
 * page's string straight to the inherited callSdk* methods. Results come back through
 * callGameCommand and nativeToGame, which wrap an action and data in JSON, escape it, and call the
 * page's clientToJs on the UI thread.
 */
package com.peltenor.team7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class QuickSdkActivity extends BaseActivity {

    /**
     * Created in initGameEngine and used by nativeToGame to run script. doExit destroys it and
     * sets it to null.
     */
    private WebView gameWorld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGameEngine();
        callSdkInit();
    }

    protected void initGameEngine() {

        // The flag is added to the window before setContentView, so the WebView content is drawn
        // with hardware acceleration.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.layout_spalsh);
        ScreenManager.assistActivity(this);
        launchScreenImageView = findViewById(R.id.launchImg);
        loadingTxt = findViewById(R.id.loadingTip);

        gameWorld=findViewById(R.id.webview);
        // Only logs when a page finishes; navigation keeps the default WebViewClient behaviour.
        gameWorld.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logDebug("onPageFinished:"+url);
            }
        });

        // Returning true tells the WebView that the dialog is handled here, so the page's alert()
        // waits until result.confirm() runs from the OK button. Cancelable is off and outside
        // touches are ignored, which leaves the buttons to answer the JsResult.
        gameWorld.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                logDebug("onJSAlert:" + message);
                AlertDialog dialog = new AlertDialog.Builder(QuickSdkActivity.this)
                        .setTitle(R.string.alert_title)
                        .setMessage(message)
                        .setPositiveButton(
                                android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }

            // Maps the buttons to the page's confirm() return value: OK calls result.confirm(),
            // which gives true, and Cancel calls result.cancel(), which gives false.
            public boolean onJsConfirm(WebView view, String url,
                                       final String message, final JsResult result ) {
                AlertDialog dialog = new AlertDialog.Builder(QuickSdkActivity.this)
                        .setTitle(R.string.alert_title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            };
        });
        WebSettings webSettings = gameWorld.getSettings();
        // Script must be enabled for the bridge to work; the page then sees window.JsToClient, and
        // only methods marked @JavascriptInterface are callable on it.
        webSettings.setJavaScriptEnabled(true);
        gameWorld.addJavascriptInterface(this, "JsToClient");
        webSettings.setAllowContentAccess(true);
        // Database and DOM storage let the page keep web storage between loads.
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport with overview mode fits the page to the screen width, and zoom is off so
        // the game view stays fixed.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The game URL comes from the application object; loading is asynchronous and reported in
        // onPageFinished.
        gameWorld.loadUrl(((MyApplication)getApplication()).getGameApi());
    }

    /**
     * Results from the base class are forwarded to the page as a string in the data field.
     */
    @Override
    protected void callGameCommand(final int action, final String data) {
        nativeToGame(action,data);
    }

    @Override
    protected void callGameCommand(final int action, final HashMap data) {
        nativeToGame(action,data);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callLogin(String data) {
        logDebug("JsToClient.callLogin:" + data);
        // Bridge calls arrive on a WebView background thread, so hideStartGame posts to the UI
        // thread. gameLoaded is set after the check, so the splash is hidden only on the first
        // login call.
        if(!gameLoaded){
            hideStartGame();
        }
        gameLoaded=true;
        callSdkLogin(data);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callPay(String data) {
        logDebug("JsToClient.callPay:" + data);
        // The JSON string from the page is passed unchanged; parsing is left to the callSdk*
        // method.
        callSdkPay(data);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callExdata(String data) {
        logDebug("JsToClient.callExdata:" + data);
        callSdkReport(data);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callPaySuccess(String data) {
        logDebug("JsToClient.callPaySuccess:" + data);
        callSdkPaySuccess(data);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callTrack(String data) {
        logDebug("JsToClient.callTrack:" + data);
        callSdkEvents(data);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callShowRating(String data) {
        logDebug("JsToClient.callShowRating:" + data);
    }

    /**
     * game callback
     */

    public void nativeToGame(int action){
        // Sends the action with the data field set to an empty string.
        nativeToGame(action,"");
    }

    public void nativeToGame(int action,String data){
        // For example, action 2 with data "ok" becomes the JSON {"action":2,"data":"ok"} (key
        // order set by the map and JsonUtil). It is then escaped so it can sit inside a
        // double-quoted script literal.
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("data", data);
        nativeToGame(toJsString(JsonUtil.toJson(map)));
    }

    public void nativeToGame(int action,HashMap data){
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("data", data);
        nativeToGame(toJsString(JsonUtil.toJson(map)));
    }

    private void nativeToGame(final String jsonStr){
        // WebView must be touched on the UI thread, and callers may be on the bridge thread or in
        // SDK callbacks.
        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // The JSON goes between double quotes, so clientToJs receives one string argument.
                // Without toJsString, the quotes inside the JSON would end the literal early.
                String js = "clientToJs(\"" + jsonStr + "\")";
                logDebug(js);
                // evaluateJavascript exists from KitKat; its return value is ignored. Older
                // releases run the same script through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    gameWorld.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    gameWorld.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Escapes a string for a double-quoted JavaScript literal. For example, a"b plus a newline
     * becomes a\"b\n. A null input returns the text null, which nativeToGame then quotes, so the
     * page receives the string "null".
     */
    private static String toJsString(final String value){
        if (value == null) {
            return "null";
        }

        // 1024 is only an initial capacity; the builder grows for longer input.
        final StringBuilder sb = new StringBuilder(1024);

        final int max = value.length();

        for (int i = 0; i < max; i++) {
            final char symbol = value.charAt(i);

            switch (symbol) {
                case '\"':
                case '\\':
                // Escaping '/' as \/ gives the same character inside a JS string literal.
                case '/':
                    sb.append('\\');
                    sb.append(symbol);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (symbol <= '\u001f') {
                        sb.append(String.format("\\u%04x", (int) symbol));
                    } else {
                        sb.append(symbol);
                    }
            }

        }
        return sb.toString();
    }


    @Override
    protected void doExit() {
        // The null check lets doExit run twice without a second destroy, and the field is cleared
        // after the WebView is released. The base exit runs afterwards.
        if(gameWorld!=null){
            gameWorld.destroy();
            gameWorld =null;
        }
        super.doExit();
    }

    @Override
    protected void showStartGame(){
        // Views are changed directly, so this must be called on the UI thread, unlike
        // hideStartGame, which posts itself.
        launchScreenImageView.setVisibility(View.VISIBLE);
        loadingTxt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideStartGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingTxt.setVisibility(View.GONE);
                launchScreenImageView.setVisibility(View.GONE);
            }
        });
    }

}
