/*
 * Last step of password recovery. It receives the email and a reset token through intent extras,
 * checks a new password typed twice, and sends the email, token and new password in a reset
 * request whose result goes to UserHelp's login callback. The back arrow returns to
 * ForgotPwdActivity and finishes this screen, and the customer-service link opens an email through
 * DataUtil.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.help.UserHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.StringUtil;

public class ResetPwdActivity extends Activity implements View.OnClickListener {

    private TextView customerService;
    private ImageView back;
    /**
     * Filled from the extras "mail" and "resetToken" in initPlatform and passed unchanged to the
     * reset request. getStringExtra gives null when an extra is absent.
     */
    private String email;
    private Button resetpasswordbutton;
    private TextView upnewpassword;
    private TextView confirmnewpassword;
    private String resetToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_reset_pwd);
        initPlatform();
    }

    private void initPlatform() {
        resetpasswordbutton = findViewById(R.id.resetpasswordbutton);
        resetpasswordbutton.setOnClickListener(this);
        upnewpassword = findViewById(R.id.upnewpassword);
        upnewpassword.setTypeface(Typeface.DEFAULT);
        upnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmnewpassword = findViewById(R.id.confirmnewpassword);
        confirmnewpassword.setTypeface(Typeface.DEFAULT);
        confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        email = getIntent().getStringExtra("mail");
        resetToken = getIntent().getStringExtra("resetToken");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == resetpasswordbutton.getId()) {
            // Checks stop at the first failure with a toast, in this order: empty password, wrong
            // format, mismatch with the confirmation, empty confirmation.
            if (StringUtil.isEmpty(upnewpassword.getText().toString())) {
                DialogUtils.showToast(ResetPwdActivity.this, getString(R.string.txt_new_password_blank_tip));
                return;
            }

            // The password must be 6 to 20 characters, each an ASCII letter or digit. A
            // 5-character or 21-character value fails, and so does one containing an underscore or
            // a space.
            if (!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                DialogUtils.showToast(ResetPwdActivity.this, getString(R.string.txt_enter_password_tip));
                return;
            }

            if (!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())) {
                DialogUtils.showToast(ResetPwdActivity.this, getString(R.string.txt_password_not_same_tip));
                return;
            }

            if (StringUtil.isEmpty(confirmnewpassword.getText().toString())) {
                DialogUtils.showToast(ResetPwdActivity.this, getString(R.string.txt_confirm_password_blank_tip));
                return;
            }


            // Only the new password field is sent; the confirmation field is used only for the
            // comparison above.
            Requests.UserResetPasswordRequest resetPwRequest = new Requests.UserResetPasswordRequest(this,
                    UserHelp.getInstance().getLoginCallBack());
            resetPwRequest.execute(email, resetToken, upnewpassword.getText().toString());
        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        } else if (v.getId() == back.getId()) {
            // The email is not carried back, because ForgotPwdActivity is started with a plain
            // intent.
            Intent intent = new Intent(ResetPwdActivity.this, ForgotPwdActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
