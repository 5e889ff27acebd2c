package pl.talrirel.mkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import pl.przelewy24.p24lib.transfer.TransferActivity;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.login.LoginActivity;
import pl.talrirel.mkm.utils.UserPreferences;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiLoginActivity;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;
import standin.MkmServer;

/**
 * Buying tickets (J11-J14) from the main menu against the MKM server stand-in, paid or not through
 * the Przelewy24 stand-in, and the rules the purchase screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

    private MkmServer server;
    private MainMenuActivity main;
    private Intent buyIntent;
    private BuyTicketActivity buy;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // jan is logged in and has no PIN, so the start goes straight to the main menu
        JSONObject login = new JSONObject(post("api/mkm_login/2/",
                "{\"email\":\"jan@example.com\",\"password\":\"Haslo1234\",\"registration_id\":\"empty\",\"city_id\":2}"));
        MKMAccountManager.createNewAccount(RuntimeEnvironment.getApplication(), login.getString("token"), "jan@example.com", "Haslo1234");
        UserPreferences.setPinEnabled(RuntimeEnvironment.getApplication(), false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        main = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(loginActivity).getNextStartedActivity()).setup().get();
        ListView menu = main.findViewById(R.id.main_listview);
        shadowOf(menu).populateItems();
        shadowOf(menu).clickFirstItemContainingText(main.getString(R.string.navigation_drawer_buy_ticket));
        buyIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        buy = Robolectric.buildActivity(BuyTicketActivity.class, buyIntent).setup().get();
        shadowOf(buy).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void oneUseTicketUnpaidShowsFailure() {
        click(R.string.buying_ticket_one_use);
        click(R.string.buying_regular);
        tapTicket("Bilet jednorazowy 60-minutowy normalny");
        click(R.string.buying_buy);
        payWithPrzelewy24(false);
        assertEquals(main.getString(R.string.transaction_failure), dialogMessage());
    }

    @Test
    public void oneUseTicketPaidAppearsInTicketList() {
        click(R.string.buying_ticket_one_use);
        click(R.string.buying_regular);
        tapTicket("Bilet jednorazowy 60-minutowy normalny");
        click(R.string.buying_buy);
        payWithPrzelewy24(true);
        assertEquals(main.getString(R.string.ticket_buy_success), dialogMessage());

        shadowOf(main).clearNextStartedActivities();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), list.getComponent().getClassName());
        final TicketListActivity tickets = Robolectric.buildActivity(TicketListActivity.class, list).setup().get();
        final ListView rows = tickets.findViewById(R.id.ticket_listview);
        waitFor(() -> {
            shadowOf(rows).populateItems();
            return shadowOf(rows).findIndexOfItemContainingText("Bilet jednorazowy 60-minutowy normalny") >= 0;
        });
    }

    @Test
    public void seasonTicketFromItsFormIsBought() {
        click(R.string.buying_ticket_season);
        click(R.string.buying_regular);
        tapTicket("Bilet miesięczny normalny");
        click(R.string.buying_buy);
        // the form from the server: a start date and a consent checkbox
        waitFor(() -> buy.findViewById(R.id.season_ticket_form_check_box_1) != null);
        pickStartDate(2031, 3, 15);
        buy.findViewById(R.id.season_ticket_form_check_box_1).performClick();
        click(R.string.next);

        waitFor(() -> buy.findViewById(R.id.ticket_date_end_summary) != null);
        assertEquals("Bilet miesięczny normalny", text(R.id.ticket_name_summary));
        assertEquals("2031-03-15", text(R.id.ticket_date_start_summary));
        assertEquals("2031-04-14", text(R.id.ticket_date_end_summary));
        payWithPrzelewy24(true);
        assertEquals(main.getString(R.string.ticket_season_buy_success), dialogMessage());
    }

    @Test
    public void familyTicketIsBought() {
        click(R.string.buying_ticket_family);
        tapTicket("Bilet rodzinny weekendowy");
        click(R.string.buying_buy);
        payWithPrzelewy24(true);
        assertEquals(main.getString(R.string.ticket_buy_success), dialogMessage());
    }

    @Test
    public void carnetIsBought() {
        click(R.string.buying_ticket_carnets);
        click(R.string.buying_regular);
        tapTicket("Karnet 10 biletów 60-minutowych");
        click(R.string.buying_buy);
        payWithPrzelewy24(true);
        // carnets are grouped with season tickets in the purchase result
        assertEquals(main.getString(R.string.ticket_season_buy_success), dialogMessage());
    }

    @Test
    public void cardOnFileAndInAppPaymentsOpenTheirModules() {
        click(R.string.buying_ticket_one_use);
        click(R.string.buying_regular);
        tapTicket("Bilet jednorazowy 60-minutowy normalny");
        click(R.string.buying_buy);
        // Masterpass is the default choice: card-on-file module
        click(R.string.buying_pay);
        assertEquals(CofMainActivity.class.getName(), nextStarted().getComponent().getClassName());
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
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        idle();
        assertNotNull(find(buy, "Student - 51%"));
        click(R.string.next);

        // 51% off 3.20 zł is 1.57 zł; two of them make 3.14 zł
        View row = tapTicket("Bilet jednorazowy 60-minutowy ulgowy");
        assertTrue(((TextView) row.findViewById(R.id.new_ticket_price)).getText().toString().contains("1.57"));
        row.findViewById(R.id.new_ticket_plus).performClick();
        idle();
        assertTrue(text(R.id.new_ticket_sum).contains("3.14"));
        click(R.string.buying_buy);
        waitFor(() -> buy.findViewById(R.id.ticket_sum) != null);
        assertTrue(text(R.id.ticket_sum).contains("3.14"));
        assertEquals(View.GONE, buy.findViewById(R.id.linearLayoutEndDate).getVisibility());
    }

    @Test
    public void seasonFormRulesAndQuarterEndDate() {
        click(R.string.buying_ticket_3_months);
        click(R.string.buying_regular);
        tapTicket("Bilet kwartalny normalny");
        click(R.string.buying_buy);
        waitFor(() -> buy.findViewById(R.id.season_ticket_form_check_box_1) != null);
        pickStartDate(2031, 1, 1);
        // without the consent the form is refused
        click(R.string.next);
        assertEquals(buy.getString(R.string.fill_all_data), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        buy.findViewById(R.id.season_ticket_form_check_box_1).performClick();
        click(R.string.next);
        waitFor(() -> buy.findViewById(R.id.ticket_date_end_summary) != null);
        assertEquals("2031-03-31", text(R.id.ticket_date_end_summary));
    }

    @Test
    public void countsRefusedByTheServerShowTheError() {
        click(R.string.buying_ticket_daily);
        click(R.string.buying_regular);
        View row = tapTicket("Bilet dobowy normalny");
        for (int i = 0; i < 20; i++) {
            row.findViewById(R.id.new_ticket_plus).performClick();
        }
        idle();
        click(R.string.buying_buy);
        click(R.string.buying_pay_przelewy24);
        click(R.string.buying_pay);
        String error = buy.getString(R.string.server_error, "PRISE_COUNT_ERROR");
        waitFor(() -> error.equals(dialogMessage()));
        assertNull(shadowOf(buy).getNextStartedActivityForResult());
    }

    // ---- the user's steps -------------------------------------------------------------------

    private void click(int textRes) {
        final String text = buy.getString(textRes);
        waitFor(() -> find(buy, text) != null);
        find(buy, text).performClick();
        idle();
    }

    /** Taps the ticket's row in the offer, which selects one of it; returns the row. */
    private View tapTicket(final String name) {
        waitFor(() -> find(buy, name) != null);
        View row = find(buy, name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        // the list is bound again: the row that now shows the ticket
        ((View) row.getParent()).requestLayout();
        idle();
        row = find(buy, name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void pickStartDate(int year, int month, int day) {
        buy.findViewById(R.id.season_ticket_form_date_1).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Chooses Przelewy24 and pays; the stand-in pays only when told to. Its answer goes back to the
     * purchase screen, and the purchase screen's answer to the main menu.
     */
    private void payWithPrzelewy24(boolean paid) {
        click(R.string.buying_pay_przelewy24);
        if (paid) {
            TransferActivity.acceptNextTransfer();
        }
        click(R.string.buying_pay);
        final ShadowActivity shadowBuy = shadowOf(buy);
        waitFor(() -> shadowBuy.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult transfer = shadowBuy.getNextStartedActivityForResult();
        final TransferActivity p24 = Robolectric.buildActivity(TransferActivity.class, transfer.intent).setup().get();
        waitFor(p24::isFinishing);
        shadowBuy.receiveResult(transfer.intent, shadowOf(p24).getResultCode(), shadowOf(p24).getResultIntent());
        idle();
        assertTrue(buy.isFinishing());
        shadowOf(main).receiveResult(buyIntent, shadowBuy.getResultCode(), shadowBuy.getResultIntent());
        idle();
    }

    private Intent nextStarted() {
        final ShadowActivity shadowBuy = shadowOf(buy);
        waitFor(() -> shadowBuy.peekNextStartedActivity() != null);
        Intent intent = shadowBuy.getNextStartedActivity();
        shadowBuy.clearNextStartedActivities();
        return intent;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private String text(int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The shown view whose text is exactly the given text, or null. */
    private static View find(android.app.Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets background tasks and the HTTP round trips finish, up to 10 s. */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
            throw new AssertionError("condition not met in time");
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in on its port; waits while another run on this machine holds the port. */
    private static MkmServer startServer() throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return MkmServer.start(18080);
            } catch (RuntimeException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
