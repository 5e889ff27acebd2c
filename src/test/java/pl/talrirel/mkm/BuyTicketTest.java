package pl.talrirel.mkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.alertMessage;
import static pl.talrirel.mkm.Screens.chooseRegularTicket;
import static pl.talrirel.mkm.Screens.find;
import static pl.talrirel.mkm.Screens.idle;
import static pl.talrirel.mkm.Screens.mainMenu;
import static pl.talrirel.mkm.Screens.openBuyScreen;
import static pl.talrirel.mkm.Screens.pickDate;
import static pl.talrirel.mkm.Screens.returnResult;
import static pl.talrirel.mkm.Screens.signedInWithoutPin;
import static pl.talrirel.mkm.Screens.start;
import static pl.talrirel.mkm.Screens.tapTicket;
import static pl.talrirel.mkm.Screens.text;
import static pl.talrirel.mkm.Screens.ticketInList;
import static pl.talrirel.mkm.Screens.waitFor;

import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pl.przelewy24.p24lib.transfer.TransferActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiLoginActivity;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;
import standin.MkmServer;

/**
 * Buying tickets from the main menu against the MKM server stand-in, paid or not through
 * the Przelewy24 stand-in, and the rules the purchase screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

    /**
     * Started before sign-in because signedInWithoutPin logs in against it, and stopped after each
     * test.
     */
    private MkmServer server;
    private MainMenuActivity main;
    /**
     * Kept so the purchase screen's result can be returned to the main menu with the request code
     * it was started with.
     */
    private ShadowActivity.IntentForResult toBuy;
    private BuyTicketActivity buy;

    @Before
    public void setUp() throws Exception {
        // The port matches the address in Screens.MKM that the app and the helpers call.
        server = MkmServer.start(18080);
        signedInWithoutPin();
        main = mainMenu().get();
        toBuy = openBuyScreen(main);
        buy = start(toBuy);
        // Forgets what the purchase screen started while opening, so nextStarted and the result
        // checks see only what each test's own clicks start.
        shadowOf(buy).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so nothing the server holds carries over
        // between tests.
        server.stop();
    }

    @Test
    public void oneUseTicketUnpaidShowsFailure() {
        chooseRegularTicket(buy, R.string.buying_ticket_one_use, "Bilet jednorazowy 60-minutowy normalny");
        payWithPrzelewy24(false);
        assertEquals(main.getString(R.string.transaction_failure), alertMessage());
    }

    @Test
    public void oneUseTicketPaidAppearsInTicketList() {
        chooseRegularTicket(buy, R.string.buying_ticket_one_use, "Bilet jednorazowy 60-minutowy normalny");
        payWithPrzelewy24(true);
        assertEquals(main.getString(R.string.ticket_buy_success), alertMessage());
        ticketInList(main, "Bilet jednorazowy 60-minutowy normalny");
    }

    @Test
    public void seasonTicketFromItsFormIsBought() {
        chooseRegularTicket(buy, R.string.buying_ticket_season, "Bilet miesięczny normalny");
        // the form from the server: a start date and a consent checkbox
        waitFor(() -> buy.findViewById(R.id.season_ticket_form_check_box_1) != null);
        // A monthly ticket from 15 March is expected to end on 14 April, one month less a day.
        pickDate(buy.findViewById(R.id.season_ticket_form_date_1), 2031, 3, 15);
        buy.findViewById(R.id.season_ticket_form_check_box_1).performClick();
        click(R.string.next);

        waitFor(() -> buy.findViewById(R.id.ticket_date_end_summary) != null);
        assertEquals("Bilet miesięczny normalny", text(buy, R.id.ticket_name_summary));
        assertEquals("2031-03-15", text(buy, R.id.ticket_date_start_summary));
        assertEquals("2031-04-14", text(buy, R.id.ticket_date_end_summary));
        payWithPrzelewy24(true);
        assertEquals(main.getString(R.string.ticket_season_buy_success), alertMessage());
    }

    @Test
    public void familyTicketIsBought() {
        // The family offer is listed without a regular or reduced fare step.
        click(R.string.buying_ticket_family);
        tapTicket(buy, "Bilet rodzinny weekendowy");
        click(R.string.buying_buy);
        payWithPrzelewy24(true);
        assertEquals(main.getString(R.string.ticket_buy_success), alertMessage());
    }

    @Test
    public void carnetIsBought() {
        chooseRegularTicket(buy, R.string.buying_ticket_carnets, "Karnet 10 biletów 60-minutowych");
        payWithPrzelewy24(true);
        // carnets are grouped with season tickets in the purchase result
        assertEquals(main.getString(R.string.ticket_season_buy_success), alertMessage());
    }

    @Test
    public void cardOnFileAndInAppPaymentsOpenTheirModules() {
        chooseRegularTicket(buy, R.string.buying_ticket_one_use, "Bilet jednorazowy 60-minutowy normalny");
        // Masterpass is the default choice: card-on-file module
        click(R.string.buying_pay);
        // nextStarted clears the started screens, so the second check below sees only what the
        // second pay click starts.
        assertEquals(CofMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Switching the payment choice to Visa makes the same pay button open the in-app login
        // module instead.
        click(R.string.buying_pay_visa);
        click(R.string.buying_pay);
        assertEquals(TallatiaApiLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reducedTicketsShowDiscountPricesAndSums() {
        click(R.string.buying_ticket_one_use);
        click(R.string.buying_reduced);
        // two discounts on offer: the discount screen lets the user pick one
        waitFor(() -> find(buy, "Uczeń - 49%") != null);
        AppCompatSpinner spinner = buy.findViewById(R.id.discount_spinner);
        // Index 0 is the student-pupil discount shown first and index 1 is the student one, whose
        // label replaces it after the selection.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        idle();
        assertNotNull(find(buy, "Student - 51%"));
        click(R.string.next);

        // 51% off 3.20 zł is 1.57 zł; two of them make 3.14 zł
        View row = tapTicket(buy, "Bilet jednorazowy 60-minutowy ulgowy");
        assertTrue(((TextView) row.findViewById(R.id.new_ticket_price)).getText().toString().contains("1.57"));
        row.findViewById(R.id.new_ticket_plus).performClick();
        idle();
        assertTrue(text(buy, R.id.new_ticket_sum).contains("3.14"));
        click(R.string.buying_buy);
        waitFor(() -> buy.findViewById(R.id.ticket_sum) != null);
        assertTrue(text(buy, R.id.ticket_sum).contains("3.14"));
        // The one-use summary hides the end-date row, unlike the season summaries.
        assertEquals(View.GONE, buy.findViewById(R.id.linearLayoutEndDate).getVisibility());
    }

    @Test
    public void seasonFormRulesAndQuarterEndDate() {
        // A quarterly ticket from 1 January is expected to end on 31 March, three months less a
        // day.
        chooseRegularTicket(buy, R.string.buying_ticket_3_months, "Bilet kwartalny normalny");
        waitFor(() -> buy.findViewById(R.id.season_ticket_form_check_box_1) != null);
        pickDate(buy.findViewById(R.id.season_ticket_form_date_1), 2031, 1, 1);
        // without the consent the form is refused
        click(R.string.next);
        assertEquals(buy.getString(R.string.fill_all_data), alertMessage());
        // The refusal alert is closed so the later alert checks do not read it again.
        ShadowDialog.getLatestDialog().dismiss();

        buy.findViewById(R.id.season_ticket_form_check_box_1).performClick();
        click(R.string.next);
        waitFor(() -> buy.findViewById(R.id.ticket_date_end_summary) != null);
        assertEquals("2031-03-31", text(buy, R.id.ticket_date_end_summary));
    }

    @Test
    public void countsRefusedByTheServerShowTheError() {
        click(R.string.buying_ticket_daily);
        click(R.string.buying_regular);
        View row = tapTicket(buy, "Bilet dobowy normalny");
        // The tap already selected one ticket, so 20 more clicks ask for 21, a count the server
        // refuses.
        for (int i = 0; i < 20; i++) {
            row.findViewById(R.id.new_ticket_plus).performClick();
        }
        idle();
        click(R.string.buying_buy);
        click(R.string.buying_pay_przelewy24);
        click(R.string.buying_pay);
        String error = buy.getString(R.string.server_error, "PRISE_COUNT_ERROR");
        waitFor(() -> error.equals(alertMessage()));
        // No transfer screen was started, so the refusal comes before payment.
        assertNull(shadowOf(buy).getNextStartedActivityForResult());
    }

    // ---- the user's steps -------------------------------------------------------------------

    private void click(int textRes) {
        Screens.click(buy, buy.getString(textRes));
    }

    /**
     * Chooses Przelewy24 and pays; the stand-in pays only when told to. Its answer goes back to the
     * purchase screen, and the purchase screen's answer to the main menu.
     */
    private void payWithPrzelewy24(boolean paid) {
        // Selects the payment choice that the pay button then acts on.
        click(R.string.buying_pay_przelewy24);
        if (paid) {
            // Set before the pay click so the transfer screen built below reports a payment;
            // otherwise it reports none.
            TransferActivity.acceptNextTransfer();
        }
        click(R.string.buying_pay);
        ShadowActivity shadowBuy = shadowOf(buy);
        // The transfer screen is started only after the server has answered the order, so the test
        // waits for it.
        waitFor(() -> shadowBuy.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult transfer = shadowBuy.getNextStartedActivityForResult();
        TransferActivity p24 = Robolectric.buildActivity(TransferActivity.class, transfer.intent).setup().get();
        returnResult(p24, buy, transfer);
        // The purchase screen finishes once it has the transfer result, and only then is its own
        // result ready for the main menu.
        assertTrue(buy.isFinishing());
        returnResult(buy, main, toBuy);
    }

    private Intent nextStarted() {
        ShadowActivity shadowBuy = shadowOf(buy);
        waitFor(() -> shadowBuy.peekNextStartedActivity() != null);
        // Returns the next started intent, whether or not it was started for a result.
        Intent intent = shadowBuy.getNextStartedActivity();
        shadowBuy.clearNextStartedActivities();
        return intent;
    }
}
