/*
 * Sign-in screen of the account flow. It collects an email and password, checks them locally, and
 * passes them to a login request that reports through the login callback held by UserHelp. The
 * other controls open the sign-up, forgot-password or main login screen; each starts the target,
 * plays the slide animation and finishes itself, so this screen does not stay beneath the next
 * one. Views are looked up once in initPlatform after setContentView, and onClick tells them apart
 * by view id.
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

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView email;
    private TextView password;
    private TextView signupTextView;
    private TextView forgotpassword;
    private TextView customerService;
    private Button loginbutton;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // ahead of the layout call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_signin);
        initPlatform();
    }

    private void initPlatform() {
        signupTextView = findViewById(R.id.signup);
        signupTextView.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        forgotpassword = findViewById(R.id.forgotpassword);
        forgotpassword.setOnClickListener(this);
        loginbutton = findViewById(R.id.loginbutton);
        loginbutton.setOnClickListener(this);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        // The typeface is set explicitly to the default, and the transformation masks the typed
        // characters on screen.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == signupTextView.getId()) {
            Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
            startActivity(intent);
            // The slide animation applies to the transition just started, so it has to follow
            // startActivity and come before finish.
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        } else if (v.getId() == back.getId()) {
            Intent intent = new Intent(LoginActivity.this, MainLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        } else if (v.getId() == forgotpassword.getId()) {
            Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        } else if (v.getId() == loginbutton.getId()) {
            // Checks run in order and stop at the first failure with a toast: empty email,
            // malformed email, empty password. A request is sent only when all three pass.
            if (StringUtil.isEmpty(email.getText().toString())) {
                DialogUtils.showToast(LoginActivity.this, getString(R.string.txt_email_blank_tip));
                return;
            }
            // The email must be runs of word characters joined by single '-' or '.', then an '@',
            // then a domain of the same form with at least one '.'. Input with only one word after
            // the '@', or with two separators in a row, is rejected.
            if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                DialogUtils.showToast(LoginActivity.this, getString(R.string.txt_email_error_tip));
                return;
            }
            if (StringUtil.isEmpty(password.getText().toString())) {
                DialogUtils.showToast(LoginActivity.this, getString(R.string.txt_passwrod_blank_tip));
                return;
            }
            // The request gets this activity and the shared login callback, and the result arrives
            // through that callback rather than in onClick. The field texts are read again here
            // for execute.
            Requests.UserLoginRequest loginRequest = new Requests.UserLoginRequest(this,
                    UserHelp.getInstance().getLoginCallBack());
            loginRequest.execute(email.getText().toString(), password.getText().toString());

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Every key other than back gets the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }
}
