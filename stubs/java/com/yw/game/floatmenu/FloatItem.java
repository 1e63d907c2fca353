// Stand-in for the FloatMenu library's FloatItem (not served): one entry of the floating menu;
// the menu draws a red dot beside it while dotNum is above 0.
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {

    final String title;
    final int titleColor;
    final int bgColor;
    final Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }

    boolean hasDot() {
        try {
            return dotNum != null && Integer.parseInt(dotNum) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
