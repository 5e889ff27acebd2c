/*
 * Exercises the module's InApp flow under Robolectric against a card-on-file server on port 18082,
 * with a recording host registered at setup. Each flow calls an InApp module start method, builds
 * the InAppMainActivity that call started, and follows the wallet page that activity loaded to its
 * link. For each callback it receives, the host adds a label to the host list, and the tests wait
 * until the expected labels appear.
 */
package pl.tallatia.cofinapp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.get;
import static pl.talrirel.mkm.Screens.idle;
import static pl.talrirel.mkm.Screens.waitFor;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.tallatia.cofinapp.module.api.models.InAppPayment;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.core.InAppModuleInterface;
import pl.tallatia.cofinapp.module.ui.inappMain.InAppMainActivity;
import standin.CofServer;

/**
 * The module's InApp (Masterpass) part (P3d), which the app initializes but never starts: pairing
 * and checkout through InAppMainActivity and ApiEngine to the host's callbacks, against the
 * card-on-file server stand-in's wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppModuleTest {

    private CofServer cof;
    /**
     * Labels of host callbacks in arrival order; a test clears it between flows so later waits see
     * only new callbacks.
     */
    private final List<String> host = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cof = CofServer.start(18082);
        // The module is initialized with the recording host and the test application before any
        // flow starts.
        CofInAppModule.initInAppModule(true, 5, new Host(), false, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        cof.stop();
    }

    @Test
    public void pairedWalletPaysThroughTheConnectedCheckout() throws Exception {
        // Pairing alone: pairingSuccess must reach the host and the activity must finish; the
        // checkout that follows then uses the paired wallet.
        CofInAppModule.startInAppPairingModule("1");
        InAppMainActivity pairing = open();
        followWalletPage(pairing);
        waitFor(() -> host.contains("pairingSuccess"));
        assertTrue(pairing.isFinishing());

        cof.acceptNextPayment();
        checkoutWithPairedWallet();
        waitFor(() -> host.contains("paymentSuccess") && host.contains("moduleClosed"));
    }

    // a checkout that the wallet charges at once (DEPOSITED) is paid, with pairing and connected
    @Test
    public void depositedCheckoutsReachTheHostAsPaid() throws Exception {
        // The first checkout runs unpaired, straight through the wallet page; after the list is
        // cleared, the second runs through the paired wallet's pre-checkout dialog. Both must end
        // with paymentSuccess and moduleClosed.
        cof.depositNextPayment();
        CofInAppModule.startInAppPaymentModule(payment());
        followWalletPage(open());
        waitFor(() -> host.contains("paymentSuccess") && host.contains("moduleClosed"));

        host.clear();
        cof.depositNextPayment();
        checkoutWithPairedWallet();
        waitFor(() -> host.contains("paymentSuccess") && host.contains("moduleClosed"));
    }

    @Test
    public void unpairedWalletPairsDuringCheckoutAndTheRefusalReachesTheHost() throws Exception {
        // No payment is queued on the server, so the checkout that pairs on the way is refused:
        // the host gets unknownError and moduleClosed, never paymentSuccess.
        CofInAppModule.startInAppPaymentModule(payment());
        InAppMainActivity checkout = open();
        followWalletPage(checkout);
        waitFor(() -> host.contains("unknownError") && host.contains("moduleClosed"));
        assertTrue(!host.contains("paymentSuccess"));
    }

    /** The connected checkout: the pre-checkout dialog shows the paired wallet's card, then buy. */
    private static void checkoutWithPairedWallet() throws Exception {
        CofInAppModule.startInAppPaymentModule(payment());
        InAppMainActivity checkout = open();
        // the pre-checkout dialog, not the progress dialog before it
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.inapp_accept_dialog_tv_shop) != null);
        // Waiting for the shop field tells the pre-checkout dialog apart from the progress dialog
        // of the same type shown before it.
        MaterialDialog precheckout = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("MKM Koszalin", ((TextView) precheckout.findViewById(R.id.inapp_accept_dialog_tv_shop)).getText().toString());
        // The dialog names the paired wallet's card, and its buy button leads to the wallet page.
        assertEquals("Portfel Visa - 1111", ((TextView) precheckout.findViewById(R.id.inapp_accept_dialog_et_card_name)).getText().toString());
        precheckout.findViewById(R.id.inapp_accept_dialog_btn_buy).performClick();
        followWalletPage(checkout);
    }

    private static InAppPayment payment() {
        // Every checkout uses the same values; the last one is the shop name the pre-checkout
        // dialog must show.
        return new InAppPayment("1", "MKM", "PLN", "320", new ArrayList<>(), "77", "320", "MKM Koszalin");
    }

    private static InAppMainActivity open() {
        // Takes the next activity the application started, which must be InAppMainActivity, and
        // builds it through setup.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppMainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InAppMainActivity.class, started).setup().get();
    }

    /** The wallet page the module loaded; its confirm link leads the WebView to the callback URL. */
    private static void followWalletPage(InAppMainActivity activity) throws Exception {
        WebView web = activity.findViewById(R.id.inapp_wv_content);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded URL is fetched for its HTML, and the first href in it is taken as the confirm
        // link.
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(get(shadowOf(web).getLastLoadedUrl()));
        assertTrue(link.find());
        // The link is handed to the WebView client's onPageStarted as though the WebView had
        // started loading it.
        shadowOf(web).getWebViewClient().onPageStarted(web, link.group(1), null);
        idle();
    }

    /** The host app's side: its session token and the outcomes it is told. */
    private class Host implements InAppModuleInterface {
        /**
         * Returns a fixed session token; every other callback only records its label.
         */
        @Override public String returnSessionToken() { return "user-token"; }
        @Override public void onSessionExpiredOrTokenError() { host.add("sessionExpired"); }
        @Override public void onExternalError() { host.add("externalError"); }
        @Override public void onCardNotFound() { host.add("cardNotFound"); }
        @Override public void onCardExpired() { host.add("cardExpired"); }
        @Override public void onCardBlockedCvc() { host.add("cardBlockedCvc"); }
        @Override public void onCvcError() { host.add("cvcError"); }
        @Override public void onCardNotVerified() { host.add("cardNotVerified"); }
        @Override public void onLackOfFounds() { host.add("lackOfFunds"); }
        @Override public void onInvalidMpin() { host.add("invalidMpin"); }
        @Override public void onSecurityIssueCardBlocked() { host.add("cardBlocked"); }
        @Override public void onTransactionLimitReached() { host.add("limitReached"); }
        @Override public void onPaymentSuccess(String message) { host.add("paymentSuccess"); }
        @Override public void onPairingSuccess() { host.add("pairingSuccess"); }
        @Override public void onPairingFailure() { host.add("pairingFailure"); }
        @Override public void onModuleClosed() { host.add("moduleClosed"); }
        @Override public void onUnknownError() { host.add("unknownError"); }
        @Override public void onResponseFailure() { host.add("responseFailure"); }
    }
}
