/*
 * Checks the main menu and the screens it opens under Robolectric against an MKM server on port
 * 18080, with a user signed in without a PIN before each test. Tickets are bought directly through
 * the server API and marked paid with the payment status call, then the app's screens load them;
 * some tests write tickets or notifications straight into MKMDbAdapter instead. Results are read
 * from adapters, started intents, alerts, the database and the alarm manager. openMenu sets menu
 * and menuController, the push test rebuilds them when the menu restarts itself, and openTickets
 * opens the menu first if no earlier step did.
 */
package pl.talrirel.mkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.MKM;
import static pl.talrirel.mkm.Screens.alertMessage;
import static pl.talrirel.mkm.Screens.confirmAlert;
import static pl.talrirel.mkm.Screens.drawer;
import static pl.talrirel.mkm.Screens.idle;
import static pl.talrirel.mkm.Screens.mainMenu;
import static pl.talrirel.mkm.Screens.post;
import static pl.talrirel.mkm.Screens.signedInWithoutPin;
import static pl.talrirel.mkm.Screens.waitFor;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import pl.talrirel.mkm.api.GetUserTickets;
import pl.talrirel.mkm.database.MKMDbAdapter;
import pl.talrirel.mkm.database.Notification;
import pl.talrirel.mkm.database.Ticket;
import pl.talrirel.mkm.notification.MKMFirebaseMessagingService;
import standin.MkmServer;

