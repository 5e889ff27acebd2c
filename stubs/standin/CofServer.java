/*
 * Stand-in for the card-on-file payment server that pl.tallatia.cofinapp.module talks to (its COF
 * REST API under client/ and its InApp Masterpass API under security/ and masterpass/; a billing
 * service that cannot be had). A small HTTP server (com.sun.net.httpserver + gson) on 127.0.0.1,
 * port 18082, with in-memory state, fresh on each start:
 * - keeps the cards added with POST client/cards and verifies them (light: CVC; strong: a 3-D
 *   Secure page, then the amount of a small verification charge);
 * - answers the 3-D Secure steps of a payment. The card number's last digit picks the path:
 *   2 challenge page, 3 not enrolled in 3DS2 (3-D Secure 1 page instead), 4 3DS method then
 *   frictionless, any other digit frictionless. A bank page calls Android.setData(value);
 * - answers every payment (COF payment, InApp checkout) as refused by the bank, unless the test
 *   has called acceptNextPayment() (or depositNextPayment() for an InApp checkout charged at
 *   once), which lets the next one through; a paid COF payment is reported to the MKM stand-in
 *   (MkmServer.reportPaid).
 * COF replies are HTTP 200 with {"status": <ApiStatus name>, "message", "data"}; InApp replies use
 * HTTP codes (500 with an error name in the text). Run: CofServer.main starts it on port 18082.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CofServer {

	public static final int PORT = 18082;

	private static final String BASE = "http://127.0.0.1:";

	private static final class Card {
		long id;
		String number, description, expDate;
		boolean isDefault, verified;
		/** strong verification: the PaRes the bank page gives, the charge the user must read back */
		String pares, charge;
		boolean paresConfirmed;
	}

	/** One 3-D Secure authentication of a payment (version 1 or 2). */
	private static final class Authentication {
		String id;
		long cardId, amount;
		/** the PaRes/CRes value the bank page gives back; null for frictionless */
		String pageValue;
		/** Y once authenticated, N when refused, null while pending */
		String status;
	}

	private static final class Checkout {
		String token, verifier, userToken;
		/** set for a checkout that pairs the wallet on the way */
		String pairing;
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final int port;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();

	private final Map<Long, Card> cards = new LinkedHashMap<>();
	private final Map<String, Authentication> authentications = new HashMap<>();
	private final Map<String, String> pairings = new HashMap<>();
	private final Map<String, Checkout> checkouts = new HashMap<>();
	/** users (their tokens) whose wallet is paired */
	private final Set<String> paired = new HashSet<>();
	private long nextCardId = 1;
	private long nextTransactionId = 1;
	/** what merchant-details tells the module: a new card is verified with 3-D Secure and an amount */
	private final String verificationType = "STRONG_VERIFICATION";
	private boolean acceptNext;
	/** an accepted InApp checkout is answered DEPOSITED (charged at once) instead of AUTHORIZED */
	private boolean depositNext;

	/** Starts a server with fresh state on 127.0.0.1:port. */
	public static CofServer start(int port) {
		try {
			return new CofServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		start(PORT);
		System.out.println("Card-on-file server stand-in: http://127.0.0.1:" + PORT + "/");
	}

	private CofServer(int port) throws IOException {
		this.port = port;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "cof-server");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---- test calls -----------------------------------------------------------------------------

	/** The next payment this server receives is accepted instead of refused. */
	public synchronized void acceptNextPayment() {
		acceptNext = true;
	}

	/** The next InApp checkout is accepted and charged at once (DEPOSITED). */
	public synchronized void depositNextPayment() {
		acceptNext = true;
		depositNext = true;
	}

	/** Stores a card as POST client/cards does and marks it verified; returns its id. */
	public synchronized long addVerifiedCard(String number, String description, String expDate) {
		Card card = newCard(number, description, expDate, cards.isEmpty());
		card.verified = true;
		return card.id;
	}

	/** The verification charge of the card, as the user reads it on the bank statement ("1.23"). */
	public synchronized String verificationCharge(long cardId) {
		Card card = cards.get(cardId);
		return card == null ? null : card.charge;
	}

	/** Descriptions of the stored cards, in the order they were added. */
	public synchronized String[] cardDescriptions() {
		return cards.values().stream().map(c -> c.description + (c.verified ? "" : " (unverified)")).toArray(String[]::new);
	}

	// ---- transport ------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		String out;
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			String token = ex.getRequestHeaders().getFirst("tokenUUID");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			synchronized (this) {
				if (path.startsWith("client/")) {
					out = empty(token) ? gson.toJson(status("ERROR_BAD_TOKEN", "Brak tokenu sesji")) : gson.toJson(cof(method, path.substring(7).split("/"), in));
				} else if (path.startsWith("wallet/")) {
					type = "text/html; charset=UTF-8";
					out = walletPage(path.substring(7));
				} else if (empty(token) && ex.getRequestHeaders().getFirst("Authorization") == null) {
					code = 500;
					out = "ERROR_BAD_TOKEN";
				} else {
					JsonObject reply = inApp(path, in, token);
					if (reply.has("error")) {
						code = 500;
						out = reply.get("error").getAsString();
					} else {
						out = gson.toJson(reply);
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=UTF-8";
			out = String.valueOf(e);
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	// ---- card-on-file API -----------------------------------------------------------------------

	private JsonObject cof(String method, String[] seg, JsonObject in) {
		String[] shape = seg.clone();
		if (shape[0].equals("cards") && shape.length > 1) {
			shape[1] = "*";
		}
		String route = method + " " + String.join("/", shape);
		switch (route) {
			case "GET merchant-details": {
				JsonObject data = new JsonObject();
				data.addProperty("name", "MKM Koszalin");
				data.addProperty("verificationType", verificationType);
				return ok(data);
			}
			case "GET cards":
				return ok(cardList());
			case "POST cards":
				return postCard(in);
			case "DELETE cards/*/soft":
			case "DELETE cards/*/hard":
				return cards.remove(id(seg[1])) == null ? status("CANT_FIND_CARD", "Nie ma takiej karty") : status("SUCCESS", null);
			case "PUT cards/*/verify/light":
				return verifyLight(cards.get(id(seg[1])), str(in, "cvc"));
			case "PUT cards/*/verify/initialize":
				return verifyInitialize(cards.get(id(seg[1])));
			case "PUT cards/*/verify/finalize":
				return verifyFinalize(cards.get(id(seg[1])), str(in, "pares"));
			case "PUT cards/*/verify/check-amount":
				return checkAmount(cards.get(id(seg[1])), str(in, "amount"));
			case "POST authentication/v2/init":
				return init3ds2(in);
			case "POST authentication/v2/continue":
				return continue3ds2(in);
			case "POST authentication/v2/finalize":
				return finalize3ds(authentications.get(str(in, "authenticationId")), null);
			case "POST authentication/v1/init":
				return init3ds1(in);
			case "POST authentication/v1/finalize":
				return finalize3ds(authentications.get(str(in, "authenticationId")), str(in, "pares"));
			case "POST transactions/payments":
				return payment(in);
			case "PUT security/users/token": {
				JsonObject out = status("SUCCESS", null);
				out.addProperty("sessionToken", UUID.randomUUID().toString());
				return out;
			}
			default:
				return status("METHOD_NOT_SUPPORTED", route);
		}
	}

	private JsonArray cardList() {
		JsonArray list = new JsonArray();
		for (Card card : cards.values()) {
			JsonObject c = new JsonObject();
			c.addProperty("id", card.id);
			c.addProperty("cardNumber", "**** **** **** " + card.number.substring(12));
			c.addProperty("description", card.description);
			c.addProperty("expDate", card.expDate);
			c.addProperty("default", card.isDefault);
			c.addProperty("verified", card.verified);
			list.add(c);
		}
		return list;
	}

	private JsonObject postCard(JsonObject in) {
		String number = str(in, "cardNumber");
		String description = str(in, "description");
		String expDate = str(in, "expDate");
		if (number == null || !number.matches("[0-9]{16}")) {
			return status("INVALID_CARD_NO", "Nieprawidłowy numer karty");
		}
		if (!validExpiry(expDate)) {
			return status("INVALID_CARD_EXP", "Nieprawidłowa data ważności");
		}
		if (empty(description)) {
			return status("INVALID_CARD_DESC", "Brak nazwy karty");
		}
		for (Card card : cards.values()) {
			if (card.number.equals(number)) {
				return status("CARD_ALREADY_EXISTS", "Karta już istnieje");
			}
		}
		Card card = newCard(number, description, expDate, in.has("default") && in.get("default").getAsBoolean());
		card.verified = "WITHOUT_VERIFICATION".equals(verificationType);
		JsonObject data = new JsonObject();
		data.addProperty("cardId", String.valueOf(card.id));
		return ok(data);
	}

	private Card newCard(String number, String description, String expDate, boolean isDefault) {
		Card card = new Card();
		card.id = nextCardId++;
		card.number = number;
		card.description = description;
		card.expDate = expDate;
		if (isDefault) {
			cards.values().forEach(c -> c.isDefault = false);
		}
		card.isDefault = isDefault;
		cards.put(card.id, card);
		return card;
	}

	/** "MM/yy", this month or later. */
	private static boolean validExpiry(String expDate) {
		if (expDate == null || !expDate.matches("(0[1-9]|1[0-2])/[0-9]{2}")) {
			return false;
		}
		YearMonth month = YearMonth.of(2000 + Integer.parseInt(expDate.substring(3)), Integer.parseInt(expDate.substring(0, 2)));
		return !month.isBefore(YearMonth.now());
	}

	private JsonObject verifyLight(Card card, String cvc) {
		if (card == null) {
			return status("CANT_FIND_CARD", "Nie ma takiej karty");
		}
		if (card.verified) {
			return status("ERROR_CARD_IS_ALREADY_VERIFIED", "Karta jest już zweryfikowana");
		}
		if (!validCvc(cvc)) {
			return status("ERROR_INVALID_CVC", "Nieprawidłowy kod CVC");
		}
		card.verified = true;
		return status("SUCCESS", null);
	}

	/** Strong verification, step 1: the bank's 3-D Secure page for the card. */
	private JsonObject verifyInitialize(Card card) {
		if (card == null) {
			return status("CANT_FIND_CARD", "Nie ma takiej karty");
		}
		if (card.verified) {
			return status("ERROR_CARD_IS_ALREADY_VERIFIED", "Karta jest już zweryfikowana");
		}
		card.pares = token();
		card.paresConfirmed = false;
		JsonObject data = new JsonObject();
		data.addProperty("paymentId", String.valueOf(card.id));
		data.addProperty("pageContent", bankPage("Weryfikacja karty " + card.description, card.pares));
		data.addProperty("amountValidation", true);
		return ok(data);
	}

	/** Strong verification, step 2: the PaRes from the page; then a small charge to read back. */
	private JsonObject verifyFinalize(Card card, String pares) {
		if (card == null) {
			return status("CANT_FIND_CARD", "Nie ma takiej karty");
		}
		if (card.pares == null || !card.pares.equals(pares)) {
			return status("REFUSED_BY_BANK", "Bank nie potwierdził karty");
		}
		card.paresConfirmed = true;
		card.charge = "1." + String.format("%02d", 1 + random.nextInt(99));
		JsonObject data = new JsonObject();
		data.addProperty("paymentId", String.valueOf(card.id));
		data.addProperty("amountValidation", true);
		return ok(data);
	}

	private JsonObject checkAmount(Card card, String amount) {
		if (card == null) {
			return status("CANT_FIND_CARD", "Nie ma takiej karty");
		}
		if (!card.paresConfirmed) {
			return status("ERROR_CARD_NOT_VERIFIED", "Karta nie przeszła weryfikacji 3-D Secure");
		}
		if (amount == null || !amount.trim().replace(',', '.').equals(card.charge)) {
			return status("ERROR_WRONG_AMOUNT", "Nieprawidłowa kwota");
		}
		card.verified = true;
		return status("SUCCESS", null);
	}

	/** 3-D Secure 2 for a payment; the card number's last digit picks the path. */
	private JsonObject init3ds2(JsonObject in) {
		Card card = cards.get(in.has("cardId") ? in.get("cardId").getAsLong() : -1);
		JsonObject refused = checkPaymentCard(card, str(in, "cvc"));
		if (refused != null) {
			return refused;
		}
		char path = card.number.charAt(15);
		if (path == '3') {
			return status("CARD_NOT_ENROLLED_TDS2", "Karta nie obsługuje 3-D Secure 2");
		}
		Authentication auth = newAuthentication(str(in, "authenticationId"), card, in);
		JsonObject out = status("SUCCESS", null);
		out.addProperty("authenticationId", auth.id);
		if (path == '2') {
			challenge(out, auth);
		} else if (path == '4') {
			out.addProperty("threeDSMethodData", Base64.getEncoder().encodeToString(("{\"threeDSServerTransID\":\"" + auth.id + "\"}").getBytes(StandardCharsets.UTF_8)));
			out.addProperty("threeDSMethodURL", BASE + port + "/wallet/method");
		} else {
			frictionless(out, auth);
		}
		return out;
	}

	/** After the 3DS method: frictionless. */
	private JsonObject continue3ds2(JsonObject in) {
		Authentication auth = authentications.get(str(in, "authenticationId"));
		if (auth == null) {
			return status("NOT_FOUND", "Nie ma takiego uwierzytelnienia");
		}
		JsonObject out = status("SUCCESS", null);
		out.addProperty("authenticationId", auth.id);
		frictionless(out, auth);
		return out;
	}

	/** 3-D Secure 1: the card is enrolled (Y) and its bank page asks for confirmation. */
	private JsonObject init3ds1(JsonObject in) {
		Card card = cards.get(in.has("cardId") ? in.get("cardId").getAsLong() : -1);
		JsonObject refused = checkPaymentCard(card, str(in, "cvc"));
		if (refused != null) {
			return refused;
		}
		Authentication auth = newAuthentication(str(in, "authenticationId"), card, in);
		auth.pageValue = token();
		JsonObject out = status("SUCCESS", null);
		out.addProperty("authenticationId", auth.id);
		out.addProperty("authenticationStatus", "Y");
		out.addProperty("acsUrl", BASE + port + "/wallet/acs");
		out.addProperty("pareq", token());
		out.addProperty("md", auth.id);
		out.addProperty("challengeHtmlFormBase64", bankPage("Potwierdź płatność " + money(auth.amount), auth.pageValue));
		return out;
	}

	/** Finalizes a challenge (3DS2: the page was shown) or a 3DS1 page (its PaRes must match). */
	private JsonObject finalize3ds(Authentication auth, String pares) {
		if (auth == null) {
			return status("NOT_FOUND", "Nie ma takiego uwierzytelnienia");
		}
		if (auth.pageValue != null && auth.status == null) {
			auth.status = pares == null || pares.equals(auth.pageValue) ? "Y" : "N";
		}
		JsonObject out = status("SUCCESS", null);
		out.addProperty("authenticationId", auth.id);
		out.addProperty("authenticationStatus", auth.status == null ? "N" : auth.status);
		return out;
	}

	private JsonObject checkPaymentCard(Card card, String cvc) {
		if (card == null) {
			return status("CANT_FIND_CARD", "Nie ma takiej karty");
		}
		if (!card.verified) {
			return status("ERROR_CARD_NOT_VERIFIED", "Karta nie jest zweryfikowana");
		}
		if (!validCvc(cvc)) {
			return status("ERROR_INVALID_CVC", "Nieprawidłowy kod CVC");
		}
		return null;
	}

	private Authentication newAuthentication(String id, Card card, JsonObject in) {
		Authentication auth = new Authentication();
		auth.id = empty(id) ? UUID.randomUUID().toString() : id;
		auth.cardId = card.id;
		auth.amount = in.has("amount") ? in.get("amount").getAsLong() : 0;
		authentications.put(auth.id, auth);
		return auth;
	}

	private void frictionless(JsonObject out, Authentication auth) {
		auth.status = "Y";
		out.addProperty("authenticationStatus", "Y");
		out.addProperty("transactionXId", token());
		out.addProperty("cavv", token());
		out.addProperty("eci", "05");
	}

	private void challenge(JsonObject out, Authentication auth) {
		auth.pageValue = token();
		out.addProperty("acsUrl", BASE + port + "/wallet/acs");
		out.addProperty("creq", token());
		out.addProperty("challengeHtmlFormBase64", bankPage("Potwierdź płatność " + money(auth.amount), auth.pageValue));
	}

	/** Needs an authentication passed for this card and amount; refused unless acceptNextPayment. */
	private JsonObject payment(JsonObject in) {
		Card card = cards.get(id(str(in, "cardId")));
		if (card == null) {
			return status("CANT_FIND_CARD", "Nie ma takiej karty");
		}
		JsonObject external = in.has("externalAuthentication") ? in.getAsJsonObject("externalAuthentication") : new JsonObject();
		Authentication auth = authentications.get(str(external, "authenticationId"));
		String amount = str(in, "amount");
		if (auth == null || auth.cardId != card.id || !"Y".equals(auth.status)) {
			return status("ERROR_SOMETHING_WENT_WRONG", "Płatność nie została uwierzytelniona");
		}
		if (amount == null || !amount.equals(String.valueOf(auth.amount))) {
			return status("ERROR_WRONG_AMOUNT", "Kwota różni się od uwierzytelnionej");
		}
		authentications.remove(auth.id);
		if (!takeAccept()) {
			return status("REFUSED_BY_BANK", "Bank odrzucił płatność");
		}
		MkmServer.reportPaid(str(in, "itemId"), auth.amount);
		JsonObject data = new JsonObject();
		data.addProperty("itemId", str(in, "itemId"));
		data.addProperty("transactionId", String.valueOf(nextTransactionId++));
		data.addProperty("paymentAmount", amount);
		return ok(data);
	}

	// ---- InApp (Masterpass) API -----------------------------------------------------------------

	private JsonObject inApp(String path, JsonObject in, String userToken) {
		JsonObject out = new JsonObject();
		switch (path) {
			case "security/token":
				out.addProperty("sessionToken", token());
				out.addProperty("expirationTime", "3600");
				return out;
			case "masterpass/pair/initialize": {
				String pairing = token();
				pairings.put(pairing, token());
				out.addProperty("pairingRequestToken", pairing);
				out.addProperty("requestToken", pairing);
				out.addProperty("redirectUrl", BASE + port + "/wallet/pair/" + pairing);
				return out;
			}
			case "masterpass/pair/complete": {
				String verifier = pairings.remove(str(in, "pairingToken"));
				if (verifier == null || !verifier.equals(str(in, "pairingVerifier"))) {
					return error("ERROR_PAIRING_NOT_CONFIRMED");
				}
				paired.add(userToken);
				out.addProperty("sessionToken", token());
				return out;
			}
			case "masterpass/connected-checkout/initialize":
				if (!paired.contains(userToken)) {
					return error("ERROR_LONG_ACCESS_TOKEN_NOT_FOUND");
				}
				return checkout(out, userToken, false);
			case "masterpass/standard-checkout-with-pairing/initialize":
				return checkout(out, userToken, true);
			case "masterpass/connected-checkout/complete":
			case "masterpass/standard-checkout-with-pairing/complete": {
				Checkout checkout = checkouts.remove(str(in, "oauthToken"));
				if (checkout == null || !checkout.verifier.equals(str(in, "oauthVerifier"))) {
					return error("ERROR_CHECKOUT_NOT_CONFIRMED");
				}
				if (checkout.pairing != null) {
					String verifier = pairings.remove(checkout.pairing);
					if (verifier == null || !checkout.pairing.equals(str(in, "pairingToken")) || !verifier.equals(str(in, "pairingVerifier"))) {
						return error("ERROR_PAIRING_NOT_CONFIRMED");
					}
					paired.add(checkout.userToken);
					out.addProperty("sessionToken", token());
				}
				out.addProperty("transactionStatus", !takeAccept() ? "FAILED" : depositNext ? "DEPOSITED" : "AUTHORIZED");
				depositNext = false;
				return out;
			}
			default:
				return error("METHOD_NOT_SUPPORTED");
		}
	}

	/** A wallet checkout; a paired wallet also answers with its cards and addresses. */
	private JsonObject checkout(JsonObject out, String userToken, boolean withPairing) {
		Checkout checkout = new Checkout();
		checkout.token = token();
		checkout.verifier = token();
		checkout.userToken = userToken;
		checkouts.put(checkout.token, checkout);
		out.addProperty("merchantCheckoutId", "MKM");
		if (withPairing) {
			checkout.pairing = token();
			pairings.put(checkout.pairing, token());
			out.addProperty("checkoutRequestToken", checkout.token);
			out.addProperty("pairingRequestToken", checkout.pairing);
			out.addProperty("redirectUrl", BASE + port + "/wallet/checkout/" + checkout.token);
			return out;
		}
		out.addProperty("sessionToken", token());
		out.addProperty("redirectUrl", BASE + port + "/wallet/checkout/" + checkout.token + "?cardId=CARD&shippingId=ADDRESS");
		JsonArray walletCards = new JsonArray();
		JsonObject card = new JsonObject();
		card.addProperty("cardId", "w1");
		card.addProperty("cardAlias", "Portfel Visa");
		card.addProperty("lastFour", "1111");
		card.addProperty("isDefault", true);
		walletCards.add(card);
		out.add("cards", walletCards);
		JsonArray addresses = new JsonArray();
		JsonObject address = new JsonObject();
		address.addProperty("addressId", "a1");
		address.addProperty("city", "Koszalin");
		address.addProperty("line1", "ul. Zwycięstwa 1");
		address.addProperty("isDefault", true);
		addresses.add(address);
		out.add("addresses", addresses);
		return out;
	}

	/**
	 * The wallet's pages: pair/{token} and checkout/{token} link back to the module's callback URL
	 * with the values the complete calls need; method and acs are the 3-D Secure hosts.
	 */
	private String walletPage(String path) {
		String[] seg = path.split("/");
		String link = null;
		if (seg.length == 2 && seg[0].equals("pair") && pairings.containsKey(seg[1])) {
			link = "http://callbackurl?mpstatus=success&pairing_token=" + seg[1] + "&pairing_verifier=" + pairings.get(seg[1]);
		} else if (seg.length == 2 && seg[0].equals("checkout") && checkouts.containsKey(seg[1])) {
			Checkout checkout = checkouts.get(seg[1]);
			link = "http://callbackurl?mpstatus=success&oauth_token=" + checkout.token + "&oauth_verifier=" + checkout.verifier
					+ "&checkout_resource_url=" + BASE + port + "/wallet/checkout/" + checkout.token;
			if (checkout.pairing != null) {
				link += "&pairing_token=" + checkout.pairing + "&pairing_verifier=" + pairings.get(checkout.pairing);
			}
		}
		return "<html><body>" + (link == null ? "Portfel" : "<a id=\"confirm\" href=\"" + link + "\">Potwierdź</a>") + "</body></html>";
	}

	// ---- helpers --------------------------------------------------------------------------------

	/** A bank page (Base64 HTML) whose confirm button hands value to the app. */
	private static String bankPage(String title, String value) {
		String html = "<html><body><h3>" + title + "</h3>"
				+ "<button onclick=\"Android.setData('" + value + "')\">Potwierdź</button></body></html>";
		return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
	}

	private boolean takeAccept() {
		boolean accept = acceptNext;
		acceptNext = false;
		return accept;
	}

	private static boolean validCvc(String cvc) {
		return cvc != null && cvc.matches("[0-9]{3,4}");
	}

	private static String money(long pennies) {
		return String.format("%d.%02d zł", pennies / 100, pennies % 100);
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static long id(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	private static String str(JsonObject in, String key) {
		JsonElement value = in.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject status(String status, String message) {
		JsonObject out = new JsonObject();
		out.addProperty("status", status);
		if (message != null) {
			out.addProperty("message", message);
		}
		return out;
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject out = status("SUCCESS", null);
		out.add("data", data);
		return out;
	}

	private static JsonObject error(String name) {
		JsonObject out = new JsonObject();
		out.addProperty("error", name);
		return out;
	}
}
