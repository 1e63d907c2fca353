// Stand-in for the FloatMenu library's FloatLogoMenu (not served): a logo laid over the
// activity's content (android.R.id.content) at the left (location 0) or right edge; a tap on it
// opens or closes a FloatMenuView of the items.
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatLogoMenu {

    private final LinearLayout root;
    private final FloatMenuView menuView;

    private FloatLogoMenu(final Builder builder, final FloatMenuView.OnMenuClickListener listener) {
        Activity activity = builder.activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);

        ImageView logo = new ImageView(activity);
        logo.setImageBitmap(builder.logo);
        float density = activity.getResources().getDisplayMetrics().density;

        Drawable menuBg = builder.bgDrawable;
        if (menuBg == null && builder.drawCicleMenuBg) {
            GradientDrawable round = new GradientDrawable();
            round.setColor(builder.backMenuColor);
            round.setCornerRadius(24 * density);
            menuBg = round;
        } else if (menuBg == null) {
            menuBg = new ColorDrawable(builder.backMenuColor);
        }
        menuView = new FloatMenuView(activity, menuBg);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.close(listener);
                } else {
                    menuView.open(builder.floatItems, builder.drawRedPointNum, listener);
                }
            }
        });

        int size = (int) (48 * density + 0.5f);
        boolean left = builder.defaultLocation == 0;
        if (left) {
            root.addView(logo, new LinearLayout.LayoutParams(size, size));
            root.addView(menuView);
        } else {
            root.addView(menuView);
            root.addView(logo, new LinearLayout.LayoutParams(size, size));
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = (left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root, lp);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void destoryFloat() {
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCicleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        private List<FloatItem> floatItems = new ArrayList<>();
        private int defaultLocation;
        private boolean drawRedPointNum;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            this.drawCicleMenuBg = drawCicleMenuBg;
            return this;
        }

        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        public Builder defaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        /** Builds the menu, lays it over the activity's content and shows it. */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            return new FloatLogoMenu(this, listener);
        }
    }
}
