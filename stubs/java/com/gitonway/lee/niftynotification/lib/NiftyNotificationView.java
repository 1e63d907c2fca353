// Stand-in for NiftyNotification's NiftyNotificationView (not served): show() inflates the given
// layout, puts the text in its first TextView, styles it from the Configuration, slides it in at
// the top of the activity's content (android.R.id.content) and removes it after the display
// duration.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NiftyNotificationView {

    private final Activity activity;
    private final String text;
    private final Effects effect;
    private final int layoutId;
    private final Configuration configuration;

    private NiftyNotificationView(Context context, String text, Effects effect, int layoutId,
                                  Configuration configuration) {
        this.activity = (Activity) context;
        this.text = text;
        this.effect = effect;
        this.layoutId = layoutId;
        this.configuration = configuration;
    }

    public static NiftyNotificationView build(Context context, String text, Effects effect, int layoutId,
                                              Configuration configuration) {
        return new NiftyNotificationView(context, text, effect, layoutId, configuration);
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnUiThread();
            }
        });
    }

    private void showOnUiThread() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // This stub treats layoutId as a layout to inflate and adds it to the activity's content
        // view, while the real library takes the id of a container view in the activity and places
        // its banner inside that container.
        final View banner = LayoutInflater.from(activity).inflate(layoutId, content, false);
        float density = activity.getResources().getDisplayMetrics().density;

        if (configuration.backgroundColor != null) {
            banner.setBackgroundColor(Color.parseColor(configuration.backgroundColor));
        }
        TextView textView = find(banner, TextView.class);
        if (textView != null) {
            textView.setText(text);
            if (configuration.textColor != null) {
                textView.setTextColor(Color.parseColor(configuration.textColor));
            }
            int pad = (int) (configuration.textPadding * density + 0.5f);
            textView.setPadding(pad, pad, pad, pad);
            if (configuration.textLines > 0) {
                textView.setMaxLines(configuration.textLines);
            }
            textView.setGravity(configuration.textGravity);
        }
        ImageView icon = find(banner, ImageView.class);
        if (icon != null && configuration.iconBackgroundColor != null) {
            icon.setBackgroundColor(Color.parseColor(configuration.iconBackgroundColor));
        }

        int height = configuration.viewHeight > 0
                ? (int) (configuration.viewHeight * density + 0.5f) : FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.TOP;
        content.addView(banner, lp);

        if (effect == Effects.slideIn) {
            TranslateAnimation slideIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            slideIn.setDuration(configuration.animDuration);
            banner.startAnimation(slideIn);
        }

        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(banner);
            }
        }, configuration.displayDuration);
    }

    /** The first view of the given type in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
