/*
 * Runs the SOAP tasks one at a time against the local payment server. Each task gets a
 * dynamic-proxy listener that records which callback fired and its arguments. setUp constructs a
 * TallatiaApiPayment and throws the object away, keeping only the constructor's effects, before
 * any test takes the engine from TallatiaApiEngine.getSoapEngine. run clears the record, executes
 * a task and blocks until a callback is recorded, then returns that callback's name; args keeps
 * the arguments for the test to read ids and lists from. In everyTaskReachesItsListener later
 * calls use card ids, payment ids and addresses read from earlier ones, so the order of steps
 * matters. The last tests cover renewing an expired session and the card-number rules.
 */
package pl.tallatia.api.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.talrirel.mkm.Screens.get;
import static pl.talrirel.mkm.Screens.waitFor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.mpm.util.TallatiaApiCardNumberWatcherFixed;
import pl.tallatia.api.mpm.validate.TallatiaApiValidateCardAdd;
import pl.tallatia.api.soap.data.SoapEditProfileData;
import pl.tallatia.api.soap.data.SoapGetMasterpassSelectorData;
import pl.tallatia.api.soap.data.SoapLoginData;
import pl.tallatia.api.soap.data.SoapRegisterData;
import pl.tallatia.api.soap.data.result.TallatiaApiShowProfileResult;
import pl.tallatia.api.soap.data.wallet.*;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.*;
import pl.tallatia.api.soap.listener.wallet.*;
import pl.tallatia.api.soap.task.*;
import pl.tallatia.api.soap.task.wallet.*;
import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.Receipt;
import standin.SoapPaymentServer;

