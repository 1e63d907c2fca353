/*
 * Changes the account password. It reads the old password and the new one typed twice, checks them
 * locally, and sends a UserModifyPasswordRequest whose outcome goes to UserHelp's shared login
 * callback. The back arrow returns to AccountListActivity or MainLoginActivity based on SdkHelp's
 * login state. The customer-service link hands off to DataUtil.sendEmail. The system back key is
 * swallowed.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.StringUtil;

public class ChangePwdActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ChangePwdActivity.class.getSimpleName();
    private TextView originalpassword;
    private TextView upnewpassword;
    private TextView confirmnewpassword;
    private TextView customerService;
    private Button resetPasswordButton;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_change_pwd);
        initPlatform();
    }

    private void initPlatform() {
        // All three fields use the default typeface with input masked by
        // PasswordTransformationMethod.
        originalpassword = findViewById(R.id.originalpassword);
        originalpassword.setTypeface(Typeface.DEFAULT);
        originalpassword.setTransformationMethod(new PasswordTransformationMethod());
        upnewpassword = findViewById(R.id.upnewpassword);
        upnewpassword.setTypeface(Typeface.DEFAULT);
        upnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmnewpassword = findViewById(R.id.confirmnewpassword);
        confirmnewpassword.setTypeface(Typeface.DEFAULT);
        confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        resetPasswordButton = findViewById(R.id.resetpasswordbutton);
        resetPasswordButton.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Validation order is old password, new password, new-password format, match, then
        // confirmation. Each failure shows one toast and returns before any request is made.
        if (v.getId() == resetPasswordButton.getId()) {
            if (StringUtil.isEmpty(originalpassword.getText().toString())) {
                //原密码为空
                DialogUtils.showToast(this, getString(R.string.txt_old_password_blank_tip));
                return;
            }
            if (StringUtil.isEmpty(upnewpassword.getText().toString())) {
                // 新密码为空
                DialogUtils.showToast(this, getString(R.string.txt_new_password_blank_tip));
                return;
            }
            // Accepts only 6 to 20 ASCII letters or digits: "abc123" passes, "abc12" is one
            // character short, and "abc_123" fails on the underscore.
            if (!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                // 请输入正确的密码格式(6到20位字母数字组合)！
                DialogUtils.showToast(this, getString(R.string.txt_enter_password_tip));
                return;
            }
            // Compares the raw strings, so "Abc123" and "abc123" count as different.
            if (!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())) {
                // 两次输入密码不一致
                DialogUtils.showToast(this, getString(R.string.txt_password_not_same_tip));
                return;
            }
            // Once this passes, the request below sends the original and new passwords in that
            // order; the activity is not finished here.
            if (StringUtil.isEmpty(confirmnewpassword.getText().toString())) {
                // 确认密码为空
                DialogUtils.showToast(this, getString(R.string.txt_confirm_password_blank_tip));
                return;
            }
            /**
             * 修改密码的接口请求
             */
            new Requests.UserModifyPasswordRequest(this, UserHelp.getInstance().getLoginCallBack()).execute(originalpassword.getText().toString(), upnewpassword.getText().toString());
        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        }
        else if (v.getId() == back.getId()) {
            // Logged-in users go back to the account list and others to the main login screen;
            // this activity finishes in both cases so it is not kept on the stack.
            if (SdkHelp.getInstance().isLogin()) {
                startActivity(new Intent(ChangePwdActivity.this, AccountListActivity.class));
                overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
                this.finish();

            } else {
                startActivity(new Intent(ChangePwdActivity.this, MainLoginActivity.class));
                overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
                this.finish();

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses skip Activity's default handling, so the user leaves through the back
        // arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }


}
