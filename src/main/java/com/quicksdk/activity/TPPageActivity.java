/*
 * Shows a full-screen payment web page in a WebView, under a title and a close button, and reports
 * the outcome through the callback held by GoogleIabHelp. initPlatform reads the URL, an optional
 * query string and the title from the launching intent's extras, configures the WebView and
 * installs PFWebViewClient. That client shows a spinner dialog while pages load and checks each
 * finished URL for "pay/success" or "pay/fail". Those two outcomes and the close button all go
 * through onPayCallback, which forwards the result and then finishes the activity. onDestroy
 * dismisses the client's dialog.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.callback.IQuickCallback;
import com.quicksdk.help.GoogleIabHelp;
import com.quicksdk.utils.LogUtil;
import com.quicksdk.utils.StringUtil;

public class TPPageActivity extends Activity implements View.OnClickListener {


    /**
     * Keys of the intent extras read in initPlatform: POST_VIEW is a query string appended to the
     * LOAD_URL address, and TITLE_STR is shown as the page title.
     */
    public static final String POST_VIEW = "postView";
    public static final String LOAD_URL = "loadURL";
    public static final String TITLE_STR = "title";
    private ImageView close;
    /**
     * Kept as a field so onDestroy can reach the progress dialog owned by the client.
     */
    private PFWebViewClient myWebViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.quick_layout_page);
        initPlatform();
    }

    private void initPlatform() {
        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        WebView payview = findViewById(R.id.webview_center);
        TextView title = findViewById(R.id.title);

        // A key that is absent from the extras comes back as null.
        String postView = getIntent().getExtras().getString(POST_VIEW);
        String loadUrl = getIntent().getExtras().getString(LOAD_URL);

        String titleStr = getIntent().getExtras().getString(TITLE_STR);
        title.setText(titleStr);

        // The separator is always "?", so a load URL of "/pay" with postView "a=1&b=2" becomes
        // "/pay?a=1&b=2". An empty or null postView leaves the URL unchanged.
        if (!TextUtils.isEmpty(postView)) {
            loadUrl = loadUrl + "?" + postView;
        }

        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = payview.getSettings();
        webSettings.setAllowContentAccess(true);//是否可访问Content Provide的资源
        webSettings.setAllowFileAccess(true);//是否可访问本地文件

        webSettings.setDatabaseEnabled(true);//设置启用或禁用文档数据库API
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(false);//设置是否支持变焦
        //不加载缓存内容
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持弹出功能
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // setAcceptThirdPartyCookies exists only from Lollipop (API 21) on. Older versions only
        // have the global accept-cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(payview,true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // Maps the client's outcomes to onPayCallback states: success is 1 and fail is 0.
        myWebViewClient = new PFWebViewClient(this, new IQuickCallback() {
            @Override
            public void success(String res) {
                onPayCallback(1, res);
            }

            @Override
            public void fail(String res) {
                onPayCallback(0, res);
            }
        });
        payview.setWebViewClient(myWebViewClient);
        // With an empty URL nothing is loaded, although the client's constructor has already shown
        // the spinner.
        if (!StringUtil.isEmpty(loadUrl)) {
            payview.loadUrl(loadUrl);//加载申请支付的URL
        }
    }

    /**
     * 回调支付结果并关闭页面
     *
     * @param state -1 关闭, 0 失败, 1 成功
     * @param msg   回调信息
     */
    private void onPayCallback(int state, String msg) {
        // With no callback registered the result is dropped, but finish still runs, so the page
        // closes either way.
        if (GoogleIabHelp.getInstance().getCallback() != null) {
            if (state == -1) {
                GoogleIabHelp.getInstance().getCallback().payClose(msg);
            } else if (state == 0) {
                GoogleIabHelp.getInstance().getCallback().payFail(msg);
            } else if (state == 1) {
                GoogleIabHelp.getInstance().getCallback().payOk(msg);
            }

        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The close image is the only view that registers this listener, and it reports state -1
        // with an empty message.
        if (v.getId() == close.getId()) {
            onPayCallback(-1, "");
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is attached to this activity's window. Dismissing it before super.onDestroy
        // keeps it from outliving the window it belongs to.
        myWebViewClient.pdialog.dismiss();
        super.onDestroy();
    }

    /**
     * 系统WebView 可控返回结果的实现
     */
    private class PFWebViewClient extends WebViewClient {
        /**
         * Created and shown in the constructor through ProgressDialog.show, so the spinner is up
         * as soon as the client exists, before any page starts. setCancelable(false) means the
         * back key cannot dismiss it.
         */
        private final ProgressDialog pdialog;
        private IQuickCallback payCallBack;
        private Context context;

        public PFWebViewClient(Context context, IQuickCallback callback) {
            this.payCallBack = callback;
            this.context = context;
            pdialog = ProgressDialog
                    .show(context, "", context.getString(R.string.txt_loading_tip),
                            true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new navigation shows the spinner again, because finished pages and errors hide
            // it.
            if (!pdialog.isShowing()) {
                pdialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.logInfo("onPageFinished===" + url);
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // The match is a substring test on the whole URL, and success is checked first. Either
            // result runs onPayCallback, which finishes the activity.
            if (url.contains("pay/success")) {
                payCallBack.success("");
            } else if (url.contains("pay/fail")) {
                payCallBack.fail("");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView. Returning true tells the WebView the
            // navigation has been handled, so no outside app is asked to open it.
            view.loadUrl(url);
            LogUtil.logInfo("shouldOverrideUrlLoading===" + url);
            return true;
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Hides the spinner on a load error. This overload is called only from API 23 on, and
            // it can also fire for subresources, not just the main page.
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
            LogUtil.logInfo("onReceivedError:" + error.toString());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            LogUtil.logError("onReceivedSslError:" + error.toString());
            // Any certificate error cancels the load instead of continuing.
            handler.cancel();
        }
    }
}
