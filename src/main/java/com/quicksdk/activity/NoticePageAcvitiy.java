/*
 * Full-screen web page with a title and a close button, driven by three intent extras: the title,
 * the URL and an optional post body. When a body is given the page is posted to the URL; otherwise
 * it is loaded with GET, but only if a URL is given. A spinner dialog owned by the private
 * WebViewClient appears as soon as that client is built. It is hidden when a page finishes or an
 * error is reported, shown again when another page starts, and dismissed when the activity is
 * destroyed.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.utils.StringUtil;

public class NoticePageAcvitiy extends Activity implements View.OnClickListener {

    /**
     * These are the intent extra keys read in initPlatform. Callers put the post body, the URL and
     * the title under these names.
     */
    public static final String POST_VIEW = "postView";
    public static final String LOAD_URL = "loadURL";
    public static final String TITLE_STR = "title";
    private ImageView close;
    private PFWebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_page);
        initPlatform();
    }

    private void initPlatform() {
        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        WebView webView = findViewById(R.id.webview_center);
        TextView title = findViewById(R.id.title);

        WebSettings webSetting = webView.getSettings();
        // Pages are always fetched from the network rather than the cache, and JavaScript and DOM
        // storage are turned on for the page's scripts.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport with overview mode lets the page use its own viewport width and open
        // zoomed out to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is attached before any load so that the first page's start and finish events
        // reach it. Building it already shows the loading dialog.
        webViewClient = new PFWebViewClient(NoticePageAcvitiy.this);
        webView.setWebViewClient(webViewClient);

        // getExtras() must not be null, so this screen has to be started with extras. A missing
        // key gives null, which is then tested with StringUtil.isEmpty.
        String post = getIntent().getExtras().getString(POST_VIEW);
        String loadURL = getIntent().getExtras().getString(LOAD_URL);
        String str = getIntent().getExtras().getString(TITLE_STR);
        title.setText(str);

        // Without a post body, a GET is issued only when loadURL is non-empty; with nothing to
        // load, the loading dialog is dismissed at once.
        if (StringUtil.isEmpty(post)) {
            if (!StringUtil.isEmpty(loadURL)) {
                webView.loadUrl(loadURL);

            } else {
                webViewClient.pdialog.dismiss();
            }
        } else {
            // the post body is sent Base64-encoded
            byte[] encode = Base64.encode(post.getBytes(), Base64.DEFAULT);
            // postUrl sends the encoded bytes as the request body to loadURL.
            webView.postUrl(loadURL, encode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            NoticePageAcvitiy.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window, so it is dismissed before the activity
        // goes away.
        webViewClient.pdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Owns the loading dialog and keeps it in step with the page loads of the WebView.
     */
    private class PFWebViewClient extends WebViewClient {

        private final ProgressDialog pdialog;

        PFWebViewClient(Context context) {
            // ProgressDialog.show creates the dialog and displays it at once, with an empty title
            // and indeterminate progress.
            pdialog = ProgressDialog.show(context, "", context.getString(R.string.txt_loading_tip), true);
            // The dialog cannot be cancelled, so only a finished page, a reported error, nothing
            // to load or the screen's end removes it.
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Links and redirects inside the page start new loads. The check avoids showing the
            // dialog again while it is already visible.
            if (!pdialog.isShowing()) {
                pdialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled rather than continued.
            handler.cancel();
        }
    }
}