/**
 * Every task under soap/task run through its SoapEngine to its listener against the SOAP payment
 * stand-in, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapTasksTest {

    /**
     * Written with the 48 prefix. The check task answers onStatusUserExists for this number, so
     * login can proceed without registering first.
     */
    private static final String PHONE = "48600100200";

    private SoapPaymentServer soap;
    /**
     * The proxy writes here from whichever thread calls the listener while the test thread polls
     * it, so both sides lock on this list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Overwritten by each recorded callback and read by the test after run returns.
     */
    private Object[] args;

    @Before
    public void setUp() throws Exception {
        soap = SoapPaymentServer.start(18081);
        ArrayList<TallatiaApiProduct> products = new ArrayList<>();
        products.add(new TallatiaApiProduct(0, 320, "Bilet", "77", "data"));
        // Constructed only for what its constructor does; the object itself is not kept.
        new TallatiaApiPayment(RuntimeEnvironment.getApplication(), true, 1, "MKM", "goPay", "goPayMKM", products, null, "MKM");
    }

    @After
    public void tearDown() {
        soap.stop();
    }

    @Test
    public void everyTaskReachesItsListener() throws Exception {
        // Most tasks below need the session set up by login.
        logIn();
        SoapEngine engine = TallatiaApiEngine.getSoapEngine();
        assertEquals("onStatusOk", run(new SoapCheckRegulationsTask(l(SoapCheckRegulationsListener.class), PHONE)));
        assertEquals("onStatusOk", run(new SoapRegisterTask(l(SoapRegisterListener.class), new SoapRegisterData(
                "48600100301", "Ewa", "Lis", "ewa@example.com", false, null, SoapRegisterData.GENDER.EMPTY, "Haslo1234"))));
        // This task reports through onTaskEnd with a response, which the listener records as
        // status 1.
        assertEquals("status 1", run(new SoapSetDeviceTokenTask(engine, l(SoapTaskListener.class))));

        // cards
        assertEquals("onStatusOk", run(new SoapCardsListTask(l(SoapCardsListListener.class))));
        // First card of the seeded account. Later steps use it where a card known to the server
        // before the test is needed.
        String seedCard = ((List<Card>) args[0]).get(0).getCardId();
        Card card = new Card();
        card.setCardNumber("5555 5555 5555 4444");
        card.setCardName("Druga");
        card.setExpirationDate(5, 2031);
        assertEquals("onStatusOk", run(new SoapCardsAddTask(l(SoapCardsAddListener.class), card)));
        // The add callback's first argument is the id of the new card, and the card steps below
        // use it.
        String newCard = (String) args[0];
        assertEquals("onStatusOk", run(new SoapCardsEditTask(l(SoapCardsEditListener.class), newCard, "Nowa", 6, 2032, null)));
        assertEquals("onStatusOk", run(new SoapCardsFreezeMoneyTask(l(SoapCardsFreezeMoneyListener.class), newCard, "123", false)));
        // With 1111 as the code, the server answers the authorize call with the bad-authorization
        // callback.
        assertEquals("onStatusBadAuthorizationCode", run(new SoapCardsAuthorizeTask(l(SoapCardsAuthorizeListener.class), "x", newCard, "1111")));
        assertEquals("onStatusOk", run(new SoapCardsInitialize3DSTask(l(SoapCardsInitialize3DSListener.class), newCard)));
        // The 3-D Secure start hands back a payment id and the bank page's HTML.
        int paymentId = (Integer) args[0];
        // (?s) lets the dot match across line breaks, so the whole page is replaced by the setData
        // argument alone, for example a page containing setData('p1') becomes p1. If there is no
        // match the string is left unchanged.
        String pares = ((String) args[1]).replaceAll("(?s).*setData\\('([^']+)'\\).*", "$1");
        assertEquals("onStatusOk", run(new SoapCardsVerify3DSTask(l(SoapCardsVerify3DSListener.class), newCard, paymentId, "123", "1111", pares)));
        assertEquals("onStatusOk", run(new SoapCardsDefaultTask(l(SoapCardsDefaultListener.class), newCard)));
        assertEquals("onStatusOk", run(new SoapCardsChangeMPINTask(l(SoapCardsChangeMPINListener.class), seedCard, "1234", "4321")));
        assertEquals("onStatusOk", run(new SoapCardsResetMpinTask(l(SoapCardsResetMpinListener.class), seedCard)));
        // The new card is removed last, so every earlier card step can still use it.
        assertEquals("onStatusOk", run(new SoapCardsRemoveTask(l(SoapCardsRemoveListener.class), newCard)));

        // payments: declined unless the test approves one
        assertEquals("status 2", run(new SoapBuyTask(l(SoapTaskListener.class), 320, "77", "data", seedCard, "123", null, false, false)));
        soap.approveNextPayment();
        ArrayList<SoapBuyGroupTaskElement> group = new ArrayList<>();
        group.add(new SoapBuyGroupTaskElement(320, "78", "data", seedCard, "123", null, false));
        // The group task ends with a bare onTaskEnd; each element's own response is stored on the
        // element itself.
        assertEquals("onTaskEnd", run(new SoapBuyGroupTask(l(SoapBuyGroupListener.class), group, false)));
        // Status 1 here shows that the approval granted just above applied to this grouped
        // purchase.
        assertEquals(1, group.get(0).getBuySoapEngineResponse().getStatus());
        assertEquals("status 1", run(new SoapGetProvisionTask(engine, l(SoapTaskListener.class), "10000", seedCard, 2)));
        assertEquals("status 1", run(new SoapMasterPassInitializePaymentTask(engine, l(SoapTaskListener.class), "Bilet", 1, 320, "")));
        assertEquals("onStatusOk", run(new SoapGetMasterpassSelectorTask(l(SoapGetMasterpassSelectorListener.class),
                new SoapGetMasterpassSelectorData("", "1", "PLN", new ShoppingCart("77", "", 1, 320)))));
        assertEquals("onStatusOk", run(new SoapTransactionsListTask(l(SoapTransactionsListListener.class), null, 0, 10)));
        // Expects exactly two entries in the history after the payment calls made so far in this
        // test.
        assertEquals(2, ((List<?>) args[0]).size());
        assertEquals("onStatusOk", run(new SoapGetPendingTransactionsTask(l(SoapGetPendingTransactionsListener.class))));
        String pending = ((List<PendingTransaction>) args[0]).get(0).id;
        // No approval is pending, so accepting the pending transaction is refused.
        assertEquals("onStatusPaymentRefused", run(new SoapAcceptPendingTransactionTask(l(SoapAcceptPendingTransactionListener.class), pending, "123", null, null)));
        assertEquals("onStatusOk", run(new SoapCancelPendingTransactionTask(l(SoapCancelPendingTransactionListener.class), pending)));
        // After the cancel the server reports no pending transactions, a callback of its own
        // rather than an empty list.
        assertEquals("onStatusNoPendingTransactions", run(new SoapGetPendingTransactionsTask(l(SoapGetPendingTransactionsListener.class))));
        assertEquals("onStatusOk", run(new SoapGetCouponListTask(l(SoapCouponListListener.class))));

        // profile
        assertEquals("onStatusOk", run(new SoapChangeLimitTask(l(SoapChangeLimitListener.class), 20000)));
        assertEquals("onStatusOk", run(new SoapEditProfileTask(l(SoapEditProfileListener.class),
                new SoapEditProfileData(PHONE, "jan@example.com", "Jan", "Kowalski", "Zwycięstwa 1", "Koszalin", "75-001"))));
        assertEquals("onStatusOk", run(new SoapShowProfileTask(l(SoapShowProfileListener.class))));
        TallatiaApiShowProfileResult profile = (TallatiaApiShowProfileResult) args[0];
        assertEquals("Koszalin", profile.getCity());
        assertEquals("20000", profile.getLimit());

        // wallet: what is added is listed, and goes when removed
        assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentAddTask(l(TallatiaApiWalletDocumentAddListener.class),
                new Document(new ArrayList<>(Arrays.asList("f1", "f2")), "Dowód", Document.DOCUMENT_TYPE.IDENTITY_CARD))));
        assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentsListTask(l(TallatiaApiWalletDocumentsListListener.class))));
        // Listing returns the document just added, with the file ids it was created with.
        Document document = ((List<Document>) args[0]).get(0);
        assertEquals(Arrays.asList("f1", "f2"), document.getFilesIDs());
        assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentRemoveTask(l(TallatiaApiWalletDocumentRemoveListener.class), document.getId())));
        assertEquals("onStatusOk", run(new TallatiaApiWalletReceiptAddTask(l(TallatiaApiWalletReceiptAddListener.class),
                new Receipt(new ArrayList<>(Arrays.asList("r1")), "Zakupy", "12.50", "2026-01-02"))));
        assertEquals("onStatusOk", run(new TallatiaApiWalletReceiptsListTask(l(TallatiaApiWalletReceiptsListListener.class))));
        Receipt receipt = ((List<Receipt>) args[0]).get(0);
        assertEquals("12.50", receipt.getAmount());
        assertEquals("onStatusOk", run(new TallatiaApiWalletReceiptRemoveTask(l(TallatiaApiWalletReceiptRemoveListener.class), receipt.getId())));
        // Every address field is set before the address is sent.
        Address address = new Address();
        address.setStreet("Zwycięstwa");
        address.setNumber("1");
        address.setApartment("");
        address.setCity("Koszalin");
        address.setZipcode("75-001");
        address.setCountryCode("PL");
        address.setCountrySubvision("zachodniopomorskie");
        assertEquals("onStatusOk", run(new TallatiaApiWalletShippingAddTask(l(TallatiaApiWalletShippingAddListener.class), address)));
        assertEquals("onStatusOk", run(new SoapShippingsListTask(l(SoapShippingsListListener.class))));
        // The edit uses the address as listed, since that copy carries the server-side id the edit
        // and the remove need.
        address = ((List<Address>) args[0]).get(0);
        address.setNumber("2");
        assertEquals("onStatusOk", run(new TallatiaApiWalletShippingEditTask(l(TallatiaApiWalletShippingEditListener.class), address)));
        assertEquals("onStatusOk", run(new SoapShippingsListTask(l(SoapShippingsListListener.class))));
        // A fresh listing shows the edited number, so the edit reached the server.
        assertEquals("2", ((List<Address>) args[0]).get(0).getNumber());
        assertEquals("onStatusOk", run(new TallatiaApiWalletShippingRemoveTask(l(TallatiaApiWalletShippingRemoveListener.class), address.getId())));
    }

    @Test
    public void walletPhotosAreUploadedAndKept() throws Exception {
        logIn();
        File[] photos = new File[5];
        // Writes five 200 by 150 JPEG files into the app cache; each task call below uploads one
        // or two of them.
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photos[i])) {
                Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        assertEquals("onStatusOk", run(new SoapCardsListTask(l(SoapCardsListListener.class))));
        String card = ((List<Card>) args[0]).get(0).getCardId();
        assertEquals("onStatusOk", run(new TallatiaApiWalletSendCardPhotosTask(l(TallatiaApiWalletSendCardPhotosListener.class),
                new TallatiaApiWalletSendCardPhotosData(photos[0], photos[1], card), 100)));
        // Card photo ids are read back from the server for that card; the document and receipt
        // tasks pass their ids to the listener instead.
        List<Object> ids = new ArrayList<>(soap.cardPhotos(card));
        assertEquals("onStatusOk", run(new TallatiaApiWalletSendDocumentPhotosTask(l(TallatiaApiWalletSendDocumentPhotosListener.class),
                new TallatiaApiWalletSendDocumentPhotosData(photos[2], photos[3]), 100)));
        ids.addAll((List<?>) args[0]);
        assertEquals("onStatusOk", run(new TallatiaApiWalletSendReceiptPhotosTask(l(TallatiaApiWalletSendReceiptPhotosListener.class),
                new TallatiaApiWalletSendReceiptPhotosData(photos[4]), 100)));
        ids.addAll((List<?>) args[0]);
        // Five distinct ids means each uploaded photo got its own id, and the loop checks that the
        // server holds every one of them.
        assertEquals(5, new HashSet<>(ids).size());
        for (Object id : ids) assertNotNull(soap.photo((String) id));
    }

    @Test
    public void expiredSessionLogsInAgainAndRepeatsTheCall() throws Exception {
        logIn();
        SoapEngine engine = TallatiaApiEngine.getSoapEngine();
        String token = engine.getSessionToken();
        // With the session expired, the cards list first fails. The engine then logs in again and
        // repeats the call, so the listener still gets onStatusOk and the token changes.
        soap.expireSessions();
        assertEquals("onStatusOk", run(new SoapCardsListTask(l(SoapCardsListListener.class))));
        assertNotEquals(token, engine.getSessionToken());

        // when logging in again fails too, the call reports the login's answer
        soap.expireSessions();
        // Replaces the stored SMS code with one sure to differ from it: 1111 when it is 0000,
        // otherwise 0000. This makes the automatic login fail.
        engine.setSmsToken("0000".equals(engine.getSmsToken()) ? "1111" : "0000");
        // Called on the engine directly, not through a task, so the response and its login status
        // can be read at once.
        CardsListSoapEngineResponse response = engine.cardsList();
        assertEquals(SoapEngineResponse.CONNECTION_STATUS_ERROR_LOGIN, response.getConnectionStatus());
        // When the repeated login fails, the response carries the login's own status next to the
        // connection error.
        assertEquals(LoginSoapEngineResponse.STATUS_INVALID_CODE, response.getLoginStatus());
    }

    @Test
    public void cardNumberCheck() {
        assertTrue(TallatiaApiValidateCardAdd.isValidCardNumber("4111111111111111"));
        assertTrue(TallatiaApiValidateCardAdd.isValidCardNumber("5555555555554444"));
        // Changing only the last digit of the accepted number makes it invalid.
        assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("4111111111111112"));
        assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("411111111111"));
        // Spaces are not accepted by the check, so a formatted number has to be cleaned first.
        assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("4111 1111 1111 1111"));
        // Spaces and dashes are stripped, leaving the digits only.
        assertEquals("4111111111111111", TallatiaApiCardNumberWatcherFixed.removeAllInvalidChars("4111 1111-1111 1111"));

        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new TallatiaApiCardNumberWatcherFixed(field));
        field.setText("41111111111");
        // Eleven digits are grouped as 4, 4 and 3.
        assertEquals("4111 1111 111", field.getText().toString());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** check, the SMS code (as the library fetches it on the test environment), login. */
    private void logIn() throws Exception {
        // The check must report an existing user before login is attempted.
        assertEquals("onStatusUserExists", run(new SoapCheckTask(l(SoapCheckListener.class), PHONE)));
        // The code is read over HTTP from the payment server, keyed by the phone.
        String code = get("http://127.0.0.1:18081/users/user_mobile_pass/1/" + PHONE);
        assertEquals("onStatusOk", run(new SoapLoginTask(l(SoapLoginListener.class), new SoapLoginData(PHONE, code))));
    }

    /**
     * A listener that records the callback it gets (onTaskEnd(response) as "status n"); onTaskStart
     * and a bare onTaskEnd are not recorded, boolean questions are answered no.
     */
    @SuppressWarnings("unchecked")
    private <T> T l(Class<T> type) {
        // Object methods are answered by the proxy itself so it can be compared and hashed: equals
        // by identity, hashCode by identity hash, and toString as the interface name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == a[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // An onTaskEnd with a response is recorded by its numeric status, for example status 2
            // for a declined buy, so tests can tell outcomes apart.
            if (name.equals("onTaskEnd") && a != null && a[0] instanceof SoapEngineResponse) {
                name = "status " + ((SoapEngineResponse) a[0]).getStatus();
            }
            // A method with no parameters gets null for a, so a bare onTaskEnd and onTaskStart are
            // skipped and run keeps waiting for a callback with an outcome.
            if (!name.equals("onTaskStart") && !(name.equals("onTaskEnd") && a == null)) {
                synchronized (calls) {
                    calls.add(name);
                    args = a;
                }
            }
            // Boolean-returning callbacks get false; all other methods get null.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Runs the task and returns the listener's callback. */
    private String run(AsyncTask<Void, ?, ?> task) {
        // Clearing first ensures the first entry belongs to this task and not to the previous one.
        calls.clear();
        task.execute();
        waitFor(() -> {
            synchronized (calls) {
                return !calls.isEmpty();
            }
        });
        synchronized (calls) {
            // The first recorded callback is the result, even if more arrive later; args may
            // already hold a later callback's arguments.
            return calls.get(0);
        }
    }
}
