/*
 * Drives the payment library's activities under Robolectric against a local SOAP payment server on
 * port 18081, which is started before each test and stopped after it. The app's own server on
 * 18080 is started only by the test that begins at the app's buy screen. Each test moves between
 * screens the same way: next returns the intent the current activity fired for an expected class,
 * start builds that activity from it, and at the end returnResult hands each result back in
 * reverse launch order. Logging in takes a phone number and then a four-character SMS code that
 * the library fills in without help. A payment succeeds only after approveNextPayment has been
 * called on the server.
 */
package pl.tallatia.api.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.alertMessage;
import static pl.talrirel.mkm.Screens.chooseRegularTicket;
import static pl.talrirel.mkm.Screens.click;
import static pl.talrirel.mkm.Screens.find;
import static pl.talrirel.mkm.Screens.get;
import static pl.talrirel.mkm.Screens.mainMenu;
import static pl.talrirel.mkm.Screens.next;
import static pl.talrirel.mkm.Screens.openBuyScreen;
import static pl.talrirel.mkm.Screens.pickDate;
import static pl.talrirel.mkm.Screens.returnResult;
import static pl.talrirel.mkm.Screens.signedInWithoutPin;
import static pl.talrirel.mkm.Screens.start;
import static pl.talrirel.mkm.Screens.ticketInList;
import static pl.talrirel.mkm.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.talrirel.mkm.BuyTicketActivity;
import pl.talrirel.mkm.MainMenuActivity;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.mpm.masterpass.MasterpassJavaScriptInterface;
import pl.tallatia.api.mpm.masterpass.ThreeDSJavaScriptInterface;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAddActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardVerifyActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardVerifyWebviewActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiLoginActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiMasterpassWebviewActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiPaymentActivity;
import standin.MkmServer;
import standin.SoapPaymentServer;

