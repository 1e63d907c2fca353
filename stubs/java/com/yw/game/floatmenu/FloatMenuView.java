// Stand-in for the FloatMenu library's FloatMenuView (not served): the vertical list of items
// that the floating logo opens, and its click listener.
package com.yw.game.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    FloatMenuView(Context context, Drawable background) {
        super(context);
        setOrientation(VERTICAL);
        setBackground(background);
        setVisibility(GONE);
    }

    /** Rebuilds the rows from the items, so dots follow their current dotNum. */
    void open(final List<FloatItem> items, boolean drawRedPointNum, final OnMenuClickListener listener) {
        removeAllViews();
        int pad = dp(6);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final FloatItem item = items.get(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            ImageView icon = new ImageView(getContext());
            icon.setImageBitmap(item.icon);
            row.addView(icon, new LayoutParams(dp(32), dp(32)));

            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setPadding(pad, 0, pad, 0);
            row.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            if (item.hasDot()) {
                TextView dot = new TextView(getContext());
                GradientDrawable red = new GradientDrawable();
                red.setShape(GradientDrawable.OVAL);
                red.setColor(Color.RED);
                dot.setBackground(red);
                dot.setTextColor(Color.WHITE);
                dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                dot.setGravity(Gravity.CENTER);
                if (drawRedPointNum) {
                    dot.setText(item.dotNum);
                }
                row.addView(dot, new LayoutParams(dp(drawRedPointNum ? 16 : 8), dp(drawRedPointNum ? 16 : 8)));
            }

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item.title);
                    }
                    close(listener);
                }
            });
            addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    void close(OnMenuClickListener listener) {
        setVisibility(GONE);
        if (listener != null) {
            listener.dismiss();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
