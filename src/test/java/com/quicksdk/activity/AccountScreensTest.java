/*
 * Walks the QuickSdk account screens (account list, bind email, sign-up, change password and the
 * account switcher popup) and checks their toasts, view visibility and stored results. Most tests
 * first make an account with a guest quick start, then call restart, which runs freshDevice and
 * starts the game again so the saved account opens AccountListActivity instead of login. Form
 * checks go through tip, which fills the fields in BIND or CHANGE by position, clicks the button
 * and compares the latest toast. Results are read back from UserDataHelp and from the PDSDKInfo
 * preferences.
 */
package com.quicksdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltenor.team7.AppTestSupport;
import com.peltenor.team7.MainActivity;
import com.quicksdk.R;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.constants.QuickConstant;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Field order for the bind and sign-up forms: email, password, confirmation; values passed to
     * fill and tip follow this order.
     */
    private static final int[] BIND = {R.id.email, R.id.uppassword, R.id.confirmpassword};
    /**
     * Field order for the change form: old password, new password, confirmation.
     */
    private static final int[] CHANGE = {R.id.originalpassword, R.id.upnewpassword, R.id.confirmnewpassword};

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
    }

    /** Job 13 and bind status: a stored guest is offered binding; enter game logs in with the stored token. */
    @Test
    public void storedGuestIsShownAndEntersGame() throws Exception {
        AccountListActivity list = guestThenRestart();
        QuickUser guest = UserDataHelp.getInstance().getCurUser();
        // A guest account is unbound, so the screen shows the bind tip and bind button and hides
        // the change-password entry.
        assertEquals(guest.getShowName(), text(list, R.id.curaccountname));
        assertEquals(list.getString(R.string.txt_bindtxt_tip), text(list, R.id.bindAccountTip));
        assertEquals(View.VISIBLE, list.findViewById(R.id.bindbutton).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.revisepassword).getVisibility());
        // The game asks for login first; entering the game then answers that request with the
        // stored account.
        AppTestSupport.engine().callNative("gameDoLogin", "");
        list.findViewById(R.id.entergamebutton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> gameLoggedIn(guest.getUserId())));
    }

    /** Job 14: bind's field and terms checks in their order, then /user/bind binds the stored account. */
    @Test
    public void bindChecksFieldsThenBinds() throws Exception {
        AccountListActivity list = guestThenRestart();
        list.findViewById(R.id.bindbutton).performClick();
        BindEmailActivity bind = AppTestSupport.follow(list, BindEmailActivity.class);
        // nanoTime gives a new email on every run, so binding does not reuse an address the server
        // already holds.
        String email = "b" + System.nanoTime() + "@mail.example";
        // Each call fixes only the fault the previous call hit, which proves the order of checks:
        // blank email, malformed email, blank password, mismatch, terms not agreed.
        tip(bind, R.id.bindbutton, BIND, R.string.txt_email_blank_tip, "", "", "");
        tip(bind, R.id.bindbutton, BIND, R.string.txt_email_error_tip, "b@mail", "", "");
        tip(bind, R.id.bindbutton, BIND, R.string.txt_passwrod_blank_tip, email, "", "");
        tip(bind, R.id.bindbutton, BIND, R.string.txt_password_not_same_tip, email, "abc123", "");
        tip(bind, R.id.bindbutton, BIND, R.string.txt_agree_tip, email, "abc123", "abc123");
        ((CheckBox) bind.findViewById(R.id.checkBoxagree)).setChecked(true);
        bind.findViewById(R.id.bindbutton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SdkHelp.getInstance().isLogin()));
        assertTrue(bind.isFinishing());
        // After binding, the current user has bind status 2 and carries the new email.
        assertEquals(2, UserDataHelp.getInstance().getCurUser().getBindStatus());
        assertEquals(email, UserDataHelp.getInstance().getCurUser().getEmail());
    }

    /** Job 15 and bind status: a bound account shows its email and offers a password change, checked in order. */
    @Test
    public void boundAccountChangesPassword() throws Exception {
        MainLoginActivity login = AppTestSupport.follow(AppTestSupport.startEgretGame(), MainLoginActivity.class);
        login.findViewById(R.id.signup).performClick();
        SignupActivity signup = AppTestSupport.follow(login, SignupActivity.class);
        String email = "c" + System.nanoTime() + "@mail.example";
        fill(signup, BIND, email, "abc123", "abc123");
        ((CheckBox) signup.findViewById(R.id.checkBoxagree)).setChecked(true);
        signup.findViewById(R.id.signupbutton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SdkHelp.getInstance().isLogin()));
        // The signed-up account is saved, so after restart it is the current account and is shown
        // by its email.
        AccountListActivity list = restart();
        assertEquals(email, text(list, R.id.curaccountname));
        // A bound account's tip is the bound text, a newline, then the email.
        assertEquals(list.getString(R.string.txt_already_bind_tip) + "\n" + email, text(list, R.id.bindAccountTip));
        assertEquals(View.GONE, list.findViewById(R.id.bindbutton).getVisibility());
        list.findViewById(R.id.revisepassword).performClick();
        ChangePwdActivity change = AppTestSupport.follow(list, ChangePwdActivity.class);
        tip(change, R.id.resetpasswordbutton, CHANGE, R.string.txt_old_password_blank_tip, "", "", "");
        tip(change, R.id.resetpasswordbutton, CHANGE, R.string.txt_new_password_blank_tip, "x", "", "");
        // A non-blank new password "abc_12" is still refused with txt_enter_password_tip, so this
        // check runs after the blank check.
        tip(change, R.id.resetpasswordbutton, CHANGE, R.string.txt_enter_password_tip, "x", "abc_12", "");
        tip(change, R.id.resetpasswordbutton, CHANGE, R.string.txt_password_not_same_tip, "x", "abc456", "");
        // "wrong1" passes every local check, so the request reaches the server and its message is
        // shown as the toast.
        fill(change, CHANGE, "wrong1", "abc456", "abc456");
        change.findViewById(R.id.resetpasswordbutton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "The old password is wrong.".equals(ShadowToast.getTextOfLatestToast())));
        fill(change, CHANGE, "abc123", "abc456", "abc456");
        change.findViewById(R.id.resetpasswordbutton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SdkHelp.getInstance().isLogin()));
        assertTrue(change.isFinishing());
    }

    /** Job 20: legacy single-user keys become the stored current account at init and are removed. */
    @Test
    public void legacyAccountIsMigrated() throws Exception {
        guest();
        QuickUser guest = UserDataHelp.getInstance().getCurUser();
        // The legacy record stores the third-party name Base64-encoded; migration must decode it
        // back to "Ann".
        String name = Base64.getEncoder().encodeToString("Ann".getBytes());
        // The new-format keys are removed and only legacy keys are written: LastUid, Token and
        // LastLoginName, a thirdNum count of 1, and one comma-separated third_0 record for the
        // same user.
        prefs().edit().remove("sdkCurUser").remove("sdkUserList").putString("LastUid", guest.getUserId())
                .putString("Token", guest.getToken()).putString("LastLoginName", guest.getLoginName())
                .putInt("thirdNum", 1).putString("third_0", guest.getUserId() + ",fb,7,tok," + name + ",")
                .putString(QuickConstant.pfLoginTypefb, "1").commit();
        // The next init reads the legacy keys and migrates them.
        restart();
        assertEquals(guest.getToken(), UserDataHelp.getInstance().getCurUser().getToken());
        assertEquals(guest.getUserId(), prefs().getString("sdkCurUser", ""));
        assertTrue(prefs().getString("sdkUserList", "").contains("\"thirdparty_name\":\"Ann\""));
        // After migration each of these legacy keys must be gone.
        for (String key : new String[]{"LastUid", "Token", "third_0", QuickConstant.pfLoginTypefb}) {
            assertNull(key, prefs().getString(key, null));
        }
    }

    /** Job 13, logout and account order: logout leads to a new guest, and switching keeps the list order. */
    @Test
    public void logoutAddsAccountAndSwitchKeepsOrder() throws Exception {
        AccountListActivity list = guestThenRestart();
        String first = UserDataHelp.getInstance().getCurUid();
        list.findViewById(R.id.logoutbutton).performClick();
        MainLoginActivity login = AppTestSupport.follow(list, MainLoginActivity.class);
        // Reached from the account list, the login screen shows a back button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.back).getVisibility());
        login.findViewById(R.id.quickstart).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SdkHelp.getInstance().isLogin()));
        String second = UserDataHelp.getInstance().getCurUid();
        // The new guest is appended after the first account, not put in front of it.
        assertEquals(Arrays.asList(first, second), ids());
        list = restart();
        list.findViewById(R.id.curAccountNameLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = popup.getContentView().findViewById(R.id.account_list_view);
        // Picking index 0 selects the first account in the list.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(first, prefs().getString("sdkCurUser", ""));
        assertEquals(UserDataHelp.getInstance().getCurUser().getShowName(), text(list, R.id.curaccountname));
        // Switching changes only the current account; the list keeps its order.
        assertEquals(Arrays.asList(first, second), ids());
    }

    private static AccountListActivity guestThenRestart() throws Exception {
        guest();
        return restart();
    }

    private static void guest() {
        MainLoginActivity login = AppTestSupport.follow(AppTestSupport.startEgretGame(), MainLoginActivity.class);
        login.findViewById(R.id.quickstart).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SdkHelp.getInstance().isLogin()));
    }

    /**
     * freshDevice here keeps the saved accounts, as the tests show, so starting again opens the
     * account list for the stored user.
     */
    private static AccountListActivity restart() throws Exception {
        AppTestSupport.freshDevice();
        MainActivity main = AppTestSupport.startEgretGame();
        return AppTestSupport.follow(main, AccountListActivity.class);
    }

    private static void tip(Activity a, int button, int[] ids, int tip, String... values) {
        fill(a, ids, values);
        a.findViewById(button).performClick();
        // Only the latest toast is compared, so the click must show its tip synchronously.
        assertEquals(a.getString(tip), ShadowToast.getTextOfLatestToast());
    }

    private static void fill(Activity a, int[] ids, String... values) {
        // values must have at least as many entries as ids, or indexing past its end throws.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean gameLoggedIn(String userId) {
        return AppTestSupport.engine().getGameMessages().stream()
                .anyMatch(m -> m[0].equals("loginCallback") && m[1].contains("\"" + userId + "\""));
    }

    private static List<String> ids() {
        return UserDataHelp.getInstance().getUserList().stream().map(QuickUser::getUserId).collect(Collectors.toList());
    }

    private static SharedPreferences prefs() {
        // The preference file where the SDK keeps sdkCurUser, sdkUserList and the legacy
        // single-user keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PDSDKInfo", Context.MODE_PRIVATE);
    }
}
