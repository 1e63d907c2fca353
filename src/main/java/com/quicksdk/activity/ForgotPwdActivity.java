/*
 * Runs the first half of password recovery. The user requests a code for an email, then submits
 * it. A correct code opens ResetPwdActivity with the email and a reset token taken from the
 * returned user. Sending starts a 60-second CountDownTimer that disables the send button and shows
 * the remaining seconds, and onDestroy cancels it. The back arrow returns to LoginActivity, and
 * the system back key is swallowed.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.StringUtil;

public class ForgotPwdActivity extends Activity implements View.OnClickListener {

    private TextView customerService;
    private TextView email;
    private TextView code;
    private Button sendButton;
    private Button confirmButton;
    private ImageView back;
    /**
     * Countdown for the send button; it is replaced on each valid send click and cancelled in
     * onDestroy.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_forgot_pwd);
        initPlatform();
    }

    private void initPlatform() {
        sendButton = findViewById(R.id.sendbutton);
        sendButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.confirmbutton);
        confirmButton.setOnClickListener(this);
        email = findViewById(R.id.email);
        code = findViewById(R.id.code);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        } else if (v.getId() == back.getId()) {
            startActivity(new Intent(ForgotPwdActivity.this, LoginActivity.class));
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            this.finish();
        } else if (v.getId() == sendButton.getId()) {
            // The email is checked for emptiness and then against the same pattern the bind screen
            // uses. Either failure shows a toast and returns before the timer starts.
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
            // The timer starts before the request, so the button locks even if sending the code
            // later fails.
            setTimer();
            /**
             * 邮箱验证码的接口请求
             */
            new Requests.UserSendCodeRequest(this).execute(email.getText().toString());
        } else if (v.getId() == confirmButton.getId()) {
            // Only emptiness is checked here; the email and code are sent as typed, and the
            // request's callback decides what happens next.
            if(StringUtil.isEmpty(code.getText().toString())) {
                //验证码为空
                DialogUtils.showToast(this,getString(R.string.txt_verify_code));
                return;
            }
            //验证验证码是否正确
            new Requests.UserConfirmCodeRequest(this, new QuickCallback.LoginCallBack() {
                @Override
                public void loginOk(QuickUser user) {
                    //验证码正确进入重置密码界面
                    Intent intent = new Intent(ForgotPwdActivity.this, ResetPwdActivity.class);
                    // The email is read from the field when the callback fires, not when confirm
                    // was clicked.
                    intent.putExtra("mail", email.getText().toString());
                    intent.putExtra("resetToken", user.getResetPwdToken());
                    startActivity(intent);
                    overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
                    ForgotPwdActivity.this.finish();
                }

                // Failure, unknown error and cancel do nothing, so the user stays on this screen
                // to retry.
                @Override
                public void loginFail(QuickUser user) {}

                @Override
                public void loginUnKnowException() {}

                @Override
                public void loginCancel() {}

            }).execute(email.getText().toString(), code.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating sendButton after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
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
    private void setTimer() {
        // Runs 60000 ms in total with 1000 ms ticks. Each tick keeps the button disabled and
        // appends whole seconds left, so 42500 ms remaining shows "(42)" after the send label.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendButton.setEnabled(false);
                //修改按钮上显示的倒计时时间
                sendButton.setText(getString(R.string.btn_send)+"("+millisUntilFinished / 1000+")");
            }
            @Override
            public void onFinish() {
                // This is the only place the button is re-enabled, so a new code can be requested
                // once the minute has passed.
                sendButton.setEnabled(true);
                //时间已到，解除禁用状态
                sendButton.setText(getString(R.string.btn_send));
            }
        }.start();
    }
}
