/*
 * Drives the card-on-file payment screen end to end under Robolectric, with an MKM server on port
 * 18080 and a card-on-file server on port 18082 started fresh for each test. Each test first seeds
 * the card-on-file server with stored cards or an accepted next payment. It then goes from the
 * main menu through the buy screen into CofMainActivity with openPaymentScreen and acts as the
 * user on fields, dialogs and the bank WebView. Outcomes are read from the main menu's message,
 * the dialogs on screen and the server's card records. The helpers use the screens kept in the
 * fields, so they only work after openPaymentScreen has set buy, toBuy and pay.
 */
package pl.tallatia.cofinapp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.alertMessage;
import static pl.talrirel.mkm.Screens.chooseRegularTicket;
import static pl.talrirel.mkm.Screens.click;
import static pl.talrirel.mkm.Screens.find;
import static pl.talrirel.mkm.Screens.idle;
import static pl.talrirel.mkm.Screens.mainMenu;
import static pl.talrirel.mkm.Screens.openBuyScreen;
import static pl.talrirel.mkm.Screens.returnResult;
import static pl.talrirel.mkm.Screens.signedInWithoutPin;
import static pl.talrirel.mkm.Screens.start;
import static pl.talrirel.mkm.Screens.text;
import static pl.talrirel.mkm.Screens.ticketInList;
import static pl.talrirel.mkm.Screens.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.talrirel.mkm.BuyTicketActivity;
import pl.talrirel.mkm.MainMenuActivity;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.ThreeDSJavaScriptInterface;
import pl.tallatia.cofinapp.module.ui.cardsListActivity.CardsListActivity;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;
import standin.CofServer;
import standin.MkmServer;

