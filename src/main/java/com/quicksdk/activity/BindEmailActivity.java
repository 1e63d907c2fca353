/*
 * Collects an email and a password typed twice to bind the current account. It checks them on the
 * device and sends a UserBindRequest whose result goes to UserHelp's shared login callback.
 * onClick handles the customer-service link, the back arrow, the policy link and the bind button.
 * The back arrow returns to AccountListActivity or MainLoginActivity depending on SdkHelp's login
 * state. The system back key is swallowed, so the user leaves through those controls.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.StringUtil;

public class BindEmailActivity extends Activity implements View.OnClickListener {

     private TextView email;
    private TextView uppassword;
    private TextView confirmpassword;
    private TextView customerService;
    private TextView policy;
    private Button bindbutton;
    private ImageView back;
    private CheckBox checkBoxagree;  //同意条款

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_bind_email);
        initPlatform();
    }


    private void initPlatform() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        policy = findViewById(R.id.policy);
        policy.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        bindbutton = findViewById(R.id.bindbutton);
        bindbutton.setOnClickListener(this);
        email = findViewById(R.id.email);
        uppassword = findViewById(R.id.uppassword);
        confirmpassword = findViewById(R.id.confirmpassword);
        // Both password fields keep the default typeface while PasswordTransformationMethod masks
        // what is typed.
        uppassword.setTypeface(Typeface.DEFAULT);
        uppassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmpassword.setTypeface(Typeface.DEFAULT);
        confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
        checkBoxagree = findViewById(R.id.checkBoxagree);
    }


    @Override
    public void onClick(View v) {
        // Checked as its own if before the else-if chain; its id matches none of the later
        // branches, so only sendEmail runs.
        if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        }

        if (v.getId() == back.getId()) {
            // Logged-in users return to the account list and others go to the main login screen;
            // either way this activity finishes after the slide transition.
            if (SdkHelp.getInstance().isLogin()) {
                startActivity(new Intent(BindEmailActivity.this, AccountListActivity.class));
                overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
                this.finish();

            } else {
                startActivity(new Intent(BindEmailActivity.this, MainLoginActivity.class));
                overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
                this.finish();

            }
        }
        else if (v.getId() == policy.getId()) {
            // Shows a pop window built from the policy, agree and terms-of-service string
            // resources; the agreement checkbox is not changed here.
            DialogUtils.createPopWindow(this,this.getString(R.string.txt_policy),this.getString(R.string.txt_i_agree),this.getString(R.string.txt_term_of_service));
        } else if (v.getId() == bindbutton.getId()) {
            // Checks run in a fixed order: empty email, bad email, empty password, mismatch, empty
            // confirmation, unchecked agreement. Each failure shows one toast and returns, so the
            // user sees only the first problem.
            if (StringUtil.isEmpty(email.getText().toString())) {
                //邮箱为空
                DialogUtils.showToast(this, getString(R.string.txt_email_blank_tip));
                return;
            }
            if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                //邮箱地址错误
                DialogUtils.showToast(this, getString(R.string.txt_email_error_tip));
                return;
            }
            if (StringUtil.isEmpty(uppassword.getText().toString())) {
                // 密码为空
                DialogUtils.showToast(this, getString(R.string.txt_passwrod_blank_tip));
                return;
            }
            if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
                // 两次输入密码不一致
                DialogUtils.showToast(this, getString(R.string.txt_password_not_same_tip));
                return;
            }
            if (StringUtil.isEmpty(confirmpassword.getText().toString())) {
                // 确认密码为空
                DialogUtils.showToast(this, getString(R.string.txt_confirm_password_blank_tip));
                return;
            }
            // This is the last check before the bind request, which sends the email and the first
            // password as its two execute arguments; the activity stays open while UserHelp's
            // callback handles the outcome.
            if (!checkBoxagree.isChecked()) {
                // 没有同意协议
                DialogUtils.showToast(this, getString(R.string.txt_agree_tip));
                return;
            }
            /**
             * 绑定账号的接口请求
             */
            new Requests.UserBindRequest(this, UserHelp.getInstance().getLoginCallBack()).execute(email.getText().toString(), uppassword.getText().toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses skip Activity's default handling, so the user leaves through the back arrow
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }
}