/**
 * The INAPP payment (pl.tallatia.api) against the SOAP payment stand-in: paying a ticket from the
 * app's buy screen (P2a), adding a card with 3-D Secure (P2b), creating a wallet account (P2c), the
 * Masterpass selector (P2d), and the rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TallatiaApiPaymentTest {

    /**
     * Phone of an account the server already holds. Entering it leads straight to the SMS code,
     * and after login the payment screen lists a saved card, whereas the other numbers used here
     * lead to the wallet choice.
     */
    private static final String SEED_PHONE = "600100200";

    private SoapPaymentServer soap;
    /**
     * Only paysTicketFromTheBuyScreen assigns this. JUnit makes a new instance for each test, so
     * it is null in every other test and tearDown must check it before stopping.
     */
    private MkmServer mkm;

    @Before
    public void setUp() throws Exception {
        // A new server for each test on a fixed port; tearDown stops it so the next test can bind
        // the same port.
        soap = SoapPaymentServer.start(18081);
        // Clears toasts recorded by earlier tests, so getTextOfLatestToast can only return a
        // message shown during this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        soap.stop();
        // Null when the test never needed the app server.
        if (mkm != null) {
            mkm.stop();
        }
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void paysTicketFromTheBuyScreen() throws Exception {
        // The app's backend is needed here because this flow starts at the app's main menu and
        // ends by checking the app's ticket list.
        mkm = MkmServer.start(18080);
        signedInWithoutPin();
        MainMenuActivity main = mainMenu().get();
        // The buy screen is opened for a result, and the returned record is kept so the buy
        // screen's result can later be returned to the main menu.
        ShadowActivity.IntentForResult toBuy = openBuyScreen(main);
        BuyTicketActivity buy = start(toBuy);

        chooseRegularTicket(buy, pl.talrirel.mkm.R.string.buying_ticket_one_use, "Bilet jednorazowy 60-minutowy normalny");
        click(buy, buy.getString(pl.talrirel.mkm.R.string.buying_pay_visa));
        // With the card payment option chosen, the pay button hands over to the library's login
        // activity.
        click(buy, buy.getString(pl.talrirel.mkm.R.string.buying_pay));

        ShadowActivity.IntentForResult toLogin = next(buy, TallatiaApiLoginActivity.class);
        // Kept as library because the result chain must later pass through this very instance on
        // its way back to the buy screen.
        TallatiaApiLoginActivity library = Robolectric.buildActivity(TallatiaApiLoginActivity.class, toLogin.intent).setup().get();
        ShadowActivity.IntentForResult toPayment = logIn(library, SEED_PHONE);
        TallatiaApiPaymentActivity payment = start(toPayment);

        // the user picks the card from the list, types its CVC and pays
        click(payment, "Moja Visa  411111******1111");
        // Tapping the selected card row opens a second TallatiaApiPaymentActivity, which acts as
        // the card list.
        ShadowActivity.IntentForResult toList = next(payment, TallatiaApiPaymentActivity.class);
        TallatiaApiPaymentActivity list = start(toList);
        // A list row's text carries two trailing spaces that the summary row lacks. The list fills
        // in asynchronously, so the test polls until the row exists.
        waitFor(() -> find(list, "Moja Visa  411111******1111  ") != null);
        find(list, "Moja Visa  411111******1111  ").performClick();
        // Delivers the list's result to the payment screen as its activity result, which is how
        // the tapped card becomes the selected one.
        returnResult(list, payment, toList);
        ((EditText) payment.findViewById(R.id.upaidapi_activity_payment_edittext_cvc)).setText("123");
        // Without this call the server refuses the payment, as wrongCodeAndRefusedPaymentAreShown
        // shows.
        soap.approveNextPayment();
        click(payment, payment.getString(R.string.upaidapi_pay_button));

        // The screen finishes only after the server's answer arrives on another thread, so the
        // test polls rather than asserting at once.
        waitFor(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // Results go back up the stack in reverse order of launch: payment to library, library to
        // buy screen, buy screen to main menu. Each call uses the record that launched that
        // screen, so request codes match.
        returnResult(payment, library, toPayment);
        returnResult(library, buy, toLogin);
        returnResult(buy, main, toBuy);
        // The main menu reports success in an alert dialog, not in a toast.
        assertEquals(main.getString(pl.talrirel.mkm.R.string.ticket_buy_success), alertMessage());
        ticketInList(main, "Bilet jednorazowy 60-minutowy normalny");
    }

    @Test
    public void addsCardWithThreeDSecure() throws Exception {
        TallatiaApiLoginActivity library = startLibrary();
        TallatiaApiPaymentActivity payment = start(logIn(library, SEED_PHONE));
        click(payment, "Moja Visa  411111******1111");
        ShadowActivity.IntentForResult toList = next(payment, TallatiaApiPaymentActivity.class);
        TallatiaApiPaymentActivity list = start(toList);

        // The add item in the card list's options menu opens the card form.
        shadowOf(list).clickMenuItem(R.id.upaidapi_menu_add);
        ShadowActivity.IntentForResult toAdd = next(list, TallatiaApiCardAddActivity.class);
        TallatiaApiCardAddActivity add = start(toAdd);
        ((EditText) add.findViewById(R.id.upaidapi_fragment_cardadd_edittext_number)).setText("5555555555554444");
        // The number watcher groups the typed digits into blocks of four separated by spaces.
        assertEquals("5555 5555 5555 4444", ((EditText) add.findViewById(R.id.upaidapi_fragment_cardadd_edittext_number)).getText().toString());
        ((EditText) add.findViewById(R.id.upaidapi_fragment_cardadd_edittext_name)).setText("Druga");
        ((EditText) add.findViewById(R.id.upaidapi_fragment_cardadd_edittext_cvc)).setText("321");
        // Picking year 2031, month 5, day 1 fills the field with a two-digit month and a two-digit
        // year, giving 05/31; the day is not shown.
        pickDate(add.findViewById(R.id.upaidapi_fragment_cardadd_edittext_expdate), 2031, 5, 1);
        assertEquals("05/31", ((EditText) add.findViewById(R.id.upaidapi_fragment_cardadd_edittext_expdate)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.upaidapi_menu_save);

        // cardAdd, cardsList, initialize3DS: the bank's page is shown and confirms through its JS
        ShadowActivity.IntentForResult toWeb = next(add, TallatiaApiCardVerifyWebviewActivity.class);
        TallatiaApiCardVerifyWebviewActivity web = start(toWeb);
        // The bank page is loaded as HTML data, not from a URL. The test reads the setData
        // argument from that HTML and calls the interface registered as Android directly, just as
        // the page's button would.
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.upaidapi_fragment_cardverifywebview_webview));
        ((ThreeDSJavaScriptInterface) webView.getJavascriptInterface("Android")).setData(jsArgument(webView.getLastLoadDataWithBaseURL().data, "setData"));

        // Passing the 3-D Secure data through setData moves the flow on to the mPIN screen.
        ShadowActivity.IntentForResult toVerify = next(web, TallatiaApiCardVerifyActivity.class);
        TallatiaApiCardVerifyActivity verify = start(toVerify);
        // The name typed on the add screen is carried through the web step to the verify screen.
        assertEquals("Druga", ((TextView) verify.findViewById(R.id.upaidapi_fragment_cardverify_textview_cardname)).getText().toString());
        ((EditText) verify.findViewById(R.id.upaidapi_fragment_cardverify_edittext_mpin)).setText("4321");
        ((EditText) verify.findViewById(R.id.upaidapi_fragment_cardverify_edittext_mpin_again)).setText("4321");
        // The mPIN and its repeat must match; saving sends the verification to the server.
        shadowOf(verify).clickMenuItem(R.id.upaidapi_menu_save);

        // Each result is unwound to the screen that launched it, ending at the card list, so the
        // list can refresh.
        returnResult(verify, web, toVerify);
        returnResult(web, add, toWeb);
        returnResult(add, list, toAdd);
        // The success toast is shown by the verify screen, which is why its string is read from
        // verify.
        assertEquals(verify.getString(R.string.resp_cardverify_success), ShadowToast.getTextOfLatestToast());
        // the card list shows the new card as verified
        waitFor(() -> find(list, "Druga  555555******4444  ") != null);
    }

    @Test
    public void createsWalletAccount() throws Exception {
        TallatiaApiLoginActivity library = startLibrary();
        // A number the server does not know, so the library offers a choice of wallets instead of
        // the SMS code.
        enterPhone(library, "600100999");
        click(library, library.getString(R.string.upaidapi_choosewallet_tallatia));
        ShadowActivity.IntentForResult toCreate = next(library, TallatiaApiCreateAccountActivity.class);
        TallatiaApiCreateAccountActivity create = start(toCreate);
        // The registration form arrives with the entered phone already filled in, prefixed with
        // 48.
        assertEquals("48600100999", ((EditText) create.findViewById(R.id.upaidapi_fragment_register_edittext_phone)).getText().toString());
        ((EditText) create.findViewById(R.id.upaidapi_fragment_register_edittext_name)).setText("Anna");
        ((EditText) create.findViewById(R.id.upaidapi_fragment_register_edittext_surname)).setText("Nowak");
        ((EditText) create.findViewById(R.id.upaidapi_fragment_register_edittext_emial)).setText("anna@example.com");
        ((EditText) create.findViewById(R.id.upaidapi_fragment_register_edittext_pass)).setText("Haslo1234");
        ((EditText) create.findViewById(R.id.upaidapi_fragment_register_edittext_pass_again)).setText("Haslo1234");
        // The personal-data consent box is ticked before moving on.
        create.findViewById(R.id.upaidapi_fragment_register_checkbox_personaldata).performClick();
        shadowOf(create).clickMenuItem(R.id.upaidapi_menu_next);

        waitFor(create::isFinishing);
        assertEquals(create.getString(R.string.resp_register_success), ShadowToast.getTextOfLatestToast());
        returnResult(create, library, toCreate);
        // Once account creation returns, the login activity finishes as well.
        assertTrue(library.isFinishing());

        // the new account is known: next time the phone leads to the SMS code
        TallatiaApiLoginActivity again = startLibrary();
        enterPhone(again, "600100999");
        // The resend-code button is on the SMS code screen, so finding it proves the number now
        // counts as a known account.
        assertTrue(find(again, again.getString(R.string.upaidapi_logincode_send_again)) != null);
    }

    @Test
    public void paysWithMasterpassSelector() throws Exception {
        TallatiaApiLoginActivity library = startLibrary();
        // Another unknown number. This time the wallet image button opens the card-selector web
        // page.
        enterPhone(library, "600100777");
        library.findViewById(R.id.upaidapi_fragment_choosewallet_imagebutton_mp).performClick();

        ShadowActivity.IntentForResult toSelector = next(library, TallatiaApiMasterpassWebviewActivity.class);
        TallatiaApiMasterpassWebviewActivity selector = start(toSelector);
        // The WebView is looked up by class in the selector's view tree.
        ShadowWebView webView = shadowOf(find(selector.getWindow().getDecorView(), WebView.class));
        // the page the WebView loads hands over the chosen card
        String page = get(webView.getLastLoadedUrl());
        ((MasterpassJavaScriptInterface) webView.getJavascriptInterface("Android")).setCardId(jsArgument(page, "setCardId"));
        // Handing the selector's result back makes the login activity start the payment screen
        // with the selected card.
        returnResult(selector, library, toSelector);

        ShadowActivity.IntentForResult toPayment = next(library, TallatiaApiPaymentActivity.class);
        TallatiaApiPaymentActivity payment = start(toPayment);
        // The payment screen shows the selector's label in place of a saved card.
        assertTrue(find(payment, payment.getString(R.string.upaidapi_masterpass)) != null);
        soap.approveNextPayment();
        click(payment, payment.getString(R.string.upaidapi_pay_button));
        waitFor(payment::isFinishing);
        returnResult(payment, library, toPayment);
        // The payment result is passed on, so the login activity itself ends with RESULT_OK for
        // the calling app.
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
    }

    @Test
    public void wrongCodeAndRefusedPaymentAreShown() throws Exception {
        TallatiaApiLoginActivity library = startLibrary();
        enterPhone(library, SEED_PHONE);
        EditText code = library.findViewById(R.id.upaidapi_fragment_logincode_edittext_phone);
        // The code field is filled in asynchronously, so the test waits until it holds four
        // characters before reading it.
        waitFor(() -> code.getText().length() == 4);
        String right = code.getText().toString();
        // Picks a four-character code that is sure to differ from the right one: 1111 when the
        // right code is 0000, otherwise 0000.
        code.setText(right.equals("0000") ? "1111" : "0000");
        shadowOf(library).clickMenuItem(R.id.upaidapi_menu_next);
        waitFor(() -> library.getString(R.string.resp_login_wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the login screen stays open, so the user can correct the code.
        assertFalse(library.isFinishing());

        code.setText(right);
        shadowOf(library).clickMenuItem(R.id.upaidapi_menu_next);
        ShadowActivity.IntentForResult toPayment = next(library, TallatiaApiPaymentActivity.class);
        TallatiaApiPaymentActivity payment = start(toPayment);
        // Paying with an empty CVC only shows a prompt toast and sends nothing to the server.
        click(payment, payment.getString(R.string.upaidapi_pay_button));
        assertEquals(payment.getString(R.string.upaidapi_cardadd_type_cvc), ShadowToast.getTextOfLatestToast());
        ((EditText) payment.findViewById(R.id.upaidapi_activity_payment_edittext_cvc)).setText("123");
        // approveNextPayment is not called, so the server refuses this payment.
        click(payment, payment.getString(R.string.upaidapi_pay_button));
        // not approved: the server refuses it, and the app gets no RESULT_OK
        waitFor(payment::isFinishing);
        assertEquals(payment.getString(R.string.upaidapi_pay_rejected), ShadowToast.getTextOfLatestToast());
        returnResult(payment, library, toPayment);
        assertTrue(library.isFinishing());
        // A refused payment reaches the calling app as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).getResultCode());
    }

    // ---- the user's steps -----------------------------------------------------------------------

    /** The library as the app opens it: TallatiaApiPayment for one product, its intent. */
    private TallatiaApiLoginActivity startLibrary() {
        // A single product, built the same way in SoapTasksTest.
        ArrayList<TallatiaApiProduct> products = new ArrayList<>();
        products.add(new TallatiaApiProduct(0, 320, "Bilet jednorazowy", "77", "data"));
        // Only the intent from getInitializePaymentIntent is used; it opens the login activity as
        // an app would.
        Intent intent = new TallatiaApiPayment(RuntimeEnvironment.getApplication(), true, 1, "MKM Koszalin",
                "goPay", "goPayMKM", products, null, "MKM Koszalin").getInitializePaymentIntent();
        return Robolectric.buildActivity(TallatiaApiLoginActivity.class, intent).setup().get();
    }

    private void enterPhone(TallatiaApiLoginActivity library, String phone) {
        ((EditText) library.findViewById(R.id.upaidapi_activity_login_edittext_phone)).setText(phone);
        click(library, library.getString(R.string.upaidapi_next));
        // The login form is hidden only once the server has answered the phone step and the next
        // fragment has replaced it.
        waitFor(() -> library.findViewById(R.id.upaidapi_activity_login_form).getVisibility() == View.GONE);
    }

    /** Phone, then the SMS code (fetched by the library itself on the test environment), then next. */
    private ShadowActivity.IntentForResult logIn(TallatiaApiLoginActivity library, String phone) {
        enterPhone(library, phone);
        EditText code = library.findViewById(R.id.upaidapi_fragment_logincode_edittext_phone);
        // Pressing next before the code has arrived would submit an incomplete code.
        waitFor(() -> code.getText().length() == 4);
        shadowOf(library).clickMenuItem(R.id.upaidapi_menu_next);
        // A right code starts the payment screen, whose intent is returned for the caller to
        // start.
        return next(library, TallatiaApiPaymentActivity.class);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The string the page's button passes to the JS method, e.g. Android.setData('x') gives x. */
    private static String jsArgument(String html, String method) {
        // The method name is inserted into the pattern without escaping, so it must be a plain
        // identifier. The argument must be single-quoted and contain no single quote. Only the
        // first call found is used, and the assertion fails the test if the page has no such call.
        Matcher m = Pattern.compile("Android\\." + method + "\\('([^']+)'\\)").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }
}