/**
 * The card-on-file payment (P3) from the app's buy screen against the MKM and card-on-file
 * server stand-ins: paying with a stored card through each 3-D Secure path, adding and verifying
 * a card, the cards list with delete, and the form checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CofPaymentTest {

    /**
     * Name of the one-time ticket the buy screen is set to; a successful purchase must later list
     * it on the main menu.
     */
    private static final String TICKET = "Bilet jednorazowy 60-minutowy normalny";

    private MkmServer mkm;
    private CofServer cof;
    private MainMenuActivity main;
    /**
     * Request from the main menu that started the buy screen; resultMessage needs it to route the
     * buy screen's result back to the menu.
     */
    private ShadowActivity.IntentForResult toBuy;
    private BuyTicketActivity buy;
    /**
     * Kept besides pay so a test can send lifecycle events to the screen, such as regained window
     * focus.
     */
    private ActivityController<CofMainActivity> cofController;
    private CofMainActivity pay;

    @Before
    public void setUp() throws Exception {
        // Both servers start before the sign-in, so that the sign-in and the main menu built next
        // can reach them; tearDown stops them in reverse order.
        mkm = MkmServer.start(18080);
        cof = CofServer.start(18082);
        signedInWithoutPin();
        main = mainMenu().get();
    }

    @After
    public void tearDown() {
        cof.stop();
        mkm.stop();
    }

    // ---- P3a: pay with a stored card --------------------------------------------------------

    @Test
    public void frictionlessPaymentEndsInTheAppsSuccessMessage() {
        cof.addVerifiedCard("4111111111111111", "Visa", "12/30");
        openPaymentScreen();
        // The stored card's name appears in the card field, and the amount field carries the
        // one-time ticket's price.
        assertEquals("Visa", text(pay, R.id.cof_main_activity_et_card_name));
        assertTrue(text(pay, R.id.cof_main_activity_tv_ammount).contains("3.20 PLN"));

        // The server is told to accept the next payment before the CVC is sent; this path never
        // confirms a bank page.
        cof.acceptNextPayment();
        payWithCvc("123");
        // Success is judged twice: by the message the main menu shows once the results are routed
        // back, and by the ticket appearing in its list.
        assertEquals(main.getString(pl.talrirel.mkm.R.string.ticket_buy_success), resultMessage());
        ticketInList(main, TICKET);
    }

    /**
     * Same steps with a different stored card, but the bank page must be confirmed and no accepted
     * payment is queued on the server, so the app ends with its failure message.
     */
    @Test
    public void challengePageThenRefusedPaymentEndsInTheAppsFailureMessage() throws Exception {
        cof.addVerifiedCard("5555555555554442", "Mastercard", "12/30");
        openPaymentScreen();
        payWithCvc("123");
        confirmBankPage();
        assertEquals(main.getString(pl.talrirel.mkm.R.string.transaction_failure), resultMessage());
    }

    /**
     * Here the bank page is confirmed and an accepted payment is queued, so the same steps end in
     * success.
     */
    @Test
    public void cardWithout3ds2IsConfirmedWith3ds1AndPaid() throws Exception {
        cof.addVerifiedCard("4000000000000003", "Stara karta", "12/30");
        openPaymentScreen();
        cof.acceptNextPayment();
        payWithCvc("123");
        confirmBankPage();
        assertEquals(main.getString(pl.talrirel.mkm.R.string.ticket_buy_success), resultMessage());
    }

    // ---- P3b: add a card and verify it ------------------------------------------------------

    @Test
    public void newCardIsAddedVerifiedWith3dsAndAmountAndOffered() throws Exception {
        openPaymentScreen();
        // With no stored cards, the screen shows its no-cards container.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.cof_main_activity_ll_no_cards_container).getVisibility());

        pay.findViewById(R.id.cof_main_activity_btn_add_card).performClick();
        idle();
        ((EditText) pay.findViewById(R.id.cof_card_new_fragm_et_card_name)).setText("Moja karta");
        ((EditText) pay.findViewById(R.id.cof_card_new_fragm_et_card_number)).setText("4111111111111111");
        // The number field groups the digits in fours as they are entered.
        assertEquals("4111 1111 1111 1111", text(pay, R.id.cof_card_new_fragm_et_card_number));
        // An expiry one year ahead is picked through the date dialog.
        pickNextYearsExpiry();
        ((EditText) pay.findViewById(R.id.cof_card_new_fragm_et_cvc)).setText("123");
        pay.findViewById(R.id.cof_card_new_fragm_btn_add_card).performClick();

        // the merchant asks for strong verification: the bank page, then the charged amount
        waitFor(() -> dialogText(pay.getString(R.string.cards_new_fragment_verify_dialog_message)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the verify dialog leads to the bank page, and only after it to the field for
        // the amount frozen on the card.
        confirmBankPage();
        waitFor(() -> pay.findViewById(R.id.card_verify_amount_fragm_et_freezed_amount) != null);
        ((EditText) pay.findViewById(R.id.card_verify_amount_fragm_et_freezed_amount)).setText(cof.verificationCharge(1));
        // The amount typed in is the one the card-on-file server reports for its verification
        // charge, so the check against the frozen amount passes.
        pay.findViewById(R.id.card_verify_amount_fragm_btn_accept).performClick();
        waitFor(() -> dialogText(pay.getString(R.string.resp_auth_ok)));

        // back on the payment screen, the verified card is offered
        ShadowDialog.getLatestDialog().dismiss();
        // The screen is told it has window focus again after the dialog was dismissed; the wait
        // that follows expects the accept container, with the new card in the card field.
        cofController.windowFocusChanged(true);
        waitFor(() -> pay.findViewById(R.id.cof_main_activity_ll_accept_container).getVisibility() == View.VISIBLE);
        assertEquals("Moja karta", text(pay, R.id.cof_main_activity_et_card_name));
    }

    // ---- P3c: the cards list with delete ----------------------------------------------------

    @Test
    public void cardsListDeletesACard() {
        cof.addVerifiedCard("4111111111111111", "Visa", "12/30");
        cof.addVerifiedCard("5555555555554444", "Mastercard", "11/29");
        openPaymentScreen();
        ((Toolbar) pay.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_item_cards_list, 0);
        // The toolbar action starts the cards list, which is built from that started intent.
        CardsListActivity list = Robolectric.buildActivity(CardsListActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        waitFor(() -> find(list, "Mastercard") != null);

        // The card name sits in a row whose parent also holds the delete control.
        View row = (View) find(list, "Visa").getParent();
        row.findViewById(R.id.item_card_list_tv_delete).performClick();
        // Deleting needs the confirmation dialog's positive button and then the server's success
        // message; the list must end up holding only the other card.
        waitFor(() -> dialogText(list.getString(R.string.cards_edit_fragment_delete_message)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> dialogText(list.getString(R.string.resp_cards_list_edit_ok)));
        waitFor(() -> find(list, "Visa") == null && find(list, "Mastercard") != null);
    }

    // ---- rules: the form checks -------------------------------------------------------------

    @Test
    public void formsRefuseWrongFieldsWithoutCallingTheServer() {
        cof.addVerifiedCard("4111111111111111", "Visa", "12/30");
        openPaymentScreen();
        ((EditText) pay.findViewById(R.id.cof_main_activity_et_cvc)).setText("12");
        // A two-digit CVC gets the general error on the payment screen's CVC field.
        pay.findViewById(R.id.cof_main_activity_btn_accept_payment).performClick();
        idle();
        assertEquals(pay.getString(R.string.general_fill_correct_data), error(R.id.cof_main_activity_et_cvc));

        pay.findViewById(R.id.cof_main_activity_btn_add_card).performClick();
        idle();
        ((EditText) pay.findViewById(R.id.cof_card_new_fragm_et_card_number)).setText("4111 1111 1111");
        ((EditText) pay.findViewById(R.id.cof_card_new_fragm_et_cvc)).setText("1");
        // A twelve-digit number, an empty name, no picked date and a one-digit CVC each fail their
        // own check, each with its own error text.
        pay.findViewById(R.id.cof_card_new_fragm_btn_add_card).performClick();
        idle();
        assertEquals(pay.getString(R.string.cards_new_fragment_val_incorrect_card_number), error(R.id.cof_card_new_fragm_et_card_number));
        assertEquals(pay.getString(R.string.general_fill_correct_data), error(R.id.cof_card_new_fragm_et_card_name));
        assertEquals(pay.getString(R.string.cards_new_fragment_val_enter_correct_date), error(R.id.cof_card_new_fragm_et_date));
        assertEquals(pay.getString(R.string.general_fill_correct_data), error(R.id.cof_card_new_fragm_et_cvc));
        // The server still knows only the card added before, so the refused form never reached it.
        assertEquals(1, cof.cardDescriptions().length);
    }

    // ---- the user's steps -------------------------------------------------------------------

    /** Buys a one-time ticket with the default payment, the card-on-file one. */
    private void openPaymentScreen() {
        toBuy = openBuyScreen(main);
        buy = start(toBuy);
        chooseRegularTicket(buy, pl.talrirel.mkm.R.string.buying_ticket_one_use, TICKET);
        ShadowActivity shadowBuy = shadowOf(buy);
        // Drains the activities started so far, so that the next one taken after pressing pay is
        // the one the payment started.
        while (shadowBuy.getNextStartedActivity() != null) {
            // the starts so far (the buy screen itself) are not the payment's
        }
        click(buy, buy.getString(pl.talrirel.mkm.R.string.buying_pay));
        waitFor(() -> shadowBuy.peekNextStartedActivity() != null);
        // The started intent must target CofMainActivity, showing that the buy screen's default
        // payment is the card-on-file one.
        Intent started = shadowBuy.getNextStartedActivity();
        assertEquals(CofMainActivity.class.getName(), started.getComponent().getClassName());
        cofController = Robolectric.buildActivity(CofMainActivity.class, started).setup();
        pay = cofController.get();
        // Either container becoming visible shows the screen has finished loading cards, whether
        // or not any are stored.
        waitFor(() -> pay.findViewById(R.id.cof_main_activity_ll_accept_container).getVisibility() == View.VISIBLE
                || pay.findViewById(R.id.cof_main_activity_ll_no_cards_container).getVisibility() == View.VISIBLE);
    }

    private void payWithCvc(String cvc) {
        ((EditText) pay.findViewById(R.id.cof_main_activity_et_cvc)).setText(cvc);
        pay.findViewById(R.id.cof_main_activity_btn_accept_payment).performClick();
        idle();
    }

    /** The bank page's confirm button: its script hands the page's value to the app, off the UI thread. */
    private void confirmBankPage() throws InterruptedException {
        // The bank page arrives as HTML through loadDataWithBaseURL; the regex pulls the argument
        // of its confirm script's Android.setData call, and a match must exist.
        waitFor(() -> pay.findViewById(R.id.webview_content) != null);
        WebView page = pay.findViewById(R.id.webview_content);
        Matcher confirm = Pattern.compile("Android\\.setData\\('([^']*)'\\)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(confirm.find());
        // The bridge registered as "Android" is called with that value on a new thread, as page
        // script would call it off the UI thread; join waits for the call to return.
        ThreeDSJavaScriptInterface bridge = (ThreeDSJavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
        Thread script = new Thread(() -> bridge.setData(confirm.group(1)));
        script.start();
        script.join();
    }

    private void pickNextYearsExpiry() {
        pay.findViewById(R.id.cof_card_new_fragm_et_date).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date dialog's number pickers share one parent; the child at index 1 is taken as the
        // year, and one is added to its value.
        ViewGroup pickers = (ViewGroup) find(picker.getWindow().getDecorView(), NumberPicker.class).getParent();
        NumberPicker year = (NumberPicker) pickers.getChildAt(1);
        year.setValue(year.getValue() + 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The date field must show a two-digit month, a dash and a four-digit year starting with
        // 20.
        assertTrue(text(pay, R.id.cof_card_new_fragm_et_date).matches("[01][0-9]-20[0-9]{2}"));
    }

    /**
     * The COF screen's result goes to the buy screen's host callback; the buy screen's result to
     * the main menu, whose message is returned.
     */
    private String resultMessage() {
        // Routes the results back to the main menu, then reads the alert the menu shows.
        returnResult(buy, main, toBuy);
        return alertMessage();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private String error(int id) {
        View field = pay.findViewById(id);
        // Climbs from the field to the enclosing TextInputLayout that holds the error, so the
        // field must sit inside one; returns null when no error is shown.
        while (!(field instanceof TextInputLayout)) {
            field = (View) field.getParent();
        }
        CharSequence error = ((TextInputLayout) field).getError();
        return error == null ? null : error.toString();
    }

    private static boolean dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while the most recent dialog is showing and contains a view with the given
        // text; used as a waitFor condition.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }
}
