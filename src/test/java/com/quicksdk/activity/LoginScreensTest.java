/*
 * Drives the SDK's login screens end to end under Robolectric, from starting the game to a
 * logged-in user that the game can read. Each test moves through the screens by clicking views.
 * `go` clicks and then follows the activity that the click started, `set` fills a text field, and
 * `assertTip` clicks and compares the latest toast. Every successful path ends in
 * `assertGameLoggedIn`. It waits until `UserDataHelp` holds a current user, then sends
 * `gameDoLogin` through the engine and checks that the last message to the game names that user's
 * id. `setUp` calls `AppTestSupport.freshDevice` before every test.
 */
package com.quicksdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltenor.team7.AppTestSupport;
import com.quicksdk.R;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.help.UserDataHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Shared password for the accounts that `registered()` creates and for the logins that should
     * succeed. It is long enough to pass the length check that rejects the three-letter "abc".
     */
    private static final String PASSWORD = "secret12";

    @Before
    public void setUp() throws Exception {
        // The second test calls `freshDevice` again halfway through, after a login, to reach the
        // path where an account is already stored.
        AppTestSupport.freshDevice();
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the value set by the Facebook-hiding test is cleared
        // here. Tests that run after it in the same JVM therefore see the default again.
        System.clearProperty("standin.third");
    }

    /** Job 10: entry screen with Facebook listed, support mail, to sign-up and back, quick start logs a guest into the game. */
    @Test
    public void quickStartLogsGuestIntoGame() {
        MainLoginActivity main = entry();
        // With the property unset, the Facebook button is expected to show. The back arrow stays
        // hidden because no account is stored yet on a fresh device.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fb).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.back).getVisibility());
        // The support entry starts a mail intent, and `MailTo.parse` reads the recipient from its
        // data string.
        click(main, R.id.customerService);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("support@game.example", MailTo.parse(mail.getDataString()).getTo());
        // Going to sign-up and back checks that each screen starts the other; `again` is a new
        // entry activity, not `main`.
        SignupActivity signup = go(main, R.id.signup, SignupActivity.class);
        MainLoginActivity again = go(signup, R.id.back, MainLoginActivity.class);
        click(again, R.id.quickstart);
        // Quick start logs in a guest, and a guest has no email, so the expected email is null.
        assertGameLoggedIn(null);
        // The entry screen finishes itself once the quick-start login succeeds.
        assertTrue(again.isFinishing());
    }

    /** Job 10: no Facebook button when init lists no channel; back arrow to the account list once an account is stored. */
    @Test
    public void entryHidesFacebookAndLeadsBackToStoredAccount() throws Exception {
        // An empty value is expected to make init list no third-party channel, so the Facebook
        // button is gone. `tearDown` removes the property.
        System.setProperty("standin.third", "");
        MainLoginActivity main = entry();
        assertEquals(View.GONE, main.findViewById(R.id.fb).getVisibility());
        click(main, R.id.quickstart);
        assertGameLoggedIn(null);
        // The second `freshDevice` keeps the account stored by the login above, because the game
        // start is then expected to open the account list instead of the entry screen.
        AppTestSupport.freshDevice();
        AccountListActivity list = AppTestSupport.follow(AppTestSupport.startEgretGame(), AccountListActivity.class);
        // Logging out from the list leads to an entry screen whose back arrow is visible, because
        // an account is stored.
        MainLoginActivity back = go(list, R.id.logoutbutton, MainLoginActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.back).getVisibility());
        go(back, R.id.back, AccountListActivity.class);
    }

    /** Job 11: login field checks in order, a progress bar while the server answers wrong password, then logged in. */
    @Test
    public void loginChecksFieldsThenLogsIn() throws Exception {
        // The account is created over HTTP before the screens open, so there is a real account for
        // the wrong password to fail against.
        String email = registered();
        LoginActivity login = go(entry(), R.id.login, LoginActivity.class);
        // The checks run in a fixed order: blank email, bad email, blank password. Each
        // `assertTip` clicks with only the earlier faults fixed, so a change to the order breaks
        // these steps.
        assertTip(login, R.id.loginbutton, R.string.txt_email_blank_tip);
        set(login, R.id.email, "player@mail");
        // "player@mail" is expected to fail the email format check, not the blank check.
        assertTip(login, R.id.loginbutton, R.string.txt_email_error_tip);
        set(login, R.id.email, email);
        assertTip(login, R.id.loginbutton, R.string.txt_passwrod_blank_tip);
        set(login, R.id.password, "wrong12");
        // The content root is taken before the click because the progress bar is added as its last
        // child while the request is in flight.
        ViewGroup content = login.findViewById(android.R.id.content);
        click(login, R.id.loginbutton);
        // The bar is read right after the click, before the server's answer is handled, so it must
        // still be showing.
        View bar = content.getChildAt(content.getChildCount() - 1);
        assertTrue(bar instanceof ProgressBar && bar.isShown());
        // `waitFor` polls until the server's error toast appears. By then the bar must be hidden
        // again.
        assertTrue(AppTestSupport.waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(bar.isShown());
        set(login, R.id.password, PASSWORD);
        click(login, R.id.loginbutton);
        assertGameLoggedIn(email);
    }

    /** Job 12: from the login screen's link, policy popup with the company name, field and terms checks in order, /user/reg. */
    @Test
    public void signupChecksFieldsThenRegisters() {
        // Here the sign-up screen is reached from the login screen's link, not from the entry
        // screen as in the first test.
        SignupActivity signup = go(go(entry(), R.id.login, LoginActivity.class), R.id.signup, SignupActivity.class);
        click(signup, R.id.policy);
        // The policy opens a popup window rather than an activity, so its text comes from the
        // application shadow's latest popup.
        TextView terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tvcontext);
        // The terms text must contain the company's name.
        assertTrue(terms.getText().toString().contains("Peltenor"));
        assertTip(signup, R.id.signupbutton, R.string.txt_email_blank_tip);
        set(signup, R.id.email, "player.mail.example");
        assertTip(signup, R.id.signupbutton, R.string.txt_email_error_tip);
        // A new address on each run keeps this registration from hitting an account made by an
        // earlier run.
        String email = newEmail();
        set(signup, R.id.email, email);
        set(signup, R.id.uppassword, "abc");
        // A three-letter password gets the length tip before the confirmation field is compared.
        assertTip(signup, R.id.signupbutton, R.string.txt_enter_password_tip);
        set(signup, R.id.uppassword, PASSWORD);
        set(signup, R.id.confirmpassword, "other12");
        // With a valid password, a confirmation that differs gets the mismatch tip next.
        assertTip(signup, R.id.signupbutton, R.string.txt_password_not_same_tip);
        set(signup, R.id.confirmpassword, PASSWORD);
        // When every field is valid and only the terms box is unchecked, the agree tip comes last.
        assertTip(signup, R.id.signupbutton, R.string.txt_agree_tip);
        ((CheckBox) signup.findViewById(R.id.checkBoxagree)).setChecked(true);
        click(signup, R.id.signupbutton);
        // A successful registration logs the new user straight into the game with the email just
        // used.
        assertGameLoggedIn(email);
    }

    /** Job 16: code sent with a 60 s countdown, wrong then right code, reset field checks, /user/resetpwd logs in. */
    @Test
    public void forgotPasswordResetsAndLogsIn() throws Exception {
        String email = registered();
        ForgotPwdActivity forgot = go(go(entry(), R.id.login, LoginActivity.class),
                R.id.forgotpassword, ForgotPwdActivity.class);
        // The send button repeats the login screen's email checks in the same order.
        assertTip(forgot, R.id.sendbutton, R.string.txt_email_blank_tip);
        set(forgot, R.id.email, "player@mail");
        assertTip(forgot, R.id.sendbutton, R.string.txt_email_error_tip);
        set(forgot, R.id.email, email);
        // The verification mail is expected on standard output. `System.out` is swapped for an
        // autoflushing buffer so the code can be read back below.
        PrintStream out = System.out;
        ByteArrayOutputStream mails = new ByteArrayOutputStream();
        // The `true` argument turns on autoflush, so text printed during the send reaches the
        // buffer before it is read.
        System.setOut(new PrintStream(mails, true));
        try {
            click(forgot, R.id.sendbutton);
            String sent = forgot.getString(R.string.txt_code_sent_ok);
            assertTrue(AppTestSupport.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Restoring in `finally` puts `System.out` back even if the wait fails, so later tests
            // print normally.
            System.setOut(out);
        }
        TextView send = forgot.findViewById(R.id.sendbutton);
        // Right after sending, the button is disabled and shows a two-digit countdown such as
        // "Send(60)".
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().matches("Send\\(\\d\\d\\)"));
        // Advancing the main looper's clock by 60 seconds runs the whole countdown without real
        // waiting. After that, the button is enabled again and reads plain "Send".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("Send", send.getText().toString());
        // Takes the six-digit code from the mail addressed to this email. `Pattern.quote` keeps
        // the dots in the address literal.
        Matcher code = Pattern.compile("to " + Pattern.quote(email) + ": your verification code is (\\d{6})")
                .matcher(mails.toString());
        assertTrue(code.find());
        // Confirming with the code field still empty gives the verify-code tip locally.
        assertTip(forgot, R.id.confirmbutton, R.string.txt_verify_code);
        set(forgot, R.id.code, "0000000");
        click(forgot, R.id.confirmbutton);
        assertTrue(AppTestSupport.waitFor(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast())));
        set(forgot, R.id.code, code.group(1));
        click(forgot, R.id.confirmbutton);
        // The reset screen starts only after the server accepts the code, so the test waits for a
        // started activity before following it.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null));
        ResetPwdActivity reset = AppTestSupport.follow(forgot, ResetPwdActivity.class);
        // The reset checks run in order: blank new password, then too short, then a mismatch with
        // the still-empty confirmation.
        assertTip(reset, R.id.resetpasswordbutton, R.string.txt_new_password_blank_tip);
        set(reset, R.id.upnewpassword, "abc");
        assertTip(reset, R.id.resetpasswordbutton, R.string.txt_enter_password_tip);
        set(reset, R.id.upnewpassword, "newpass1");
        assertTip(reset, R.id.resetpasswordbutton, R.string.txt_password_not_same_tip);
        set(reset, R.id.confirmnewpassword, "newpass1");
        click(reset, R.id.resetpasswordbutton);
        // The password reset ends in a login with the same email.
        assertGameLoggedIn(email);
    }

    /** Job 17: notice page shows its title and loads by GET, or posts the Base64 body; close finishes it; no loading left without a page. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void noticePageLoadsByGetOrPostAndCloses() {
        String url = "https://sdk.example/notice";
        // `notice` runs the activity through `setup()`, so the page has already loaded or posted
        // before the asserts run.
        NoticePageAcvitiy page = notice(new Intent().putExtra(NoticePageAcvitiy.TITLE_STR, "News")
                .putExtra(NoticePageAcvitiy.LOAD_URL, url));
        assertEquals("News", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Without a `POST_VIEW` extra, the URL is loaded by GET and appears as the shadow's last
        // loaded URL.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_center)).getLastLoadedUrl());
        click(page, R.id.close);
        assertTrue(page.isFinishing());
        // With a `POST_VIEW` body, the page is posted instead, and `PostingWebView` records the
        // call.
        notice(new Intent().putExtra(NoticePageAcvitiy.LOAD_URL, url).putExtra(NoticePageAcvitiy.POST_VIEW, "a=1&b=2"));
        assertEquals(url, PostingWebView.url);
        // The body arrives Base64 encoded. The MIME decoder skips line separators, so a
        // line-wrapped encoding still decodes to "a=1&b=2".
        assertEquals("a=1&b=2", new String(Base64.getMimeDecoder().decode(PostingWebView.body)));
        // With a title but no URL, nothing loads, and the loading dialog must not be left showing.
        notice(new Intent().putExtra(NoticePageAcvitiy.TITLE_STR, "News"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            body = postData;
        }
    }

    /**
     * Points the intent at `NoticePageAcvitiy` and builds the activity through Robolectric's
     * `setup()`, which creates, starts and resumes it, then returns it.
     */
    private static NoticePageAcvitiy notice(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), NoticePageAcvitiy.class);
        return Robolectric.buildActivity(NoticePageAcvitiy.class, intent).setup().get();
    }

    /**
     * On a fresh device the game's first started screen is expected to be the entry screen.
     */
    private static MainLoginActivity entry() {
        return AppTestSupport.follow(AppTestSupport.startEgretGame(), MainLoginActivity.class);
    }

    /**
     * Returns the screen that the click started, typed as the given class.
     */
    private static <T extends Activity> T go(Activity from, int id, Class<T> to) {
        click(from, id);
        return AppTestSupport.follow(from, to);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * No waiting is done, so the tip must be toasted on the click itself, before any request.
     */
    private static void assertTip(Activity activity, int button, int tip) {
        click(activity, button);
        assertEquals(activity.getString(tip), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pass null for a guest. The `userid` is matched as a JSON fragment inside the last message,
     * whose first element must be `loginCallback`.
     */
    private static void assertGameLoggedIn(String email) {
        assertTrue(AppTestSupport.waitFor(() -> UserDataHelp.getInstance().getCurUser() != null));
        QuickUser user = UserDataHelp.getInstance().getCurUser();
        assertEquals(email, user.getEmail());
        AppTestSupport.engine().callNative("gameDoLogin", "{}");
        List<String[]> sent = AppTestSupport.engine().getGameMessages();
        String[] last = sent.get(sent.size() - 1);
        assertEquals("loginCallback", last[0]);
        // The message text is passed as the assertion message, so a failure shows what the game
        // actually received.
        assertTrue(last[1], last[1].contains("\"userid\":\"" + user.getUserId() + "\""));
    }

    private static String newEmail() {
        // `System.nanoTime` makes each address different between calls and between runs.
        return "p" + System.nanoTime() + "@mail.example";
    }

    /**
     * Registers an account directly at the `/user/reg` endpoint, with the app id and the shared
     * password, and fails unless the response holds `"errorCode":0`.
     */
    private static String registered() throws Exception {
        String email = newEmail();
        HttpURLConnection c = (HttpURLConnection) new URL("https://sdk.example/user/reg").openConnection();
        // `setDoOutput` makes the connection send the form as a POST body. Reading the input
        // stream then sends the request and waits for the reply.
        c.setDoOutput(true);
        c.getOutputStream().write(("appid=" + StandInServer.APP_ID + "&email=" + email + "&password=" + PASSWORD).getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"errorCode\":0"));
        return email;
    }
}
