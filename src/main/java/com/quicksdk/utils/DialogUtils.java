/*
 * Holds UI helpers backed by static state: one toast and one progress bar at a time, each
 * replacing the previous, plus a screen-size lookup and a centered popup showing HTML text with
 * the company name filled in.
 */
package com.quicksdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.R;
import com.quicksdk.help.SdkHelp;

public class DialogUtils {
    /**
     * The last toast shown, kept so the next call can cancel it instead of letting messages queue
     * up.
     */
    private static Toast mToast;
    private static ProgressBar progressBar;

    public static void showToast(Context context, String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }


    public static void showProgressBar(Context context) {
        hideProgressBar();
        progressBar = new ProgressBar(context);
        progressBar.setProgressDrawable(context.getDrawable(R.drawable.quick_ui_progressbar_bg));
        progressBar.setClickable(false);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        ((Activity) context).addContentView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void hideProgressBar() {
        if (progressBar != null) {
            // The bar is hidden and the reference dropped; the view itself stays in the Activity's
            // content, just gone from layout.
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    public static int[] getDeviceWH(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Result is {width, height} in pixels of the default display, for example {1080, 1920}.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }


    public static PopupWindow createPopWindow(Activity activity, String title, String buttonText, String content) {
        View popView = activity.getLayoutInflater().inflate(R.layout.quick_layout_privacypolicy, null);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = popView.findViewById(R.id.title);
        tvTitle.setText(title);

        TextView tvcontext = popView.findViewById(R.id.tvcontext);
        // Every "###COMPANY-NAME###" in content becomes the configured company name before the
        // text is rendered as HTML.
        tvcontext.setText(Html.fromHtml(content.replaceAll("###COMPANY-NAME###", SdkHelp.getInstance().getInfo().getConfig().getCompanyName())));

        Button btnConfirm = popView.findViewById(R.id.btnConfirm);
        btnConfirm.setText(buttonText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // The popup shows at once, centered, and is returned so the caller can dismiss it; the
        // confirm button also dismisses it.
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);

        return popupWindow;
    }
}
