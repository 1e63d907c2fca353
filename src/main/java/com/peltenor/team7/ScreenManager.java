package com.peltenor.team7;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keyboard assist for a full-screen window. Such a window is not resized for the soft keyboard, so
 * on each layout of the content view its height is fitted to the visible frame, keeping inputs
 * above the keyboard.
 */
public class ScreenManager {

    private final View contentView;

    private int fittedHeight;

    /**
     * Call right after setContentView.
     */
    public static void assistActivity(Activity activity) {
        new ScreenManager(activity);
    }

    private ScreenManager(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fitToVisibleFrame();
            }
        });
    }

    /**
     * The visible frame shrinks while the keyboard is up and grows back when it closes.
     */
    private void fitToVisibleFrame() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        if (visibleHeight != fittedHeight) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = visibleHeight;
            contentView.requestLayout();
            fittedHeight = visibleHeight;
        }
    }
}
