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

    private final View childOfContent;

    private int usableHeightPrevious;

    /**
     * Call right after setContentView.
     */
    public static void assistActivity(Activity activity) {
        new ScreenManager(activity);
    }

    private ScreenManager(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    /**
     * The visible frame shrinks while the keyboard is up and grows back when it closes.
     */
    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.height();
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            params.height = usableHeightNow;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
