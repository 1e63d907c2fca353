/*
 * Entry screen of the account flow. It offers sign-in, sign-up, one-tap quick registration, a
 * customer-service email and, when configured, a Facebook button. The back arrow is shown only
 * when UserDataHelp already holds a current uid, and it leads to AccountListActivity. The Facebook
 * button starts hidden, and onResume shows it only after the SDK is initialised and its init
 * parameters list a third-party account whose channel maps to FACEBOOK. Navigation buttons start
 * the target screen with a slide animation and finish this one, while quick start sends a
 * registration request that reports through UserHelp's login callback.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.bean.ThirdAccount;
import com.quicksdk.constants.QuickEnum;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.help.UserHelp;
import com.quicksdk.utils.DataUtil;

public class MainLoginActivity extends Activity implements View.OnClickListener {

    private Button quickStartButton;
    private ImageView back;
    /**
     * This flag is read only in initPlatform, where it decides the back arrow's visibility and
     * whether the arrow gets a click listener.
     */
    private boolean showBackBtn;
    private Button signupButton;
    private LinearLayout thirdLinearLayout;
    private Button loginButton;

    private ImageButton pfFacebookButton;

    private TextView customerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_main);

        // This is computed before initPlatform, which reads it. getCurUid must return a non-null
        // string here for isEmpty to be called.
        showBackBtn = !UserDataHelp.getInstance().getCurUid().isEmpty();
        initPlatform();
    }

    private void initPlatform() {
        back = findViewById(R.id.back);
        if (showBackBtn) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        } else {
            // With the arrow gone and no listener set, the back branch of onClick is never reached
            // from a tap.
            back.setVisibility(View.GONE);
        }
        thirdLinearLayout = findViewById(R.id.thirrdloginbutton);

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        signupButton = findViewById(R.id.signup);
        signupButton.setOnClickListener(this);
        quickStartButton = findViewById(R.id.quickstart);
        quickStartButton.setOnClickListener(this);

        pfFacebookButton = findViewById(R.id.fb);
        pfFacebookButton.setOnClickListener(this);
        // The button stays hidden until onResume finds a Facebook channel in the init parameters.
        pfFacebookButton.setVisibility(View.GONE);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    /**
     * This only sets the flag. Visibility was already applied in initPlatform during onCreate, so
     * a call after that leaves the arrow as it is.
     */
    public void showBackBtn() {
        showBackBtn = true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton.getId()) {
            Intent intent = new Intent(MainLoginActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finishUi();
        } else if (v.getId() == signupButton.getId()) {
            Intent intent = new Intent(MainLoginActivity.this, SignupActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        } else if (v.getId() == pfFacebookButton.getId()) {

        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);

        } else if (v.getId() == quickStartButton.getId()) {
            // No input is collected. The request is executed with no arguments, and its outcome
            // goes to the shared login callback.
            Requests.UserQuickRegisterRequest regRequest = new Requests.UserQuickRegisterRequest(MainLoginActivity.this,
                    UserHelp.getInstance().getLoginCallBack());
            regRequest.execute();

        } else if (v.getId() == back.getId()) {
            Intent intent = new Intent(MainLoginActivity.this, AccountListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before SDK init there are no init parameters to read, so the button keeps its current
        // visibility, which is hidden right after onCreate.
        if (!SdkHelp.getInstance().isInit()) {
            return;
        }
        ThirdAccount[] account = SdkHelp.getInstance().getInfo().getInitParams().getThird();
        if (null == account || account.length == 0) {
            pfFacebookButton.setVisibility(View.GONE);
        } else {
            // The button is reset to hidden on each resume so that a channel list without Facebook
            // does not leave it showing. Any single FACEBOOK entry turns it back on; for example,
            // a list where only the second entry maps to FACEBOOK ends with the button visible.
            pfFacebookButton.setVisibility(View.GONE);
            for (ThirdAccount ac : account) {
                QuickEnum.AccountChannel channelEnum = QuickEnum.getChannelEnum(ac.getChannel());
                switch (channelEnum) {
                case FACEBOOK:
                    pfFacebookButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes this screen after the sign-in screen has been opened.
     */
    private void finishUi() {
        this.finish();
    }
}
