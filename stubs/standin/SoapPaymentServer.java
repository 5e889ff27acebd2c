// Stand-in for the SOAP payment server that the in-app payment library pl.tallatia.api calls
// (payments.example / beta.payments.example, a billing service this project can't reach), plus
// the test environment's page that gives the SMS login code (beta.test-host.example). Plain Java,
// in-memory state. It answers every SOAP method the library calls, in the plainest form the
// library's response classes parse: the fields right under <methodResponse>, "status" first.
// It keeps what the calls add (accounts, cards, addresses, documents, receipts, transactions).
// Its /filesManager/ takes the wallet's photo uploads (multipart) and answers in JSON.
// Payments (buy, acceptPendingTransaction) are declined (status 2) unless the test itself calls
// approveNextPayment() first; a paid buy is reported to the MKM stand-in (MkmServer.reportPaid).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoapPaymentServer {

    /** The one partner (merchant account) the server knows; the app's inapp_partner_id. */
    public static final String PARTNER_ID = "1";
    /** Seeded account: a verified card, a coupon and a payment waiting on the web. */
    public static final String SEED_PHONE = "48600100200";
    public static final String SEED_CARD_PAN = "4111111111111111";

    private final HttpServer server;
    private final String base;
    private final Random random = new Random();
    private int nextId = 100;
    /**
     * Payments here never reach a card issuer. This counter alone decides whether buy and
     * acceptPendingTransaction succeed. Each approved payment uses up one count, and with no
     * counts left they answer status 2, even for an authorized card.
     */
    private int paymentsToApprove = 0;

    /**
     * Accounts, sessions, cards and everything else the calls add are held only in these in-memory
     * maps. They start again from seed() on each new instance, unlike a live service, which keeps
     * its data between restarts.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** 3-D Secure payments started by initialize3DS: payment id -> [card id, pares]. */
    private final Map<Integer, String[]> threeDs = new HashMap<>();
    /** Masterpass card ids given out by the selector or masterpassInitializePayment. */
    private final Map<String, String> masterpassCards = new HashMap<>();
    private final Map<String, Map<String, Object>> bills = new HashMap<>();
    /** Uploaded photos: id -> JPEG bytes; documents and receipts name them by id, a card keeps its own. */
    private final Map<String, byte[]> photos = new HashMap<>();

    static class User {
        String phone, email, firstName, lastName, password, smsCode, deviceToken;
        String street = "", city = "", zipcode = "";
        int limit = 50000;
        final List<Map<String, Object>> cards = new ArrayList<>();
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final List<Map<String, Object>> documents = new ArrayList<>();
        final List<Map<String, Object>> receipts = new ArrayList<>();
        final List<Map<String, Object>> transactions = new ArrayList<>();
        final List<Map<String, Object>> pending = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
    }

    private SoapPaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        seed();
    }

    public static SoapPaymentServer start(int port) throws IOException {
        SoapPaymentServer s = new SoapPaymentServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Test call: the next payment the server is asked for goes through. */
    public synchronized void approveNextPayment() {
        paymentsToApprove++;
    }

    /** Test call: ends every session, so the next call with a token answers status 5. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    private void seed() {
        User u = new User();
        u.phone = SEED_PHONE;
        u.email = "jan@example.com";
        u.firstName = "Jan";
        u.lastName = "Kowalski";
        u.password = "Haslo1234";
        users.put(u.phone, u);
        Map<String, Object> card = newCard(SEED_CARD_PAN, "12/30", "Moja Visa");
        card.put("authorized", true);
        card.put("default", true);
        card.put("mpin", "1234");
        u.cards.add(card);
        u.coupons.add(map("name", "Kawa gratis", "expiry_date", "2030-12-31", "code", "KAWA2030"));
        u.pending.add(map("id", "" + nextId++, "card_id", card.get("id"), "amount", 1500, "status", 0,
                "transaction_id", "W-1", "created", "2026-01-02 10:00:00", "description", "Zamówienie w sklepie",
                "channel", "www", "currency", "PLN", "suppress_shipping_address", "1"));
        bills.put("61102603426611080400008285", map("amount", 1000, "can_zero", "false", "is_amount_editable", "false",
                "product_name", "Woda", "service_provider_name", "Wodociągi", "total_amount", 1000,
                "price_vat_percentage", 8, "service_id", 1, "ctn", 0));
    }

    // ---------------------------------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("POST") && path.startsWith("/soap/")) {
                Node request = soapBody(parse(readAll(ex.getRequestBody())));
                if (request == null) {
                    send(ex, 500, "text/xml; charset=utf-8", fault("no request in the SOAP body"));
                    return;
                }
                Map<String, Object> answer = call(request);
                if (answer == null) {
                    send(ex, 500, "text/xml; charset=utf-8", fault("unknown method " + request.name));
                    return;
                }
                send(ex, 200, "text/xml; charset=utf-8", envelope(request.name + "Response", answer));
            } else if (ex.getRequestMethod().equals("POST") && path.startsWith("/filesManager/add")) {
                send(ex, 200, "application/json", upload(path.split("/"), multipart(ex)));
            } else if (path.startsWith("/users/user_mobile_pass/")) {
                // /users/user_mobile_pass/<partnerId>/<phone>: the SMS code on the test environment
                String[] p = path.split("/");
                User u = p.length == 5 && PARTNER_ID.equals(p[3]) ? users.get(p[4]) : null;
                if (u == null || u.smsCode == null) send(ex, 404, "text/plain", "");
                else send(ex, 200, "text/plain", u.smsCode);
            } else if (path.equals("/masterpass/selector")) {
                String cardId = masterpassCards.get(query(ex, "request_token"));
                // No Masterpass wallet is contacted. The page offers one fixed card label and a
                // cancel button. The card id it passes back is the one stored for the request
                // token by getMasterPassSelectorLink or masterpassInitializePayment.
                if (cardId == null) send(ex, 404, "text/html", "<html><body>Unknown request</body></html>");
                else send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>Masterpass</h3>"
                        + "<button onclick=\"Android.setCardId('" + cardId + "')\">Visa ****4444</button>"
                        + "<button onclick=\"Android.setCardId('none')\">Anuluj</button></body></html>");
            } else if (path.equals("/regulations")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>Regulamin</h3><p>Regulamin portfela.</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/xml; charset=utf-8", fault(String.valueOf(e)));
        }
    }

    /** Test call: the photo uploaded under this id, or null. */
    public synchronized byte[] photo(String id) {
        return photos.get(id);
    }

    /** Test call: the ids of the photos kept with this card (front first), empty when none. */
    public synchronized List<?> cardPhotos(String cardId) {
        for (User u : users.values()) {
            Map<String, Object> card = find(u.cards, cardId);
            if (card != null && card.containsKey("photos")) return (List<?>) card.get("photos");
        }
        return new ArrayList<>();
    }

    /**
     * /filesManager/addDocumentPhoto/<token>, addReceiptPhoto/<token>, addCardPhoto/<token>/<cardId>:
     * keeps each part as a photo; {"status":"1","photos":{"0":{"id","name"},...}}, 5 without a session,
     * 6 for a card that isn't the user's, 3 when a part is not a JPEG.
     */
    private String upload(String[] p, List<byte[]> parts) {
        User u = p.length > 3 ? sessions.get(p[3]) : null;
        if (u == null) return "{\"status\":\"5\"}";
        Map<String, Object> card = p[2].equals("addCardPhoto") ? find(u.cards, p.length > 4 ? p[4] : "") : null;
        if (p[2].equals("addCardPhoto") && card == null) return "{\"status\":\"6\"}";
        if (parts.isEmpty()) return "{\"status\":\"3\"}";
        // The only check on a photo is its first two bytes, the JPEG start-of-image marker.
        // Nothing else in the image is read, and it is stored as it was sent.
        for (byte[] part : parts) {
            if (part.length < 2 || part[0] != (byte) 0xFF || part[1] != (byte) 0xD8) return "{\"status\":\"3\"}";
        }
        List<Object> ids = new ArrayList<>();
        StringBuilder json = new StringBuilder("{\"status\":\"1\",\"photos\":{");
        for (int i = 0; i < parts.size(); i++) {
            String id = "" + nextId++;
            photos.put(id, parts.get(i));
            ids.add(id);
            json.append(i == 0 ? "" : ",").append('"').append(i).append("\":{\"id\":\"").append(id)
                    .append("\",\"name\":\"").append(id).append(".jpg\"}");
        }
        if (card != null) card.put("photos", ids);
        return json.append("}}").toString();
    }

    /** The bodies of a multipart request's parts (okhttp's MultipartBuilder: headers, blank line, body). */
    private static List<byte[]> multipart(HttpExchange ex) throws IOException {
        List<byte[]> parts = new ArrayList<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) return parts;
        String body = new String(readBytes(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String[] pieces = body.split(Pattern.quote("--" + boundary.group(1)));
        for (int i = 1; i < pieces.length; i++) {
            int start = pieces[i].indexOf("\r\n\r\n");
            if (start < 0) continue; // the closing "--"
            parts.add(pieces[i].substring(start + 4, pieces[i].length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------- SOAP

    private Map<String, Object> call(Node r) {
        switch (r.name) {
            case "check": return check(r);
            case "login": return login(r);
            case "register": return register(r);
            case "checkRegulations": {
                User u = users.get(r.get("phone"));
                if (u == null) return status(2);
                return with(status(1), "accept_tos", "1", "regulations_url", base + "/regulations");
            }
            case "getMasterPassSelectorLink": return masterpassSelector(r);
            case "billCheckIban": return status(validIban(r.get("iban")) ? 1 : 2);
            case "callPayInitializePayment": return status(2); // no CallPay product is sold here
            default:
        }
        boolean partnerBuy = r.name.equals("buy") && r.get("token").isEmpty() && r.has("partnerId");
        User u = sessions.get(r.get("token"));
        if (u == null && !partnerBuy) {
            return isKnownWithToken(r.name) ? status(5) : null;
        }
        switch (r.name) {
            case "buy": return buy(u, r);
            case "setDeviceToken": u.deviceToken = r.get("deviceToken"); return status(1);
            case "changeLimit": {
                int limit = Integer.parseInt(r.get("limit"));
                if (limit < 0) return status(2);
                u.limit = limit;
                return status(1);
            }
            case "showProfile":
                return with(status(1), "profileData", map("phone", u.phone, "email", u.email, "first_name", u.firstName,
                        "last_name", u.lastName, "limit", "" + u.limit,
                        "address", map("street_and_number", u.street, "city", u.city, "zipcode", u.zipcode)));
            case "editProfile": return editProfile(u, r.child("profileData"));
            case "transactionsList": {
                int offset = Integer.parseInt(r.get("offset")), limit = Integer.parseInt(r.get("limit"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> t : u.transactions) {
                    if (r.has("channel") && !r.get("channel").equals(t.get("channel"))) continue;
                    list.add(t);
                }
                list = list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
                return list.isEmpty() ? status(0) : with(status(1), "transactions", list);
            }
            case "couponsList": return u.coupons.isEmpty() ? status(0) : with(status(1), "coupons", new ArrayList<Object>(u.coupons));
            case "getPendingTransactions":
                return u.pending.isEmpty() ? status(0) : with(status(1), "transactions", new ArrayList<Object>(u.pending));
            case "acceptPendingTransaction": return acceptPending(u, r);
            case "cancelPendingTransaction":
                return status(u.pending.remove(find(u.pending, r.get("paymentId"))) ? 1 : 3);
            case "billByBarcode": {
                Map<String, Object> bill = bills.get(r.get("barcode"));
                if (bill == null) return status(2);
                Map<String, Object> a = status(1);
                a.putAll(bill);
                a.put("ctn", nextId++);
                return a;
            }
            case "billGetProvision": {
                if (find(u.cards, r.get("card_id")) == null) return status(3);
                int per = Math.max(100, Integer.parseInt(r.get("amount")) / 100);
                return with(status(1), "provision", per * Math.max(1, Integer.parseInt(r.get("transactionsCount"))), "badCard", "false");
            }
            case "billByIBAN":
                return validIban(r.get("iban")) ? with(status(1), "ctn", nextId++) : status(2);
            case "masterpassInitializePayment": {
                String requestToken = UUID.randomUUID().toString();
                String cardId = "masterpass_" + nextId++;
                masterpassCards.put(requestToken, cardId);
                return with(status(1), "authorization_url", base + "/masterpass/selector?request_token=" + requestToken, "card_id", cardId);
            }
            // cards
            case "cardsList": return cardsList(u);
            case "cardAdd": return cardAdd(u, r);
            case "cardEdit": return cardEdit(u, r);
            case "cardRemove": return status(u.cards.remove(find(u.cards, r.get("id"))) ? 1 : 2);
            case "cardDefault": {
                Map<String, Object> card = find(u.cards, r.get("id"));
                if (card == null) return status(2);
                for (Map<String, Object> c : u.cards) c.put("default", c == card);
                return status(1);
            }
            case "freezeMoney": {
                Map<String, Object> card = find(u.cards, r.get("id"));
                if (card == null) return status(3);
                if (!r.get("cvc2").matches("\\d{3}")) return status(2);
                if (card.containsKey("frozenCode") && !r.has("force")) return status(4);
                // No money is held on the card. The random three-digit code is only stored on the
                // card map, and cardAuthorize compares it with the code the user types. A second
                // freezeMoney without "force" answers status 4 while a code is still stored.
                card.put("frozenCode", String.format("%03d", random.nextInt(1000)));
                return status(1);
            }
            case "cardAuthorize": {
                Map<String, Object> card = find(u.cards, r.get("id"));
                if (card == null) return status(3);
                if (Boolean.TRUE.equals(card.get("authorized"))) return status(4);
                if (!card.containsKey("frozenCode")) return status(2);
                if (!card.get("frozenCode").equals(r.get("code"))) return status(8);
                card.remove("frozenCode");
                card.put("authorized", true);
                card.put("mpin", r.get("mpin"));
                return status(1);
            }
            case "cardResetMpin": {
                Map<String, Object> card = find(u.cards, r.get("id"));
                if (card == null) return status(3);
                card.remove("mpin");
                return status(1);
            }
            case "cardChangeMpin": {
                Map<String, Object> card = find(u.cards, r.get("id"));
                if (card == null) return status(3);
                if (!Boolean.TRUE.equals(card.get("authorized"))) return status(4);
                if (!r.get("old_mpin").equals(card.get("mpin"))) return status(8);
                if (!r.get("new_mpin").matches("\\d{4}")) return status(2);
                card.put("mpin", r.get("new_mpin"));
                return status(1);
            }
            case "initialize3DS": return initialize3ds(u, r.get("cardId"));
            case "cardVerify3DS": return verify3ds(u, r);
            // wallet
            case "documentAdd": {
                String type = r.get("type");
                if (!type.matches("driver_license|identity_card|gift_card|business_card")) return status(6);
                if (r.get("name").isEmpty()) return status(2);
                Map<String, Object> doc = map("id", "" + nextId++, "name", r.get("name"), "type", type);
                if (r.has("barcode")) doc.put("barcode", r.get("barcode"));
                doc.put("photos", photos(r));
                u.documents.add(doc);
                return status(1);
            }
            case "documentsList": return with(status(1), "documents", new ArrayList<Object>(u.documents));
            case "documentRemove": return status(u.documents.remove(find(u.documents, r.get("documentId"))) ? 1 : 3);
            case "receiptAdd": {
                if (r.get("name").isEmpty()) return status(9);
                if (!r.get("amount").matches("\\d+([.,]\\d{1,2})?")) return status(4);
                if (!r.get("created").matches("\\d{4}-\\d{2}-\\d{2}.*")) return status(8);
                Map<String, Object> receipt = map("id", "" + nextId++, "name", r.get("name"), "amount", r.get("amount"), "created", r.get("created"));
                receipt.put("photos", photos(r));
                u.receipts.add(receipt);
                return status(1);
            }
            case "receiptsList": return with(status(1), "receipts", new ArrayList<Object>(u.receipts));
            case "receiptRemove": return status(u.receipts.remove(find(u.receipts, r.get("receiptId"))) ? 1 : 3);
            case "shippingAdd": {
                Map<String, Object> address = address(r.child("address"));
                if (address == null) return status(2);
                address.put("id", "" + nextId++);
                u.addresses.add(address);
                return status(1);
            }
            case "shippingEdit": {
                Node a = r.child("address");
                Map<String, Object> old = find(u.addresses, a.get("id"));
                Map<String, Object> address = address(a);
                if (old == null || address == null) return status(2);
                old.putAll(address);
                return status(1);
            }
            case "shippingRemove": return status(u.addresses.remove(find(u.addresses, r.get("addressId"))) ? 1 : 2);
            case "shippingsList": return with(status(1), "addresses", new ArrayList<Object>(u.addresses));
            default: return null;
        }
    }

    private static boolean isKnownWithToken(String method) {
        return method.matches("buy|setDeviceToken|changeLimit|showProfile|editProfile|transactionsList|couponsList"
                + "|getPendingTransactions|acceptPendingTransaction|cancelPendingTransaction|billByBarcode|billGetProvision"
                + "|billByIBAN|masterpassInitializePayment|cardsList|cardAdd|cardEdit|cardRemove|cardDefault|freezeMoney"
                + "|cardAuthorize|cardResetMpin|cardChangeMpin|initialize3DS|cardVerify3DS|documentAdd|documentsList"
                + "|documentRemove|receiptAdd|receiptsList|receiptRemove|shippingAdd|shippingEdit|shippingRemove|shippingsList");
    }

    private Map<String, Object> check(Node r) {
        if (!PARTNER_ID.equals(r.get("partner_id"))) return status(3);
        User u = users.get(r.get("phone"));
        if (u == null) return status(2);
        u.smsCode = String.format("%04d", random.nextInt(10000)); // "sent" by SMS
        return status(1);
    }

    private Map<String, Object> login(Node r) {
        if (!PARTNER_ID.equals(r.get("partner_id"))) return status(6);
        User u = users.get(r.get("phone"));
        if (u == null) return status(4);
        if (u.smsCode == null || !u.smsCode.equals(r.get("code"))) return status(2);
        Node extras = r.child("extras");
        if (extras != null) u.deviceToken = extras.child("userParam").children.get(0).get("value");
        sessions.values().remove(u);
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        return with(status(1), "token", token);
    }

    private Map<String, Object> register(Node r) {
        if (!PARTNER_ID.equals(r.get("partner_id"))) return status(6);
        for (String f : new String[]{"email", "phone", "firstname", "lastname", "password"}) {
            if (r.get(f).isEmpty()) return status(8);
        }
        if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(3);
        for (User other : users.values()) {
            if (other.email.equalsIgnoreCase(r.get("email"))) return status(2);
        }
        if (users.containsKey(r.get("phone"))) return status(8);
        if (!r.get("password").matches("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{7,}")) return status(9);
        User u = new User();
        u.phone = r.get("phone");
        u.email = r.get("email");
        u.firstName = r.get("firstname");
        u.lastName = r.get("lastname");
        u.password = r.get("password");
        users.put(u.phone, u);
        return status(1);
    }

    private Map<String, Object> editProfile(User u, Node p) {
        Node a = p.child("address");
        String phone = p.get("phone"), email = p.get("email");
        if (phone.isEmpty() && email.isEmpty() && p.get("first_name").isEmpty() && p.get("last_name").isEmpty()
                && a.get("street_and_number").isEmpty() && a.get("city").isEmpty() && a.get("zipcode").isEmpty()) return status(8);
        if (!phone.isEmpty() && !phone.matches("\\d{9,11}")) return status(3);
        if (!phone.isEmpty() && !phone.equals(u.phone) && users.containsKey(phone)) return status(2);
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(7);
        for (User other : users.values()) {
            if (other != u && other.email.equalsIgnoreCase(email)) return status(6);
        }
        if (!phone.isEmpty() && !phone.equals(u.phone)) {
            users.remove(u.phone);
            u.phone = phone;
            users.put(phone, u);
        }
        if (!email.isEmpty()) u.email = email;
        if (!p.get("first_name").isEmpty()) u.firstName = p.get("first_name");
        if (!p.get("last_name").isEmpty()) u.lastName = p.get("last_name");
        if (!a.get("street_and_number").isEmpty()) u.street = a.get("street_and_number");
        if (!a.get("city").isEmpty()) u.city = a.get("city");
        if (!a.get("zipcode").isEmpty()) u.zipcode = a.get("zipcode");
        return status(1);
    }

    private Map<String, Object> buy(User u, Node r) {
        Node t = r.child("transactionData");
        int amount = Integer.parseInt(t.get("amount"));
        String cardId = t.get("card");
        if (u == null) {
            // partner mode: paid with a Masterpass card, no session
            if (!PARTNER_ID.equals(r.get("partnerId"))) return status(7);
            if (!masterpassCards.containsValue(cardId)) return status(3);
        } else {
            Map<String, Object> card = find(u.cards, cardId);
            if (card == null || Boolean.TRUE.equals(card.get("locked"))) return status(3);
            if (!Boolean.TRUE.equals(card.get("authorized"))) return status(6);
            if (!t.get("cvc2").matches("\\d{3}")) return status(4);
        }
        boolean paid = takeApproval();
        String id = "" + nextId++;
        if (u != null) {
            u.transactions.add(0, map("id", id, "phone", u.phone, "description", t.get("item_id") + " " + t.get("data"),
                    "status", paid ? 1 : 2, "transaction_id", t.get("item_id"), "amount", amount, "currency", "PLN",
                    "created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "channel", "mobile",
                    "relatedData", map("product_name", t.get("item_id"), "service_provider_name", t.get("merchant"), "amount", "" + amount)));
        }
        if (!paid) return status(2);
        MkmServer.reportPaid(t.get("item_id"), amount);
        return with(status(1), "tallatia_id", "T" + id);
    }

    private boolean takeApproval() {
        if (paymentsToApprove == 0) return false;
        paymentsToApprove--;
        return true;
    }

    private Map<String, Object> acceptPending(User u, Node r) {
        Map<String, Object> p = find(u.pending, r.get("payment_id"));
        if (p == null) return status(7);
        Map<String, Object> card = find(u.cards, r.has("card_id") ? r.get("card_id") : (String) p.get("card_id"));
        if (card == null) return status(3);
        if (!Boolean.TRUE.equals(card.get("authorized"))) return status(6);
        if (!takeApproval()) return status(2);
        u.pending.remove(p);
        return status(1);
    }

    private Map<String, Object> masterpassSelector(Node r) {
        if (!PARTNER_ID.equals(r.get("partner_id"))) return status(3);
        String requestToken = UUID.randomUUID().toString();
        masterpassCards.put(requestToken, "masterpass_" + nextId++);
        return with(status(1), "callback_confirmed", "true", "authorize_url", base + "/masterpass/authorize",
                "request_token", requestToken, "redirect_url", base + "/masterpass/selector?request_token=" + requestToken);
    }

    private Map<String, Object> cardsList(User u) {
        if (u.cards.isEmpty()) return status(2);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : u.cards) {
            String pan = (String) c.get("pan");
            list.add(map("id", c.get("id"), "pan", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4),
                    "default", "" + c.get("default"), "exp_date", c.get("exp_date"), "card_type", c.get("card_type"),
                    "nickname", c.get("nickname"), "authorized", "" + c.get("authorized"), "locked", "" + c.get("locked"),
                    "used", "false", "freezed", "" + c.containsKey("frozenCode"), "SM_name", "", "auth_type", "3ds",
                    "front_img", c.containsKey("photos") ? ((List<?>) c.get("photos")).get(0) : ""));
        }
        return with(status(1), "cards", list);
    }

    private Map<String, Object> newCard(String pan, String expDate, String nickname) {
        return map("id", "" + nextId++, "pan", pan, "exp_date", expDate, "nickname", nickname,
                "card_type", pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : "OTHER",
                "default", false, "authorized", false, "locked", false);
    }

    private Map<String, Object> cardAdd(User u, Node r) {
        String pan = r.get("pan");
        if (!luhn(pan)) return status(2);
        // A card is accepted once its number passes the Luhn check and no user holds it. No issuer
        // is asked about the card or its expiry date.
        for (User other : users.values()) {
            for (Map<String, Object> c : other.cards) if (pan.equals(c.get("pan"))) return status(3);
        }
        if (u.cards.size() >= 2) return status(4);
        Map<String, Object> card = newCard(pan, r.get("exp_date"), r.get("nickname"));
        card.put("default", u.cards.isEmpty());
        u.cards.add(card);
        return with(status(1), "card", map("id", card.get("id")), "card_type", card.get("card_type"));
    }

    private Map<String, Object> cardEdit(User u, Node r) {
        Map<String, Object> card = find(u.cards, r.get("id"));
        if (card == null) return status(4);
        if (r.has("pan") && !r.get("pan").isEmpty()) {
            if (!luhn(r.get("pan"))) return status(2);
            card.put("pan", r.get("pan"));
        }
        card.put("nickname", r.get("nickname"));
        card.put("exp_date", r.get("exp_date"));
        return status(1);
    }

    private Map<String, Object> initialize3ds(User u, String cardId) {
        Map<String, Object> card = find(u.cards, cardId);
        if (card == null) return status(3);
        if (Boolean.TRUE.equals(card.get("locked"))) return status(2);
        int paymentId = nextId++;
        // 3-D Secure is imitated without a card issuer. The pares is a random string kept in
        // threeDs, and the page's button hands it straight back through Android.setData.
        // cardVerify3DS only compares it with the stored value and checks the cvc and mpin
        // formats.
        String pares = "PARES" + UUID.randomUUID().toString().replace("-", "");
        threeDs.put(paymentId, new String[]{cardId, pares});
        String pan = (String) card.get("pan");
        String page = "<html><body><h3>3-D Secure</h3><p>Potwierdź kartę ****" + pan.substring(pan.length() - 4) + "</p>"
                + "<button onclick=\"Android.setData('" + pares + "')\">Potwierdź</button></body></html>";
        return with(status(1), "payment_id", paymentId, "page_content", page);
    }

    private Map<String, Object> verify3ds(User u, Node r) {
        Map<String, Object> card = find(u.cards, r.get("card_id"));
        if (card == null) return status(3);
        String[] payment = threeDs.get(Integer.parseInt(r.get("payment_id")));
        if (payment == null || !payment[0].equals(r.get("card_id"))) return status(6);
        if (!payment[1].equals(r.get("pares")) || !r.get("cvc").matches("\\d{3}") || !r.get("mpin").matches("\\d{4}")) return status(2);
        threeDs.remove(Integer.parseInt(r.get("payment_id")));
        card.put("authorized", true);
        card.put("mpin", r.get("mpin"));
        return status(1);
    }

    private static List<Object> photos(Node r) {
        List<Object> list = new ArrayList<>();
        Node photos = r.child("photos");
        Node userParam = photos == null ? null : photos.child("userParam");
        if (userParam != null) {
            for (Node p : userParam.children) list.add(map("id", p.get("value")));
        }
        return list;
    }

    private static Map<String, Object> address(Node a) {
        if (a.get("street").isEmpty() || a.get("city").isEmpty() || a.get("zipcode").isEmpty()) return null;
        return map("street", a.get("street"), "number", a.get("number"), "apartment", a.get("apartment"),
                "city", a.get("city"), "zipcode", a.get("zipcode"), "countryCode", a.get("countryCode"),
                "countrySubdivision", a.get("countrySubdivision"));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) if (String.valueOf(m.get("id")).equals(id)) return m;
        return null;
    }

    static boolean luhn(String pan) {
        if (pan == null || !pan.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** IBAN check: letters to numbers, the first four characters moved to the end, modulo 97 is 1. */
    static boolean validIban(String iban) {
        String s = iban.replace(" ", "").toUpperCase();
        if (!s.matches("[A-Z]{2}\\d{2}[A-Z0-9]{10,30}")) return false;
        s = s.substring(4) + s.substring(0, 4);
        int mod = 0;
        for (char c : s.toCharArray()) {
            int v = Character.isDigit(c) ? c - '0' : c - 'A' + 10;
            mod = (v > 9 ? mod * 100 + v : mod * 10 + v) % 97;
        }
        return mod == 1;
    }

    // ------------------------------------------------------------------------------ answer writing

    private static Map<String, Object> status(int status) {
        return map("status", status);
    }

    private static Map<String, Object> with(Map<String, Object> m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        return with(new LinkedHashMap<>(), kv);
    }

    private static String envelope(String element, Map<String, Object> fields) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<SOAP-ENV:Body><ns1:" + element + " xmlns:ns1=\"urn:payments\">");
        writeFields(sb, fields);
        return sb.append("</ns1:").append(element).append("></SOAP-ENV:Body></SOAP-ENV:Envelope>").toString();
    }

    /** Structs and lists as nested elements (list items named "item"), values typed as xsd:string or xsd:int. */
    private static void writeFields(StringBuilder sb, Map<String, Object> fields) {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (e.getKey().equals("mpin") || e.getKey().equals("frozenCode")) continue; // kept, never shown
            writeValue(sb, e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static void writeValue(StringBuilder sb, String name, Object value) {
        if (value == null) return;
        if (value instanceof Map) {
            sb.append('<').append(name).append('>');
            writeFields(sb, (Map<String, Object>) value);
            sb.append("</").append(name).append('>');
        } else if (value instanceof List) {
            sb.append('<').append(name).append('>');
            for (Object item : (List<Object>) value) writeValue(sb, "item", item);
            sb.append("</").append(name).append('>');
        } else {
            String type = value instanceof Integer ? "xsd:int" : "xsd:string";
            sb.append('<').append(name).append(" xsi:type=\"").append(type).append("\">")
                    .append(escape(value.toString())).append("</").append(name).append('>');
        }
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------------------ request reading

    /** An element of the request: its local name, its text, its child elements. */
    static class Node {
        final String name;
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        Node child(String name) {
            for (Node c : children) if (c.name.equals(name)) return c;
            return null;
        }

        boolean has(String name) {
            return child(name) != null;
        }

        /** The child's text, "" when it is missing or nil. */
        String get(String name) {
            Node c = child(name);
            return c == null ? "" : c.text.toString().trim();
        }
    }

    private static final Pattern TOKEN = Pattern.compile("<(/?)([^\\s/>]+)([^>]*?)(/?)>|([^<]+)");

    /**
     * Reads XML leniently (element names such as "0", which the library uses for list items, are
     * not valid XML names), keeping local names only.
     */
    static Node parse(String xml) {
        Node root = new Node("#document");
        List<Node> stack = new ArrayList<>();
        stack.add(root);
        Matcher m = TOKEN.matcher(xml);
        while (m.find()) {
            Node top = stack.get(stack.size() - 1);
            if (m.group(5) != null) {
                top.text.append(unescape(m.group(5)));
            } else if (m.group(2).startsWith("?") || m.group(2).startsWith("!")) {
                continue;
            } else if (m.group(1).equals("/")) {
                if (stack.size() > 1) stack.remove(stack.size() - 1);
            } else {
                String name = m.group(2);
                Node n = new Node(name.substring(name.indexOf(':') + 1));
                top.children.add(n);
                if (m.group(4).isEmpty()) stack.add(n);
            }
        }
        return root;
    }

    private static Node soapBody(Node document) {
        Node envelope = document.child("Envelope");
        Node body = envelope == null ? null : envelope.child("Body");
        return body == null || body.children.isEmpty() ? null : body.children.get(0);
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
