/*
 * Follows a purchase from the game's `gameDoPay` call, through the choice of pay channel, to
 * either the Google Play store screen or a third-party web page, and back to the `payCallback`
 * messages sent to the game. `login()` quick-starts a guest and waits for one `loginCallback`.
 * `pay()` sends `gameDoPay` with a goods id. `storeScreen` and `nextStoreScreen` pick the purchase
 * intent out of the activities the game screen started for result, and `paid()` builds the store's
 * answer from that intent. Tests pick the pay channels through system properties, which `tearDown`
 * clears.
 */
package com.quicksdk.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TableLayout;

import com.peltenor.team7.AppTestSupport;
import com.peltenor.team7.MainActivity;
import com.quicksdk.QuickSdk;
import com.quicksdk.R;
import com.quicksdk.activity.ChongZhiActivity;
import com.quicksdk.activity.MainLoginActivity;
import com.quicksdk.activity.TPPageActivity;
import com.quicksdk.iabutils.IabBroadcastReceiver;
import com.quicksdk.iabutils.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
    }

    @After
    public void tearDown() {
        // Properties are JVM-wide, so both are cleared to keep a test's channel setting out of the
        // next test.
        System.clearProperty("standin.tpOpen");
        System.clearProperty("standin.payChannels");
    }

    /** Job 18: gameDoPay → product id → regorder → store → confirmorder → payCallback. */
    @Test
    public void googlePlayPurchaseReachesGame() {
        // "0" is expected to turn the third-party channel off, so paying goes straight to the
        // store with no chooser.
        System.setProperty("standin.tpOpen", "0");
        MainActivity main = login();
        pay("gem_60");
        IntentForResult store = storeScreen(main);
        assertEquals(602, store.requestCode);
        // The game's goods id `gem_60` is turned into a store item id made of the package name
        // plus ".60" before the store opens.
        assertEquals(main.getPackageName() + ".60", store.intent.getStringExtra(IabHelper.EXTRA_ITEM_ID));
        // Only the `T7` prefix of the developer payload is fixed. `paid()` copies the full value
        // back so the confirm step can match the order.
        assertTrue(store.intent.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD).startsWith("T7"));
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_OK, paid(store.intent));
        // Exactly one `payCallback` reaches the game once the server confirms the order.
        assertTrue(AppTestSupport.waitFor(() -> payCallbacks() == 1));
    }

    /** Job 18 / confirm failures: the purchases-updated broadcast confirms the owned purchase again; the server refuses. */
    @Test
    public void secondConfirmOfOwnedPurchaseFailsWithToast() {
        System.setProperty("standin.tpOpen", "0");
        MainActivity main = login();
        pay("gem_60");
        IntentForResult store = storeScreen(main);
        // The purchases-updated broadcast makes the SDK confirm the owned purchase before the
        // store result arrives. When the result then confirms it a second time, the server refuses
        // and the refusal is toasted, but one `payCallback` is still counted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_OK, paid(store.intent));
        assertTrue(AppTestSupport.waitFor(() -> payCallbacks() == 1
                && "This order is already paid.".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Order failures and an unpaid store result: no payCallback, the billing flow ends. */
    @Test
    public void unknownGoodsAndUnpaidResultGiveNoPayCallback() {
        System.setProperty("standin.tpOpen", "0");
        MainActivity main = login();
        pay("gem_1");
        // An unknown goods id fails at order registration: the server's message is toasted.
        assertTrue(AppTestSupport.waitFor(() -> "Unknown goods.".equals(ShadowToast.getTextOfLatestToast())));
        // `nextStoreScreen` returns null right away when no purchase screen was started, unlike
        // `storeScreen`, which waits.
        assertNull(nextStoreScreen(main));
        pay("gem_60");
        IntentForResult store = storeScreen(main);
        // A cancelled store result with no data must give no `payCallback`. `idle` first runs any
        // posted main-thread work, so a late callback would still be counted.
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, payCallbacks());
        // A later payment still opens the store, which shows the cancelled flow ended instead of
        // blocking the next one.
        pay("gem_60");
        storeScreen(main);
    }

    /** Job 19 and pay channel choice: chooser lists the channels; Google Play or the third-party page. */
    @Test
    public void chooserLeadsToStoreOrThirdPartyPage() {
        MainActivity main = login();
        pay("gem_60");
        ChongZhiActivity chooser = AppTestSupport.follow(main, ChongZhiActivity.class);
        // With the default properties, the chooser has one row per channel, two in all.
        assertEquals(2, ((TableLayout) chooser.findViewById(R.id.payChannelTableLayout)).getChildCount());
        // The channel constant doubles as the view id of its row.
        chooser.findViewById(StandInServer.GOOLE_PLAY).performClick();
        assertEquals(602, storeScreen(main).requestCode);

        // Each `thirdPartyPage` call pays again and picks the third-party row, giving a new page
        // every time.
        TPPageActivity page = thirdPartyPage(main);
        WebView web = page.findViewById(R.id.webview_center);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.example/order/reqthirdpayment?"));
        // The page loads the server's payment request with the goods id and channel 2 as query
        // parameters.
        assertTrue(url, url.contains("productId=gem_60") && url.contains("payChannel=2"));
        boolean[] cancelled = {false};
        // The anonymous handler only records `cancel`. An untrusted certificate must make the
        // page's client cancel the load.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("sdk.example", "sdk.example", "", ""), url));
        assertTrue(cancelled[0]);
        // A finished load at the fail path closes the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://sdk.example/pay/fail");
        assertTrue(page.isFinishing());

        page = thirdPartyPage(main);
        // Closing by hand also finishes the page, and neither the fail path nor the close sends a
        // `payCallback`.
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(0, payCallbacks());

        page = thirdPartyPage(main);
        web = page.findViewById(R.id.webview_center);
        // A finished load at the success path both finishes the page and sends the single
        // `payCallback`.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://sdk.example/pay/success?orderId=T7");
        assertTrue(page.isFinishing());
        assertEquals(1, payCallbacks());
    }

    /** Job 18 after release: the next login sets billing up again, so the store opens. */
    @Test
    public void loginAfterReleaseSetsBillingUpAgain() {
        System.setProperty("standin.tpOpen", "0");
        MainActivity main = login();
        // `onDestroy` is expected to release billing. A quick start from a newly built entry
        // screen must set it up again, or the store would not open below.
        QuickSdk.getInstance().onDestroy();
        Robolectric.buildActivity(MainLoginActivity.class).setup().get().findViewById(R.id.quickstart).performClick();
        // `SdkHelp.isLogin` turns true once the new login completes.
        assertTrue(AppTestSupport.waitFor(SdkHelp.getInstance()::isLogin));
        pay("gem_60");
        storeScreen(main);
    }

    /** Job 19: no pay channel → toast, nothing opens. */
    @Test
    public void noPayChannelShowsToast() {
        // An empty channel list is expected to leave no way to pay.
        System.setProperty("standin.payChannels", "");
        MainActivity main = login();
        pay("gem_60");
        assertEquals(main.getString(R.string.txt_chongzhi_error_tip), ShadowToast.getTextOfLatestToast());
        // The tip is toasted at once, and no chooser or store screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Pay channel choice: a single third-party channel opens its page without the chooser. */
    @Test
    public void singleThirdPartyChannelOpensPageDirectly() {
        // Only the third-party channel id is listed.
        System.setProperty("standin.payChannels", String.valueOf(StandInServer.THIRD_PARTY));
        MainActivity main = login();
        pay("gem_60");
        // The page is the next started activity, with no chooser before it.
        AppTestSupport.follow(main, TPPageActivity.class);
    }

    private static MainActivity login() {
        MainActivity main = AppTestSupport.startEgretGame();
        AppTestSupport.follow(main, MainLoginActivity.class).findViewById(R.id.quickstart).performClick();
        // Asking for login info gives exactly one `loginCallback`, so later counts start from a
        // known state.
        AppTestSupport.engine().callNative("gameDoLogin", "{}");
        assertTrue(AppTestSupport.waitFor(() -> count("loginCallback") == 1));
        return main;
    }

    private static void pay(String goodsId) {
        // Amount, game order id and zone are fixed; only the goods id changes between calls.
        AppTestSupport.engine().callNative("gameDoPay",
                "{\"goodsId\":\"" + goodsId + "\",\"amount\":0.99,\"orderId\":\"cp1\",\"zoneId\":\"1\"}");
    }

    private static IntentForResult storeScreen(MainActivity main) {
        // A lambda can't assign a local variable, so the one-slot array carries the intent found
        // inside `waitFor` out of the lambda.
        IntentForResult[] store = new IntentForResult[1];
        assertTrue(AppTestSupport.waitFor(() -> (store[0] = nextStoreScreen(main)) != null));
        return store[0];
    }

    /**
     * Drains the intents started for result until one carries the purchase action. Other screens
     * started along the way are consumed and skipped. Returns null once none are left.
     */
    private static IntentForResult nextStoreScreen(MainActivity main) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        while (started != null && !IabHelper.ACTION_PURCHASE.equals(started.intent.getAction())) {
            started = shadowOf(main).getNextStartedActivityForResult();
        }
        return started;
    }

    private static TPPageActivity thirdPartyPage(MainActivity main) {
        pay("gem_60");
        AppTestSupport.follow(main, ChongZhiActivity.class).findViewById(StandInServer.THIRD_PARTY).performClick();
        return AppTestSupport.follow(main, TPPageActivity.class);
    }

    /**
     * Builds the purchase JSON that the store would return. The item id and developer payload are
     * copied from the purchase intent so the SDK can match them to its order, while the token and
     * signature are fixed strings.
     */
    private static Intent paid(Intent store) {
        String data = "{\"productId\":\"" + store.getStringExtra(IabHelper.EXTRA_ITEM_ID)
                + "\",\"developerPayload\":\"" + store.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD)
                + "\",\"purchaseToken\":\"token\"}";
        return new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature");
    }

    private static long payCallbacks() {
        return count("payCallback");
    }

    private static long count(String name) {
        // Counts the messages sent to the game whose first element is the given name; the second
        // element holds the payload.
        return AppTestSupport.engine().getGameMessages().stream().filter(m -> m[0].equals(name)).count();
    }
}
