/*
 * Shows the signed-in account screen. It reads the current user from UserDataHelp, fills the
 * header name and chooses between a bind button and a change-password button based on the user's
 * bind status. It also wires a drop-down AccountPopup for switching accounts. All clicks go
 * through one onClick that compares view ids, and each switch to another screen starts that
 * activity with a slide transition and then finishes this one. After a pick in the popup,
 * onItemClick collapses the drop-down and rebuilds the header from UserDataHelp.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.adapter.AccountListAdapter;
import com.quicksdk.api.Requests;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.help.UserHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.widget.AccountPopup;

public class AccountListActivity extends Activity implements View.OnClickListener, AccountListAdapter.IOnItemSelectListener {

    private static final String TAG = AccountListActivity.class.getSimpleName();
    private TextView title;
    private TextView bindAccountTip;
    private TextView customerService;
    private Button bindButton;
    private Button reviseButton;
    private Button enterGameButton;
    private Button logoutButton;
    private RelativeLayout curAccountNameLayout;
    private ImageView arrowDown;
    private AccountPopup accountPopWindow;
    /**
     * Tracks whether the account drop-down is expanded; the header click flips it through
     * showAccountList, and a popup pick sets it back to false.
     */
    private boolean showList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which Android rejects
        // afterwards; initPlatform then depends on the inflated layout for its findViewById calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_logined_accounts);
        initPlatform();
    }

    /**
     * 初始化界面
     */
    private void initPlatform() {
        curAccountNameLayout = findViewById(R.id.curAccountNameLayout);
        curAccountNameLayout.setOnClickListener(this);
        arrowDown = findViewById(R.id.cur_account_arrow_down);
        title = findViewById(R.id.curaccountname);
        bindAccountTip = findViewById(R.id.bindAccountTip);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        bindButton = findViewById(R.id.bindbutton);
        bindButton.setOnClickListener(this);
        reviseButton = findViewById(R.id.revisepassword);
        reviseButton.setOnClickListener(this);
        enterGameButton = findViewById(R.id.entergamebutton);
        enterGameButton.setOnClickListener(this);
        logoutButton = findViewById(R.id.logoutbutton);
        logoutButton.setOnClickListener(this);
        // The popup gets its adapter and this activity as item listener before it is shown, so
        // selections come back to onItemClick.
        AccountListAdapter accountAdapter = new AccountListAdapter(this);
        accountPopWindow = new AccountPopup(this);
        accountPopWindow.setAccountListAdapter(accountAdapter);
        accountPopWindow.setItemSelectListener(this);
        accountPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopWindow.setBackgroundDrawable(getDrawable(R.drawable.quick_ui_dialog_bg));
        // update() applies the wrap-content size and background set just above to the popup
        // window.
        accountPopWindow.update();
        // Runs last because it needs bindButton, reviseButton, bindAccountTip and title already
        // looked up.
        setCurAccountName();
    }

    private void setCurAccountName() {
        QuickUser user = UserDataHelp.getInstance().getCurUser();
        // With no current user there is nothing to show, so control goes straight to the login
        // screen and this activity finishes.
        if(user == null) {
            gotoLoginNewUserActivity();
        } else {
            int bindStatus = user.getBindStatus();
            String showName = user.getShowName();
            // Status 0 or 1 offers binding and hides password change, and any other value does the
            // reverse. Only status 2 adds the user's email on a new line under the already-bound
            // tip, so status 3 shows the tip alone.
            if (bindStatus == 0 || bindStatus == 1) {
                bindButton.setVisibility(View.VISIBLE);
                reviseButton.setVisibility(View.GONE);
                bindAccountTip.setText(getString(R.string.txt_bindtxt_tip));
            } else {
                String tip = getString(R.string.txt_already_bind_tip);
                if(bindStatus == 2) {
                    tip = tip + "\n" + user.getEmail();
                }
                bindAccountTip.setText(tip);
                bindButton.setVisibility(View.GONE);
                reviseButton.setVisibility(View.VISIBLE);
            }
            title.setText(showName);
        }
    }

    private void showAccountList(boolean show) {
        // The flag is stored first so the next header click toggles from the new state.
        this.showList = show;
        if(show) {
            arrowDown.setImageDrawable(getDrawable(R.drawable.quick_icon_up));
            curAccountNameLayout.setBackgroundResource(R.drawable.quick_ui_dialog_bg);
            // Anchors the popup under the header, shifted 2 pixels up; the hide branch below only
            // swaps the arrow and header background back.
            accountPopWindow.showAsDropDown(curAccountNameLayout, 0, -2);
        } else{
            arrowDown.setImageDrawable(getDrawable(R.drawable.quick_icon_down));
            curAccountNameLayout.setBackgroundResource(R.drawable.quick_ui_txt_a);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by comparing ids with the fields looked up in initPlatform, and the
        // chain stops at the first match.
        if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        } else if (v.getId() == bindButton.getId()) {
            startActivity(new Intent(AccountListActivity.this, BindEmailActivity.class));
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            // Finishing keeps this screen off the back stack; the back buttons of
            // BindEmailActivity and ChangePwdActivity start it again when logged in.
            this.finish();
        } else if (v.getId() == logoutButton.getId()) {
            gotoLoginNewUserActivity();
        } else if (v.getId() == enterGameButton.getId()) {
            //直接进入游戏
            new Requests.UserQuickLoginRequest(this, UserHelp.getInstance().getLoginCallBack()).execute();
            this.finish();
        } else if (v.getId() == reviseButton.getId()) {
            startActivity(new Intent(AccountListActivity.this, ChangePwdActivity.class));
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            this.finish();
        } else if (v.getId() == curAccountNameLayout.getId()) {
            showAccountList(!showList);
        }
    }

    private void gotoLoginNewUserActivity() {
        startActivity(new Intent(AccountListActivity.this, MainLoginActivity.class));
        overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses skip Activity's default handling, so the back key does not close this
        // screen and the user leaves through its own buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onItemClick(int pos) {
        // pos is not used: the drop-down is collapsed and the header and buttons are rebuilt from
        // whichever user UserDataHelp now reports as current.
        showAccountList(false);
        setCurAccountName();
    }
}
