/*
 * Builds and manages a floating menu ball for an Activity, with an account item always first and
 * optional support and community items. The constructor builds the item list from the SDK init
 * parameters. onResume creates the menu once and shows it again on later calls, onPause hides it,
 * and onDestroy tears it down and drops the Activity. About one second after each onResume, the
 * account item's dot count is set from the current user's bind status. Click handling depends on
 * the item's position in the list, so the order in which items are added decides what each
 * position does.
 */
package com.quicksdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quicksdk.R;
import com.quicksdk.activity.AccountListActivity;
import com.quicksdk.bean.InitInfo;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.StringUtil;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

/**
 * 用户中心悬浮球工具类
 * User center floating ball tool category
 */
public class UserCenterBall {

    private FloatLogoMenu floatLogoMenu;
    /**
     * Menu entries in display order; index 0 is always the account item.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<>();
    private Activity activity;

    public UserCenterBall(Activity activity) {
        this.activity = activity;
        //提供悬浮菜单标题
        //Provide floating menu title
        ArrayList<String> menuTitles = new ArrayList<>();
        //跳转账户中心
        //Jump to account center
        menuTitles.add(activity.getString(R.string.txt_floatball_account));

        //提供悬浮菜单图标
        //Provide floating menu icon
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.quick_icon_account);

        // Support is added only when a support mail is set. Community is added only when a website
        // is set and store status is not 2. So the list has one to three items.
        InitInfo initParams = SdkHelp.getInstance().getInfo().getInitParams();
        if (!StringUtil.isEmpty(initParams.getSupportMail())) {
            //跳转客服
            //Transfer to customer service
            menuTitles.add(activity.getString(R.string.txt_floatball_support));
            icons.add(R.drawable.quick_icon_support);
        }

        if (!StringUtil.isEmpty(initParams.getWebsite()) && initParams.getStoreStatus() != 2) {
            //跳转加入社区
            //Jump to join the community
            menuTitles.add(activity.getString(R.string.txt_floatball_discord));
            icons.add(R.drawable.quick_icon_discord);
        }

        //初始化菜单数据
        //Initialize menu data
        for (int i = 0; i < menuTitles.size(); i++) {
            // Titles and icons are added in pairs, so index i of each list describes the same
            // item. Both colours passed are the same semi-transparent black.
            floatItems.add(new FloatItem(menuTitles.get(i), 0x99000000, 0x99000000,
                    BitmapFactory.decodeResource(SdkHelp.getInstance().appContext.getResources(),
                            icons.get(i))));
        }
    }

    public void onResume() {
        // A null menu means this is the first onResume, or the first since onDestroy.
        if (floatLogoMenu == null) {
            //初始化图标
            //Initialize icon
            //悬浮球
            //Floating ball
            Bitmap logoBitmap = BitmapFactory.decodeResource(SdkHelp.getInstance().appContext.getResources(),
                    R.drawable.quick_icon_circle_logo);
            // Default location 0, with the item list built in the constructor and red-point
            // numbers not drawn.
            floatLogoMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(logoBitmap)
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xffE4E3E1)
                    .setBgDrawable(SdkHelp.getInstance().appContext.getResources()
                            .getDrawable(R.drawable.quick_ui_menu_bg))
                    .setFloatItems(floatItems)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int pos, String name) {
                            // Positions follow the list order built in the constructor. With a
                            // website but no support mail, the community item sits at position 1,
                            // and position 2 does not exist.
                            if (pos == 0) {
                                //账户
                                //Account
                                Intent intent = new Intent(SdkHelp.getInstance().appContext, AccountListActivity.class);
                                SdkHelp.getInstance().appContext.startActivity(intent);
                                SdkHelp.getInstance().appContext.overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
                            } else if (pos == 1) {
                                //客服
                                //Customer Service
                                if (!StringUtil.isEmpty(SdkHelp.getInstance().getInfo().getInitParams().getSupportMail())) {
                                    // Position 1 is the support item whenever a support mail is
                                    // set.
                                    DataUtil.sendEmail(activity);
                                } else if (!TextUtils.isEmpty(SdkHelp.getInstance().getInfo().getInitParams().getWebsite())) {
                                    // Reached when position 1 is the community item because no
                                    // support mail was set.
                                    DataUtil.openUrl(SdkHelp.getInstance().appContext, SdkHelp.getInstance().getInfo().getInitParams().getWebsite());
                                }

                            } else if (pos == 2) {
                                //discord
                                DataUtil.openUrl(SdkHelp.getInstance().appContext, SdkHelp.getInstance().getInfo().getInitParams().getWebsite());
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        } else {
            floatLogoMenu.show();
        }
        //延时刷新账户菜单的红点
        //Refresh the red dot of the account menu after a delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread one second after each onResume, whether the menu was
                // just created or only shown again.
                refreshDot();
            }
        }, 1000);
    }

    /**
     * Hides the menu but keeps it, so the next onResume can show it again.
     */
    public void onPause() {
        //窗体暂停时, 隐藏悬浮球
        //When the window is paused, the floating ball is hidden
        if (floatLogoMenu != null) {
            floatLogoMenu.hide();
        }
    }

    /**
     * After this, onResume builds a new menu, but activity is null by then.
     */
    public void onDestroy() {
        //销毁悬浮球, 释放内存
        //Destroy the floating ball and free up memory
        if (floatLogoMenu != null) {
            floatLogoMenu.destoryFloat();
        }
        floatLogoMenu = null;
        activity = null;
    }

    /**
     * Writes only to the item object's dotNum; the menu is not told to redraw here.
     */
    private void refreshDot() {
        FloatItem item = floatItems.get(0);
        if (item == null) {
            return;
        }
        // When no current user exists, dotNum keeps its previous value.
        QuickUser user = UserDataHelp.getInstance().getCurUser();
        if (user != null) {
            // Bind status 0 sets the dot count to "1"; any other status sets it to "0".
            if (user.getBindStatus() == 0) {
                item.dotNum = String.valueOf(1);
            } else {
                item.dotNum = String.valueOf(0);
            }
        }
    }
}