/**
 * The main menu and what it opens against the MKM server stand-in, then
 * the rules these screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static final String MONTHLY = "Bilet miesięczny normalny";
    private static final String ONE_USE = "Bilet jednorazowy 60-minutowy normalny";

    private MkmServer server;
    /**
     * Session token from the sign-in, used in the API paths of buyOneUse, buySeason and the direct
     * server calls.
     */
    private String token;
    private ActivityController<MainMenuActivity> menuController;
    private MainMenuActivity menu;

    @Before
    public void setUp() throws Exception {
        server = MkmServer.start(18080);
        token = signedInWithoutPin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs ------------------------------------------------------------------------------------

    @Test
    public void mainMenuListsTicketsAndOpensThemFromListAndDrawer() {
        openMenu();
        // With no unread notifications the list has three rows and the drawer counter is hidden.
        assertEquals(3, menuList().getCount());
        assertEquals(View.GONE, counter().getVisibility());

        shadowOf(menuList()).clickFirstItemContainingText(menu.getString(R.string.navigation_drawer_my_tickets));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), intent.getComponent().getClassName());
        // The default given to getBooleanExtra is the opposite of the expected value, so a missing
        // extra fails the check.
        assertFalse(intent.getBooleanExtra("ACTIVE_ONLY", true));

        intent = drawer(menu, R.id.nav_ticket_control);
        assertEquals(TicketListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("ACTIVE_ONLY", false));
    }

    @Test
    public void myTicketsComeFromServerIntoStoreWithCodesAndReminders() throws Exception {
        // Two tickets come from the server and one is written only to the local store, so the list
        // must show three once it has loaded.
        buyOneUse();
        buySeason(201, LocalDate.now());
        // a season ticket stored earlier that ends in six hours
        Ticket ending = new Ticket();
        ending.id = 9001;
        ending.name = "Bilet miesięczny ulgowy";
        ending.type = GetUserTickets.TicketType.SEASON_REDUCED;
        ending.dateBuy = new Date();
        // Started a day ago (86,400,000 ms) and ending in six hours (21,600,000 ms), so it is
        // valid now and its end should be the next reminder.
        ending.setStartTime(System.currentTimeMillis() - 86400000L);
        ending.setEndTime(System.currentTimeMillis() + 6 * 3600000L);
        MKMDbAdapter db = new MKMDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertOrUpdateTicket(ending);
        db.close();

        TicketListActivity list = openTickets(R.string.navigation_drawer_my_tickets);
        waitFor(() -> adapterNames(list).size() == 3);
        assertTrue(adapterNames(list).contains(ONE_USE));
        assertTrue(adapterNames(list).contains(MONTHLY));

        db = new MKMDbAdapter(RuntimeEnvironment.getApplication()).open();
        assertEquals(3, db.getTicketsCount());
        assertEquals(6, db.getActiveSecurityCode().length());
        db.close();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // The next scheduled alarm must fire exactly at the ending ticket's end time.
        assertEquals(ending.getDateEndMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // only the tickets valid now are active: not the one-use ticket waiting for activation
        TicketListActivity active = openTickets(R.string.navigation_drawer_active_tickets);
        // The monthly ticket is listed as active, while the one-use ticket, not yet activated, is
        // absent.
        waitFor(() -> adapterNames(active).contains(MONTHLY));
        assertFalse(adapterNames(active).contains(ONE_USE));
    }

    @Test
    public void ticketShowsQrSecurityCodeAndDetails() throws Exception {
        buySeason(201, LocalDate.now());
        TicketListActivity list = openTickets(R.string.navigation_drawer_my_tickets);
        waitFor(() -> adapterNames(list).contains(MONTHLY));
        TicketActivity ticket = tapTicket(list, MONTHLY);

        // The QR image is set later than the screen's setup, so the test waits for a drawable
        // before checking its type.
        waitFor(() -> ((ImageView) ticket.findViewById(R.id.ticket_qr)).getDrawable() != null);
        assertTrue(((ImageView) ticket.findViewById(R.id.ticket_qr)).getDrawable() instanceof BitmapDrawable);
        MKMDbAdapter db = new MKMDbAdapter(RuntimeEnvironment.getApplication()).open();
        assertEquals(db.getActiveSecurityCode(), ((TextView) ticket.findViewById(R.id.ticket_token)).getText().toString());
        db.close();
        TableLayout table = ticket.findViewById(R.id.ticket_details_table_layout);
        assertEquals("Cena", cell(table, 0, 0));
        // The price of type 201 shows as 96,00 zł; the third row's value ends at 00:00 because
        // buySeason starts the ticket at local midnight.
        assertEquals("96,00 zł", cell(table, 0, 1));
        assertTrue(cell(table, 2, 1).matches("\\d\\d\\.\\d\\d\\.\\d{4} 00:00"));
    }

    @Test
    public void ticketIsActivatedAndSeasonTicketCancelled() throws Exception {
        buyOneUse();
        // This season ticket starts tomorrow, so cancelling it must return the whole price.
        buySeason(201, LocalDate.now().plusDays(1));
        TicketListActivity list = openTickets(R.string.navigation_drawer_my_tickets);
        waitFor(() -> adapterNames(list).size() == 2);

        // activation: the server's validity and QR are stored and the ticket is shown
        tapRow(list, ONE_USE);
        confirmAlert();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Ticket shown = shadowOf(list).getNextStartedActivity().getParcelableExtra("TICKET");
        assertTrue(shown.used);
        // The QR from the server starts with MKM and the ticket id, and the same QR is stored
        // locally.
        assertTrue(shown.qr.startsWith("MKM|" + shown.id + "|"));
        assertNotNull(shown.dateStart);
        assertEquals(shown.qr, storedTicket(shown.id).qr);

        // cancellation before the start: the whole price comes back
        cancelButton(list, MONTHLY).performClick();
        confirmAlert();
        waitFor(() -> alertMessage() != null && alertMessage().contains("Zwrot"));
        // The message shows the full price, 96,00 zł, and the stored ticket is marked cancelled.
        assertEquals(list.getString(R.string.ticket_cancel_success, "96,00 zł"), alertMessage());
        assertTrue(storedTicket(ticketByName(list, MONTHLY).id).cancelled);
    }

    @Test
    public void pushMessageIsShownStoredCountedAndRead() throws Exception {
        openMenu();
        // The server creates the notification and answers with its id, the only thing the push
        // carries.
        int id = new JSONObject(post(MKM + "dev/notify",
                "{\"email\":\"jan@example.com\",\"title\":\"Utrudnienia\",\"message\":\"Objazd linii 5\"}")).getInt("id");

        // the push carries only the notification's id
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_id", "" + id);
        Robolectric.buildService(MKMFirebaseMessagingService.class, push).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Starting the service schedules an alarm; sending that alarm's PendingIntent runs its
        // work now.
        alarms.getNextScheduledAlarm().operation.send();
        idle();

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // One system notification results; the menu then restarts itself, and the new instance
        // shows a fourth row and a badge of 1.
        assertEquals(1, shadowOf(notifications).size());
        // the menu rebuilds itself on the broadcast and counts the unread notification
        Intent again = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), again.getComponent().getClassName());
        menuController = Robolectric.buildActivity(MainMenuActivity.class, again).setup();
        menu = menuController.get();
        assertEquals(4, menuList().getCount());
        assertEquals("1", badge());

        // Row 0 is now the notifications row; the list it opens must show the message text fetched
        // from the server.
        shadowOf(menuList()).performItemClick(0);
        Intent listIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), listIntent.getComponent().getClassName());
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, listIntent).setup().get();
        ListView listView = list.findViewById(R.id.notification_listview);
        waitFor(() -> "Objazd linii 5".equals(((Notification) listView.getAdapter().getItem(0)).details));

        // Pausing and resuming makes the menu recount unread notifications: after the list was
        // viewed, it is back to three rows and a hidden counter.
        menuController.pause().resume();
        assertEquals(3, menuList().getCount());
        assertEquals(View.GONE, counter().getVisibility());
    }

    @Test
    public void faqIsLoadedFromServerAndMasterpassPageOpened() {
        openMenu();
        Intent faq = drawer(menu, R.id.nav_faq);
        // The FAQ opens WebViewActivity with the HTML key faq, and its WebView is loaded with text
        // from the server.
        assertEquals("faq", faq.getStringExtra("HTML"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        String page = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(page.contains("Jak kupić bilet?"));

        Intent masterpass = drawer(menu, R.id.nav_about_masterpass);
        assertEquals(WebViewActivity.class.getName(), masterpass.getComponent().getClassName());
        assertEquals("https://masterpass.pl", masterpass.getStringExtra("URL"));
    }

    @Test
    public void facebookPageOpensOutsideTheApp() {
        openMenu();
        Intent facebook = drawer(menu, R.id.nav_facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // no Facebook app here, so the web page
        assertEquals(Uri.parse("https://www.facebook.com/pages/transitapp"), facebook.getData());
    }

    @Test
    public void aboutShowsVersion() {
        openMenu();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, drawer(menu, R.id.nav_about_app)).setup().get();
        assertEquals("Wersja 1.0.5", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    // ---- rules -----------------------------------------------------------------------------------

    @Test
    public void refusedActivationIsShownAndNothingStored() throws Exception {
        buyOneUse();
        TicketListActivity list = openTickets(R.string.navigation_drawer_my_tickets);
        waitFor(() -> adapterNames(list).contains(ONE_USE));
        Ticket stored = ticketByName(list, ONE_USE);
        // meanwhile activated elsewhere
        post(MKM + "api/mkm_activate_ticket/" + token + "/" + stored.id + "/", "{\"activation_data\":\"\"}");

        // The server has already activated this ticket, so the app's own activation request is
        // refused.
        tapRow(list, ONE_USE);
        confirmAlert();
        waitFor(() -> alertMessage() != null && alertMessage().contains("TICKET_ALREADY_USED"));
        // After the refusal no ticket screen is started, and the stored ticket keeps its QR and
        // stays unused.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(stored.qr, storedTicket(stored.id).qr);
        assertFalse(storedTicket(stored.id).used);
    }

    // the store reads back what it writes, the cemetery flag too
    @Test
    public void storedCemeteryTicketKeepsItsFlag() {
        Ticket cemetery = new Ticket();
        cemetery.id = 9002;
        cemetery.name = "Wjazd na cmentarz";
        cemetery.type = GetUserTickets.TicketType.ENTRANCE_TO_CEMETERY;
        cemetery.dateBuy = new Date();
        cemetery.cemetery_ticket = true;
        MKMDbAdapter db = new MKMDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertOrUpdateTicket(cemetery);
        db.close();
        assertTrue(storedTicket(9002).cemetery_ticket);
    }

    @Test
    public void cancellationRefundsUnusedDaysOnlyWhereServerAllowsIt() throws Exception {
        buySeason(201, LocalDate.now());
        buySeason(203, LocalDate.now());
        TicketListActivity list = openTickets(R.string.navigation_drawer_my_tickets);
        waitFor(() -> adapterNames(list).size() == 2);
        // a quarterly ticket is refunded at the office only
        assertEquals(View.GONE, cancelButton(list, "Bilet kwartalny normalny").getVisibility());

        // Cancelling the monthly ticket, which started today, needs the confirmation alert before
        // the refund message appears.
        cancelButton(list, MONTHLY).performClick();
        confirmAlert();
        waitFor(() -> alertMessage() != null && alertMessage().contains("Zwrot"));
        // started today: today is not refunded
        int refund = Integer.parseInt(alertMessage().replaceAll("\\D", ""));
        // Stripping non-digits turns the amount into grosze, e.g. 96,00 zł becomes 9600; a refund
        // above 0 and below 9600 means part of the price was kept back.
        assertTrue(refund > 0 && refund < 9600);
        Ticket cancelled = ticketByName(list, MONTHLY);
        assertTrue(cancelled.cancelled);
        // Once cancelled, the ticket is flagged and its row no longer offers the cancel button.
        assertEquals(View.GONE, cancelButton(list, MONTHLY).getVisibility());
    }

    @Test
    public void unreadCountTakesPolishPluralAndLeavesBuyRowLast() {
        // Three unread and one read notification give a count of 3 with the plural ending for 2 to
        // 4; two more unread make five, which use the ending for five and more.
        addNotifications(false, 1, 2, 3);
        addNotifications(true, 4);
        openMenu();
        assertEquals("3", menuRowText(0, R.id.list_notification_number));
        assertEquals(menu.getString(R.string.notification_end_2_4), menuRowText(0, R.id.list_notification_end));
        assertEquals("3", badge());
        // the buy row keeps its second line below the count row
        assertEquals(menu.getString(R.string.navigation_drawer_buy_ticket_second_line), menuRowText(3, R.id.mainmenu_item_second_line));
        // The row at index 2 hides its second line, unlike the buy row at index 3.
        assertEquals(View.GONE, menuRow(2).findViewById(R.id.mainmenu_item_second_line).getVisibility());

        addNotifications(false, 5, 6);
        menuController.pause().resume();
        assertEquals(menu.getString(R.string.notification_end_5_more), menuRowText(0, R.id.list_notification_end));
    }

    @Test
    public void detailsAreFormattedByTheirType() {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is pinned so that the timestamp formats the same on any machine;
        // finally restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            // Currency values are in grosze with a Polish decimal comma: 1250 becomes 12,50 zł and
            // 5 becomes 0,05 zł, and the capitalized type name is accepted too; text passes
            // through unchanged.
            assertEquals("12,50 zł", format("currency", "1250"));
            assertEquals("0,05 zł", format("Currency", "5"));
            // An epoch-seconds value is shown as day.month.year hour:minute in the pinned zone.
            assertEquals("10.06.2024 08:13", format("timestamp", "1718000000"));
            assertEquals("1234", format("text", "1234"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private void openMenu() {
        menuController = mainMenu();
        menu = menuController.get();
    }

    private ListView menuList() {
        return menu.findViewById(R.id.main_listview);
    }

    private View menuRow(int position) {
        // Builds a fresh row view from the adapter with nothing to reuse, so its text reflects the
        // adapter's current data.
        return menuList().getAdapter().getView(position, null, menuList());
    }

    private String menuRowText(int position, int id) {
        return ((TextView) menuRow(position).findViewById(id)).getText().toString();
    }

    /** The unread count beside the drawer's notifications item. */
    private View counter() {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // The count is the action view of the drawer's notifications item.
        return nav.getMenu().findItem(R.id.nav_notifications).getActionView();
    }

    private String badge() {
        return ((TextView) counter().findViewById(R.id.nav_notification_number)).getText().toString();
    }

    private static void addNotifications(boolean read, int... ids) {
        MKMDbAdapter db = new MKMDbAdapter(RuntimeEnvironment.getApplication()).open();
        for (int i : ids) {
            Notification n = new Notification(i);
            n.title = "MKM";
            n.details = "Komunikat " + i;
            n.date = new Date();
            n.readed = read;
            db.insertOrUpdateNotification(n);
        }
        db.close();
    }

    private TicketListActivity openTickets(int row) {
        // Opens the menu if the test has not yet done so, clicks the row whose text matches the
        // given string, and builds the TicketListActivity this starts.
        if (menu == null) {
            openMenu();
        }
        shadowOf(menuList()).clickFirstItemContainingText(menu.getString(row));
        return Robolectric.buildActivity(TicketListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    private static ArrayList<String> adapterNames(TicketListActivity list) {
        ListView listView = list.findViewById(R.id.ticket_listview);
        ArrayList<String> names = new ArrayList<>();
        // Names in adapter order; ticketByName, tapRow and cancelButton find a row by its index in
        // this list, so the name must be present, or the index is -1.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((Ticket) listView.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static Ticket ticketByName(TicketListActivity list, String name) {
        ListView listView = list.findViewById(R.id.ticket_listview);
        return (Ticket) listView.getAdapter().getItem(adapterNames(list).indexOf(name));
    }

    private static void tapRow(TicketListActivity list, String name) {
        ListView listView = list.findViewById(R.id.ticket_listview);
        shadowOf(listView).performItemClick(adapterNames(list).indexOf(name));
    }

    private static View cancelButton(TicketListActivity list, String name) {
        ListView listView = list.findViewById(R.id.ticket_listview);
        // The row's view is built fresh, so the cancel control's visibility reflects the ticket's
        // current state.
        return listView.getAdapter().getView(adapterNames(list).indexOf(name), null, listView).findViewById(R.id.ticket_item_cancel);
    }

    private static TicketActivity tapTicket(TicketListActivity list, String name) {
        tapRow(list, name);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Tapping a row must start TicketActivity, which is then built from that intent.
        assertEquals(TicketActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
    }

    private static Ticket storedTicket(int id) {
        MKMDbAdapter db = new MKMDbAdapter(RuntimeEnvironment.getApplication()).open();
        // Each read opens its own adapter on the store and closes it after fetching the ticket by
        // id.
        Ticket ticket = db.getTicket((long) id);
        db.close();
        return ticket;
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String format(String type, String value) {
        // The detail is built through Gson from JSON with a placeholder label; the factory picks
        // the formatter by the detail's type.
        Ticket.TicketDetail detail = new Gson().fromJson(
                "{\"label\":\"x\",\"type\":\"" + type + "\",\"value\":\"" + value + "\"}", Ticket.TicketDetail.class);
        return TicketDetailFormatterFactory.createFor(detail).format(detail);
    }

    private void buyOneUse() throws Exception {
        pay(new JSONObject(post(MKM + "api/mkm_buy_one_time_tickets/" + token + "/0/",
                "{\"tickets\":[{\"id\":101,\"count\":1}]}")).getJSONObject("transaction"));
    }

    private void buySeason(int typeId, LocalDate start) throws Exception {
        // The start day becomes epoch seconds at local midnight and is sent as date_start, with
        // accept_terms set to true.
        long seconds = start.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        pay(new JSONObject(post(MKM + "api/mkm_buy_season_ticket/" + token + "/" + typeId + "/0/",
                "{\"fields\":[{\"name\":\"date_start\",\"value\":" + seconds + "}],"
                        + "\"ticketFields\":[{\"name\":\"accept_terms\",\"value\":\"true\"}]}")).getJSONObject("transaction"));
    }

    /** Przelewy24's status call for the transaction. */
    private static void pay(JSONObject transaction) throws Exception {
        // Posts the payment status call with the transaction id as the session id plus its amount;
        // the server must answer OK.
        assertEquals("OK", post(MKM + "api_przelewy24/mkmCallback", "p24_session_id=" + transaction.getInt("transactionId")
                + "&p24_amount=" + transaction.getInt("amount") + "&p24_order_id=1"));
    }
}
