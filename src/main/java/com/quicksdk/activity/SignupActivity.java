/*
 * Registration screen. It checks an email, a password typed twice and the terms checkbox, then
 * sends the email and password in a register request that reports through UserHelp's login
 * callback. The policy link shows the terms in a pop-up from DialogUtils, the customer-service
 * link opens an email through DataUtil, and the back arrow returns to MainLoginActivity and
 * finishes this screen. Each check on the sign-up button ends the click with a toast at the first
 * failure, so a single tap shows at most one message.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.help.UserHelp;
import com.quicksdk.utils.DataUtil;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.StringUtil;

public class SignupActivity extends Activity implements View.OnClickListener {

    private TextView customerService;
    private Button signupButton;
    private TextView policy;
    private EditText email;
    private EditText uppassword;
    private EditText confirmpassword;
    private ImageView back;
    /**
     * Terms agreement box; the register request is sent only while it is checked.
     */
    private CheckBox cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_signup);
        initPlatform();
    }

    private void initPlatform() {

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        signupButton = findViewById(R.id.signupbutton);
        signupButton.setOnClickListener(this);
        email = findViewById(R.id.email);
        uppassword = findViewById(R.id.uppassword);
        uppassword.setTypeface(Typeface.DEFAULT);
        uppassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmpassword = findViewById(R.id.confirmpassword);
        confirmpassword.setTypeface(Typeface.DEFAULT);
        confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
        cb = findViewById(R.id.checkBoxagree);
        policy = findViewById(R.id.policy);
        policy.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            Intent intent = new Intent(SignupActivity.this, MainLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        } else if (v.getId() == signupButton.getId()) {
            // Order of checks: empty email, email format, password format, confirmation match,
            // empty confirmation, terms accepted. An empty password is caught by the format rule,
            // which needs at least six characters.
            if (StringUtil.isEmpty(email.getText().toString())) {
                DialogUtils.showToast(SignupActivity.this, getString(R.string.txt_email_blank_tip));
                return;
            }
            // Same email rule as the sign-in screen: word runs joined by single '-' or '.', an
            // '@', and a domain containing at least one '.'.
            if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                DialogUtils.showToast(SignupActivity.this, getString(R.string.txt_email_error_tip));
                return;
            }

            // Accepts 6 to 20 ASCII letters or digits, so an empty field fails here too. For
            // example, a 5-character password or one with a hyphen is rejected.
            if (!uppassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                DialogUtils.showToast(SignupActivity.this, getString(R.string.txt_enter_password_tip));
                return;
            }

            if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
                DialogUtils.showToast(SignupActivity.this, getString(R.string.txt_password_not_same_tip));
                return;
            }
            if("".equals(confirmpassword.getText().toString())){
            	DialogUtils.showToast(SignupActivity.this, getString(R.string.txt_confirm_password_blank_tip));
            	return;
            }
            // The box is checked last, so a user with bad input sees the input message before the
            // agreement reminder.
            if (!cb.isChecked()) {
                DialogUtils.showToast(SignupActivity.this, getString(R.string.txt_agree_tip));
                return;
            }

            Requests.UserRegisterRequest regRequest = new Requests.UserRegisterRequest(SignupActivity.this,
                    UserHelp.getInstance().getLoginCallBack());
            // Only the first password field is sent; the confirmation is used only for the match
            // check.
            regRequest.execute(email.getText().toString(), uppassword.getText().toString());
        } else if (v.getId() == policy.getId()) {
            // Passes three string resources to DialogUtils.createPopWindow. This screen does not
            // change the checkbox here, so the user still has to tick cb before signing up.
            DialogUtils.createPopWindow(this, getString(R.string.txt_policy), getString(R.string.txt_i_agree),
                    getString(R.string.txt_term_of_service));
        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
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
