/*
 * Stand-in for the MKM server, the app's backend at api_url/server_url (it cannot be had here).
 * A small HTTP server (com.sun.net.httpserver + gson) on 127.0.0.1 that does the work of every call
 * the app makes under /api/ (accounts and tokens, registration and profile forms, password reset,
 * ticket offer and prices, purchases as pending transactions, the user's tickets, activation,
 * cancellation, security codes, notifications, card-on-file session), serves stored photos and
 * static pages at server_url, takes the Przelewy24 status call that marks a transaction paid (the
 * other payment stand-ins send it too, through reportPaid), opens the activation links it mails, and
 * answers the test calls under /dev/. The state (MkmStore) is in memory, fresh from
 * stubs/data/seed.json on each start. Run: MkmServer.main starts it on port 18080.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import standin.MkmStore.City;
import standin.MkmStore.Discount;
import standin.MkmStore.Notification;
import standin.MkmStore.Reset;
import standin.MkmStore.Ticket;
import standin.MkmStore.TicketType;
import standin.MkmStore.Transaction;
import standin.MkmStore.User;

public final class MkmServer {

	public static final int PORT = 18080;

	/** The MKM stand-in's address, where the payment stand-ins report paid payments (-Dmkm.url). */
	public static final String ADDRESS = System.getProperty("mkm.url", "http://127.0.0.1:" + PORT + "/");

	private static final String REQUIRED = "To pole jest wymagane.";
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
	private static final int MAX_COUNT = 20;

	private final MkmStore store = new MkmStore();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final ExecutorService executor;

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** The server last started in this JVM. */
	private static MkmServer running;

	/** Starts a server with fresh state on 127.0.0.1:port, in place of one left running. */
	public static synchronized MkmServer start(int port) {
		if (running != null) {
			running.stop();
		}
		try {
			return running = new MkmServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		start(PORT);
		System.out.println("MKM server stand-in: http://127.0.0.1:" + PORT + "/");
	}

	private MkmServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "mkm-server");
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

	// ---- transport ------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (store) {
				if (path.startsWith("/api/")) {
					JsonObject out = api(segments(path.substring(5)), body, ex);
					reply = out == null ? null : json(out);
				} else if (path.startsWith("/dev/")) {
					reply = dev(segments(path.substring(5)), body);
				} else if (path.equals("/api_przelewy24/mkmCallback")) {
					reply = przelewy24((query == null ? "" : query) + "&" + body);
				} else if (path.startsWith("/activate/")) {
					reply = activateAccount(path.substring(10));
				} else {
					reply = file(path.substring(1));
				}
			}
			if (reply == null) {
				reply = new Reply(404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Path segments, percent-decoded ('+' stays, e-mails may hold it). */
	private static String[] segments(String rawPath) {
		String[] parts = rawPath.split("/");
		for (int i = 0; i < parts.length; i++) {
			try {
				parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// left as sent
			}
		}
		return parts;
	}

	private Reply json(JsonElement out) {
		return new Reply(200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(int code, String text) {
		return new Reply(code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject ok() {
		JsonObject out = new JsonObject();
		out.addProperty("status", 1);
		return out;
	}

	/** Errors go out with HTTP 200 and the message under both keys the clients read. */
	private static JsonObject err(int status, String message) {
		JsonObject out = new JsonObject();
		out.addProperty("status", status);
		out.addProperty("content", message);
		out.addProperty("text", message);
		return out;
	}

	private static String seg(String[] seg, int i) {
		return i < seg.length ? seg[i] : "";
	}

	private static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject parse(String body) {
		try {
			JsonElement e = JsonParser.parseString(body);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The text of a JSON primitive, else null. */
	private static String text(JsonElement e) {
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static String str(JsonObject o, String key) {
		String s = o == null ? null : text(o.get(key));
		return s == null ? "" : s;
	}

	private static boolean checked(JsonElement e) {
		String s = text(e);
		return "1".equals(s) || "true".equals(s);
	}

	private User session(String token) {
		return store.userById(store.sessions.get(token));
	}

	private static boolean blank(String token) {
		return token.isEmpty() || token.equals("null");
	}

	private City city(String id) {
		Integer n = num(id);
		return n == null ? null : store.cities.get(n);
	}

	// ---- /api/ ----------------------------------------------------------------------------------

	private JsonObject api(String[] seg, String body, HttpExchange ex) {
		switch (seg(seg, 0)) {
			case "mkm_login":
				return login(seg, body);
			case "mkm_registration_form":
				return registrationForm(seg);
			case "mkm_registration_info":
				return registrationInfo(seg);
			case "mkm_get_static_content":
				return staticContent(seg, ex);
			case "mkm_registration":
				return register(seg, body, ex);
			case "mkm_edit_profile_form":
				return editForm(seg);
			case "mkm_edit_profile":
				return editProfile(seg, body);
			case "mkm_reset_password":
				return resetPassword(seg);
			case "mkm_verify_otp":
				return verifyOtp(seg);
			case "mkm_set_password":
				return setPassword(seg);
			case "mkm_get_tickets":
				return offer(seg);
			case "mkm_get_ticket_discounts":
				return discounts(seg);
			case "mkm_get_ticket_form":
				return ticketForm(seg);
			case "mkm_buy_one_time_tickets":
				return buy(seg, body, false);
			case "mkm_buy_passes":
				return buy(seg, body, true);
			case "mkm_buy_season_ticket":
				return buySeason(seg, body);
			case "mkm_get_user_tickets":
				return userTickets(seg);
			case "mkm_activate_ticket":
				return activate(seg, body);
			case "mkm_cancel_ticket":
				return cancel(seg);
			case "mkm_get_security_codes":
				return securityCodes(seg);
			case "mkm_get_notification":
				return notification(seg);
			case "mkm_cof_get_user_session":
				return cofSession(seg);
			default:
				return null;
		}
	}

	private JsonObject login(String[] seg, String body) {
		JsonObject in = parse(body);
		Integer city = num(seg(seg, 1));
		User user = in == null || city == null ? null : store.userByEmail(str(in, "email"), city);
		if (user == null) {
			return err(4, "Nie ma konta z tym adresem e-mail.");
		}
		if (!store.checkPassword(user, str(in, "password"))) {
			return err(5, "Nieprawidłowe hasło.");
		}
		if (user.state.equals("INACTIVE")) {
			return err(2, "Konto nie zostało jeszcze aktywowane.");
		}
		if (user.state.equals("REJECTED")) {
			return err(3, "Rejestracja konta została odrzucona.");
		}
		user.registrationId = str(in, "registration_id");
		JsonObject out = ok();
		out.addProperty("token", store.newSession(user, store.sessions));
		return out;
	}

	private JsonObject registrationForm(String[] seg) {
		City city = city(seg(seg, 1));
		if (city == null) {
			return err(3, "Nieznane miasto.");
		}
		if (city.registrationForm == null) {
			return err(2, "Rejestracja jest niedostępna.");
		}
		JsonObject out = ok();
		out.add("fields", city.registrationForm.deepCopy());
		return out;
	}

	private JsonObject registrationInfo(String[] seg) {
		City city = city(seg(seg, 1));
		if (city == null) {
			return err(3, "Nieznane miasto.");
		}
		String info = city.registrationInfo.get(seg(seg, 2));
		if (info == null) {
			return err(2, "Nieznana informacja.");
		}
		JsonObject out = ok();
		out.addProperty("content", info);
		return out;
	}

	/** "regulations" is the URL of a page served here, "faq" is HTML. */
	private JsonObject staticContent(String[] seg, HttpExchange ex) {
		City city = city(seg(seg, 2));
		if (city == null) {
			return err(3, "Nieznane miasto.");
		}
		String content = null;
		if (seg(seg, 1).equals("regulations")) {
			content = base(ex) + "static/" + city.regulationsPage;
		} else if (seg(seg, 1).equals("faq")) {
			content = city.faq;
		}
		if (content == null) {
			return err(2, "Nie znaleziono treści.");
		}
		JsonObject out = ok();
		out.addProperty("content", content);
		return out;
	}

	/** This server's address as the caller reached it. */
	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null ? "127.0.0.1:" + PORT : host) + "/";
	}

	/** A new account stays inactive until the link mailed to it is opened. */
	private JsonObject register(String[] seg, String body, HttpExchange ex) {
		if (seg(seg, 1).isEmpty()) {
			return err(5, "Brak miasta.");
		}
		City city = city(seg(seg, 1));
		if (city == null) {
			return err(3, "Nieznane miasto.");
		}
		JsonObject in = parse(body);
		if (in == null || in.size() == 0) {
			return err(4, "Brak danych.");
		}
		JsonObject errors = validate(city, in, null);
		if (errors.size() > 0) {
			return formErrors(2, errors);
		}
		User user = new User();
		user.id = store.nextUserId++;
		user.city = city.id;
		user.state = "INACTIVE";
		apply(city, user, in, false);
		store.users.add(user);
		store.mail(user.email, "MZK " + city.name + ": aktywacja konta",
				"Aby aktywować konto, otwórz: " + base(ex) + "activate/" + store.newActivation(user));
		JsonObject out = ok();
		out.addProperty("text", "Konto zostało utworzone. Sprawdź e-mail, aby je aktywować.");
		return out;
	}

	/** The registration form without passwords, each field with the user's value. */
	private JsonObject editForm(String[] seg) {
		String token = seg(seg, 1);
		User user = session(token);
		if (user == null) {
			return err(blank(token) ? 2 : 3, "Nieprawidłowy token.");
		}
		JsonObject groups = new JsonObject();
		for (Map.Entry<String, JsonElement> group : store.cities.get(user.city).registrationForm.entrySet()) {
			JsonArray fields = new JsonArray();
			for (JsonElement e : group.getValue().getAsJsonArray()) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				String name = str(f, "name");
				switch (str(f, "type")) {
					case "password":
						continue;
					case "file":
						f.addProperty("value", user.photos.getOrDefault(name, ""));
						break;
					case "array": {
						// front and back under the keys the photo screens read
						JsonObject photos = new JsonObject();
						if (user.photos.containsKey(name + ".0")) {
							photos.addProperty("106", user.photos.get(name + ".0"));
						}
						if (user.photos.containsKey(name + ".1")) {
							photos.addProperty("107", user.photos.get(name + ".1"));
						}
						f.add("value", photos);
						break;
					}
					case "checkbox":
						f.addProperty("value", checked(user.profile.get(name)));
						break;
					default:
						String value = text(user.profile.get(name));
						f.addProperty("value", value == null ? "" : value);
				}
				fields.add(f);
			}
			groups.add(group.getKey(), fields);
		}
		JsonObject out = ok();
		out.add("fields", groups);
		return out;
	}

	private JsonObject editProfile(String[] seg, String body) {
		String token = seg(seg, 1);
		User user = session(token);
		if (user == null) {
			return err(blank(token) ? 2 : 3, "Nieprawidłowy token.");
		}
		JsonObject in = parse(body);
		if (in == null || in.size() == 0) {
			return err(5, "Brak danych.");
		}
		City city = store.cities.get(user.city);
		JsonObject errors = validate(city, in, user);
		if (errors.size() > 0) {
			return formErrors(6, errors);
		}
		apply(city, user, in, true);
		JsonObject out = ok();
		out.addProperty("text", "Dane profilu zostały zapisane.");
		return out;
	}

	private static List<JsonObject> fields(JsonObject form) {
		List<JsonObject> fields = new ArrayList<>();
		for (Map.Entry<String, JsonElement> group : form.entrySet()) {
			if (group.getValue().isJsonArray()) {
				for (JsonElement e : group.getValue().getAsJsonArray()) {
					fields.add(e.getAsJsonObject());
				}
			} else {
				fields.add(group.getValue().getAsJsonObject());
			}
		}
		return fields;
	}

	/** "Group.key" is sent as {"Group":{"key":value}}, a name without a dot at the top. */
	private static JsonElement value(JsonObject in, String name) {
		int dot = name.indexOf('.');
		if (dot < 0) {
			return in.get(name);
		}
		JsonElement group = in.get(name.substring(0, dot));
		return group != null && group.isJsonObject() ? group.getAsJsonObject().get(name.substring(dot + 1)) : null;
	}

	/**
	 * Checks the sent form against the city's form; a registration must hold every required field,
	 * an edit (user given) only those it sends and no passwords.
	 */
	private JsonObject validate(City city, JsonObject in, User editing) {
		JsonObject errors = new JsonObject();
		for (JsonObject f : fields(city.registrationForm)) {
			String name = str(f, "name");
			String type = str(f, "type");
			boolean required = f.has("required") && f.get("required").getAsBoolean();
			JsonElement v = value(in, name);
			boolean sent = v != null && !v.isJsonNull();
			String message = null;
			if (type.equals("password") && editing != null) {
				continue;
			} else if (type.equals("file")) {
				String s = text(v);
				if (s != null && s.startsWith("data:")) {
					message = MkmStore.decodeDataUri(s) == null ? "Nieprawidłowy plik zdjęcia." : null;
				} else if (required && (editing == null || !editing.photos.containsKey(name))) {
					message = REQUIRED;
				}
			} else if (type.equals("array")) {
				boolean any = false;
				if (sent && v.isJsonObject()) {
					for (Map.Entry<String, JsonElement> photo : v.getAsJsonObject().entrySet()) {
						if (MkmStore.decodeDataUri(text(photo.getValue())) == null) {
							message = "Nieprawidłowy plik zdjęcia.";
						}
						any = true;
					}
				}
				if (!any && required && (editing == null || !editing.photos.containsKey(name + ".0"))) {
					message = REQUIRED;
				}
			} else if (type.equals("checkbox")) {
				if (required && !checked(v) && (editing == null || sent)) {
					message = "To pole musi być zaznaczone.";
				}
			} else {
				String s = text(v);
				if (s == null || s.trim().isEmpty()) {
					message = required && (editing == null || sent) ? REQUIRED : null;
				} else {
					message = check(f, s.trim(), in, editing);
				}
			}
			if (message != null) {
				int dot = name.indexOf('.');
				if (dot < 0) {
					errors.addProperty(name, str(f, "title") + "\n" + message);
				} else {
					String group = name.substring(0, dot);
					if (!errors.has(group)) {
						errors.add(group, new JsonObject());
					}
					JsonArray messages = new JsonArray();
					messages.add(message);
					errors.getAsJsonObject(group).add(name.substring(dot + 1), messages);
				}
			}
		}
		return errors;
	}

	private String check(JsonObject f, String s, JsonObject in, User editing) {
		switch (str(f, "type").equals("date") ? "date" : str(f, "check")) {
			case "email":
				if (!EMAIL.matcher(s).matches()) {
					return "Nieprawidłowy adres e-mail.";
				}
				User other = store.userByEmail(s, 0);
				if (other != null && other != editing) {
					return "Konto z tym adresem e-mail już istnieje.";
				}
				break;
			case "phone":
				if (!s.matches("\\d{9,11}")) {
					return "Nieprawidłowy numer telefonu.";
				}
				break;
			case "pesel":
				if (!validPesel(s)) {
					return "Nieprawidłowy numer PESEL.";
				}
				break;
			case "postal":
				if (!s.matches("\\d{2}-\\d{3}")) {
					return "Kod pocztowy ma postać NN-NNN.";
				}
				break;
			case "date":
				try {
					LocalDate.parse(s);
				} catch (RuntimeException e) {
					return "Data ma postać RRRR-MM-DD.";
				}
				break;
			case "password":
				if (s.length() < 8 || !s.matches(".*\\p{L}.*") || !s.matches(".*\\d.*")) {
					return "Hasło musi mieć co najmniej 8 znaków, w tym literę i cyfrę.";
				}
				break;
			default:
				break;
		}
		String match = str(f, "match");
		if (!match.isEmpty() && !s.equals(String.valueOf(text(value(in, match))).trim())) {
			return "Wartości nie są zgodne.";
		}
		return null;
	}

	private static boolean validPesel(String pesel) {
		if (!pesel.matches("\\d{11}")) {
			return false;
		}
		int[] weights = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			sum += weights[i] * (pesel.charAt(i) - '0');
		}
		int month = Integer.parseInt(pesel.substring(2, 4)) % 20;
		int day = Integer.parseInt(pesel.substring(4, 6));
		return (10 - sum % 10) % 10 == pesel.charAt(10) - '0' && month >= 1 && month <= 12 && day >= 1 && day <= 31;
	}

	private static JsonObject formErrors(int status, JsonObject errors) {
		JsonObject out = err(status, "Popraw dane w formularzu.");
		out.add("validation_errors", errors);
		return out;
	}

	/** Stores the sent values: text in the profile, photos as files, the password as a hash. */
	private void apply(City city, User user, JsonObject in, boolean editing) {
		for (JsonObject f : fields(city.registrationForm)) {
			String name = str(f, "name");
			JsonElement v = value(in, name);
			if (v == null || v.isJsonNull()) {
				continue;
			}
			switch (str(f, "type")) {
				case "password":
					if (!editing && name.equals("User.password")) {
						store.setPassword(user, text(v));
					}
					break;
				case "file": {
					byte[] photo = MkmStore.decodeDataUri(text(v));
					if (photo != null) {
						user.photos.put(name, store.storeFile(user, name.substring(name.indexOf('.') + 1), photo));
					}
					break;
				}
				case "array":
					if (v.isJsonObject()) {
						for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
							byte[] photo = MkmStore.decodeDataUri(text(e.getValue()));
							if (photo != null) {
								user.photos.put(name + "." + e.getKey(), store.storeFile(user, name + "_" + e.getKey(), photo));
							}
						}
					}
					break;
				case "checkbox":
					user.profile.put(name, new JsonPrimitive(checked(v)));
					break;
				default:
					if (text(v) != null) {
						user.profile.put(name, new JsonPrimitive(text(v).trim()));
					}
			}
		}
		user.email = text(user.profile.get("UserDetails.email"));
	}

	private JsonObject resetPassword(String[] seg) {
		Integer city = num(seg(seg, 2));
		User user = city == null ? null : store.userByEmail(seg(seg, 1), city);
		if (user == null) {
			return err(2, "Nie ma konta z tym adresem e-mail.");
		}
		String otp = store.newOtp(user);
		store.mail(user.email, "MZK " + store.cities.get(user.city).name + ": hasło jednorazowe",
				"Twoje hasło jednorazowe: " + otp + ". Jest ważne przez 15 minut. Wpisz je w aplikacji, aby ustawić nowe hasło.");
		JsonObject out = ok();
		out.addProperty("text", "Hasło jednorazowe wysłaliśmy na adres " + user.email + ".");
		return out;
	}

	private JsonObject verifyOtp(String[] seg) {
		Integer city = num(seg(seg, 3));
		User user = city == null ? null : store.userByEmail(seg(seg, 1), city);
		if (user == null) {
			return err(2, "Nie ma konta z tym adresem e-mail.");
		}
		String token = store.useOtp(user, seg(seg, 2));
		if (token == null) {
			return err(3, "Nieprawidłowe lub nieważne hasło jednorazowe.");
		}
		JsonObject out = ok();
		out.addProperty("token", token);
		return out;
	}

	private JsonObject setPassword(String[] seg) {
		Reset reset = store.resetTokens.remove(seg(seg, 1));
		User user = reset == null || Instant.now().isAfter(reset.until) ? null : store.userById(reset.userId);
		if (user == null || seg(seg, 2).isEmpty()) {
			return err(2, "Nieprawidłowy token.");
		}
		store.setPassword(user, seg(seg, 2));
		store.endSessions(user);
		JsonObject out = ok();
		out.addProperty("text", "Hasło zostało zmienione.");
		return out;
	}

	/** {token}/{discountId}/{city}/{oneUse 1|0, or 10 for cemetery}/[{halfPrice 1|0}] */
	private JsonObject offer(String[] seg) {
		String token = seg(seg, 1);
		if (session(token) == null) {
			return err(blank(token) ? 7 : 5, "Nieprawidłowy token.");
		}
		City city = city(seg(seg, 3));
		if (city == null) {
			return err(4, "Nieznane miasto.");
		}
		Integer discountId = num(seg(seg, 2));
		if (discountId == null) {
			return err(3, "Nieprawidłowe zapytanie.");
		}
		Discount discount = null;
		if (discountId != 0) {
			discount = MkmStore.discount(city, discountId);
			if (discount == null) {
				return err(2, "Brak biletów z tą ulgą.");
			}
		}
		String kind = seg(seg, 4);
		boolean reduced = seg(seg, 5).equals("1");
		JsonArray list = new JsonArray();
		for (TicketType type : city.tickets) {
			boolean fits = kind.equals("10") && seg.length == 5 ? type.kind.equals("CEMETERY")
					: kind.equals("1") ? type.kind.equals("ONE_USE") || type.kind.equals("CARNET")
					: kind.equals("0") && type.kind.equals("SEASON");
			if (!fits || type.reduced != reduced) {
				continue;
			}
			JsonObject t = new JsonObject();
			t.addProperty("id", type.id);
			t.addProperty("name", type.name);
			t.addProperty("price", MkmStore.unitPrice(type, type.reduced ? discount : null));
			t.addProperty("explanations", type.explanations);
			t.addProperty("period", type.period);
			list.add(t);
		}
		if (list.size() == 0) {
			return err(2, "Brak biletów.");
		}
		JsonObject out = ok();
		out.add("tickets", list);
		return out;
	}

	private JsonObject discounts(String[] seg) {
		if (session(seg(seg, 1)) == null) {
			return err(7, "Nieprawidłowy token.");
		}
		City city = city(seg(seg, 2));
		if (city == null) {
			return err(2, "Nieznane miasto.");
		}
		JsonObject discounts = new JsonObject();
		for (Discount d : city.discounts) {
			JsonObject o = new JsonObject();
			o.addProperty("id", d.id);
			o.addProperty("name", d.name);
			o.addProperty("value", d.value);
			discounts.add(String.valueOf(d.id), o);
		}
		JsonObject out = ok();
		out.add("discounts", discounts);
		return out;
	}

	/** The season ticket form; other tickets have none. */
	private JsonObject ticketForm(String[] seg) {
		City city = city(seg(seg, 1));
		if (city == null) {
			return err(2, "Nieznane miasto.");
		}
		Integer id = num(seg(seg, 2));
		TicketType type = id == null ? null : store.ticketTypes.get(id);
		JsonObject out = ok();
		out.add("fields", type != null && type.city == city && type.kind.equals("SEASON") ? city.seasonForm.deepCopy() : new JsonObject());
		return out;
	}

	/** One-time tickets (any kind but season) or passes (carnets): {"tickets":[{"id","count"}]}. */
	private JsonObject buy(String[] seg, String body, boolean passes) {
		User user = session(seg(seg, 1));
		if (user == null) {
			return err(5, "Nieprawidłowy token.");
		}
		City city = store.cities.get(user.city);
		Integer discountId = num(seg(seg, 2));
		JsonObject in = parse(body);
		JsonElement items = in == null ? null : in.get("tickets");
		if (discountId == null || items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
			return err(2, "Nieprawidłowe zamówienie.");
		}
		Discount discount = null;
		if (discountId != 0) {
			discount = MkmStore.discount(city, discountId);
			if (discount == null) {
				return err(6, "Nie ma takiej ulgi.");
			}
		}
		List<TicketType> types = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		for (JsonElement e : items.getAsJsonArray()) {
			Integer id = e.isJsonObject() ? num(str(e.getAsJsonObject(), "id")) : null;
			Integer count = e.isJsonObject() ? num(str(e.getAsJsonObject(), "count")) : null;
			if (id == null || count == null) {
				return err(2, "Nieprawidłowe zamówienie.");
			}
			TicketType type = store.ticketTypes.get(id);
			if (type == null) {
				return err(4, "Nie ma biletu " + id + ".");
			}
			if (type.city != city) {
				return err(9, "To nie jest bilet tego miasta.");
			}
			if (passes ? !type.kind.equals("CARNET") : type.kind.equals("SEASON")) {
				return err(3, "Ten bilet kupuje się inaczej.");
			}
			if (count < 1 || count > MAX_COUNT) {
				return err(10, "Można kupić od 1 do " + MAX_COUNT + " sztuk.");
			}
			if (discount != null && !type.reduced) {
				return err(8, "Ten bilet nie ma ulgi.");
			}
			if (discount != null && !user.discounts.contains(discount.id)) {
				return err(7, "Brak uprawnień do ulgi.");
			}
			types.add(type);
			counts.add(count);
		}
		StringBuilder description = new StringBuilder("MZK " + city.name + ":");
		for (int i = 0; i < types.size(); i++) {
			description.append(i == 0 ? " " : ", ").append(counts.get(i)).append(" x ").append(types.get(i).name);
		}
		Transaction tx = store.newTransaction(user, description.toString());
		for (int i = 0; i < types.size(); i++) {
			store.addTickets(tx, types.get(i), counts.get(i), MkmStore.unitPrice(types.get(i), discount));
		}
		return transaction(tx);
	}

	/** {token}/{ticketTypeId}/{discountId}, body {"fields":[{name,value}],"ticketFields":[…]}. */
	private JsonObject buySeason(String[] seg, String body) {
		User user = session(seg(seg, 1));
		if (user == null) {
			return err(7, "Nieprawidłowy token.");
		}
		City city = store.cities.get(user.city);
		Integer typeId = num(seg(seg, 2));
		TicketType type = typeId == null ? null : store.ticketTypes.get(typeId);
		if (type == null || type.city != city) {
			return err(6, "Nie ma takiego biletu.");
		}
		if (!type.kind.equals("SEASON")) {
			return err(5, "To nie jest bilet okresowy.");
		}
		Integer discountId = num(seg(seg, 3));
		JsonObject in = parse(body);
		if (discountId == null || in == null || !(in.get("fields") instanceof JsonArray) || !(in.get("ticketFields") instanceof JsonArray)) {
			return err(4, "Nieprawidłowe zamówienie.");
		}
		Map<String, JsonElement> sent = new HashMap<>();
		for (String key : new String[] {"fields", "ticketFields"}) {
			for (JsonElement e : in.getAsJsonArray(key)) {
				if (e.isJsonObject()) {
					sent.put(str(e.getAsJsonObject(), "name"), e.getAsJsonObject().get("value"));
				}
			}
		}
		LocalDate start = null;
		List<String> hints = new ArrayList<>();
		for (JsonObject f : fields(city.seasonForm)) {
			String title = str(f, "title");
			String value = text(sent.get(str(f, "name")));
			if (value == null || value.isEmpty()) {
				return err(2, "Nie wypełniono pola: " + title);
			}
			switch (str(f, "type")) {
				case "date":
					Integer seconds = num(value);
					if (seconds == null || MkmStore.day(seconds).isBefore(LocalDate.now(MkmStore.ZONE))) {
						return err(3, "Nieprawidłowa data rozpoczęcia.");
					}
					start = MkmStore.day(seconds);
					hints.add(title + ": " + start);
					break;
				case "checkbox":
					if (!value.equals("true")) {
						return err(3, "Wymagane zaznaczenie: " + title);
					}
					break;
				case "selectOne": {
					String chosen = null;
					for (JsonElement v : f.getAsJsonArray("values")) {
						if (str(v.getAsJsonObject(), "name").equals(value)) {
							chosen = str(v.getAsJsonObject(), "title");
						}
					}
					if (chosen == null) {
						return err(3, "Nieprawidłowa wartość: " + title);
					}
					hints.add(title + ": " + chosen);
					break;
				}
				default:
					hints.add(title + ": " + value);
			}
		}
		if (start == null) {
			return err(2, "Brak daty rozpoczęcia.");
		}
		Discount discount = null;
		if (discountId != 0) {
			discount = MkmStore.discount(city, discountId);
			if (discount == null || !type.reduced) {
				return err(8, "Ten bilet nie ma takiej ulgi.");
			}
			if (!user.discounts.contains(discount.id)) {
				return err(9, "Brak uprawnień do ulgi.");
			}
		}
		Transaction tx = store.newTransaction(user, "MZK " + city.name + ": " + type.name + " od " + start);
		store.addTickets(tx, type, 1, MkmStore.unitPrice(type, discount));
		Ticket ticket = tx.tickets.get(0);
		ZonedDateTime from = start.atStartOfDay(MkmStore.ZONE);
		ticket.dateStart = from.toEpochSecond();
		ticket.dateEnd = MkmStore.validUntil(from, type.period);
		ticket.hints = hints;
		return transaction(tx);
	}

	private static JsonObject transaction(Transaction tx) {
		JsonObject t = new JsonObject();
		t.addProperty("transactionId", tx.id);
		t.addProperty("amount", tx.amount);
		t.addProperty("description", tx.description);
		JsonObject out = ok();
		out.add("transaction", t);
		return out;
	}

	/** The user's tickets of paid transactions in the city. */
	private JsonObject userTickets(String[] seg) {
		String token = seg(seg, 1);
		User user = session(token);
		if (user == null) {
			return err(blank(token) ? 7 : 4, "Nieprawidłowy token.");
		}
		City city = city(seg(seg, 2));
		if (city == null) {
			return err(3, "Nieznane miasto.");
		}
		JsonArray list = new JsonArray();
		for (Ticket ticket : store.tickets.values()) {
			if (ticket.userId == user.id && ticket.tx.paid && ticket.type.city == city) {
				list.add(ticketJson(ticket));
			}
		}
		if (list.size() == 0) {
			return err(2, "Brak biletów.");
		}
		JsonObject out = ok();
		out.addProperty("serverTime", Instant.now().getEpochSecond());
		out.addProperty("dailyCode", MkmStore.dailyCode(city));
		out.add("tickets", list);
		return out;
	}

	private static JsonObject ticketJson(Ticket ticket) {
		TicketType type = ticket.type;
		JsonObject t = new JsonObject();
		t.addProperty("id", ticket.id);
		t.addProperty("name", ticket.name);
		boolean season = type.kind.equals("SEASON");
		t.addProperty("type", season ? (type.reduced ? "seasonhalfPrice" : "season") : (type.reduced ? "halfPrice" : "oneUse"));
		t.addProperty("used", ticket.used);
		t.addProperty("hash", ticket.hash);
		t.addProperty("qr", ticket.qr);
		t.addProperty("price", ticket.price);
		t.addProperty("dateBuy", ticket.dateBuy);
		t.addProperty("dateStart", ticket.dateStart);
		t.addProperty("dateEnd", ticket.dateEnd);
		t.addProperty("cancelled", ticket.cancelled);
		t.addProperty("cancel_possible", MkmStore.cancelPossible(ticket) ? 1 : 0);
		t.addProperty("cancellation_date", ticket.cancellationDate);
		t.addProperty("explanations", type.explanations);
		t.addProperty("activation_data", ticket.activationData);
		t.addProperty("activationMessage", ticket.activationMessage);
		t.addProperty("cemetery_ticket", type.kind.equals("CEMETERY"));
		JsonArray hints = new JsonArray();
		for (String hint : ticket.hints) {
			JsonObject h = new JsonObject();
			h.addProperty("hint", hint);
			hints.add(h);
		}
		t.add("fields", hints);
		JsonArray details = new JsonArray();
		details.add(detail("Cena", "currency", ticket.price));
		details.add(detail("Data zakupu", "timestamp", ticket.dateBuy));
		if (ticket.dateStart > 0) {
			details.add(detail("Ważny od", "timestamp", ticket.dateStart));
			details.add(detail("Ważny do", "timestamp", ticket.dateEnd));
		}
		if (ticket.cancelled) {
			details.add(detail("Zwrot", "currency", ticket.cashBack));
		}
		details.add(detail("Numer transakcji", "text", ticket.tx.id));
		t.add("ticketDetails", details);
		return t;
	}

	private static JsonObject detail(String label, String type, long value) {
		JsonObject d = new JsonObject();
		d.addProperty("label", label);
		d.addProperty("type", type);
		d.addProperty("value", String.valueOf(value));
		return d;
	}

	private JsonObject activate(String[] seg, String body) {
		User user = session(seg(seg, 1));
		if (user == null) {
			return err(7, "Nieprawidłowy token.");
		}
		Integer id = num(seg(seg, 2));
		Ticket ticket = id == null ? null : store.tickets.get(id);
		if (ticket == null || ticket.userId != user.id) {
			return err(6, "Nie ma takiego biletu.");
		}
		if (!ticket.tx.paid) {
			return err(2, "Bilet nie jest opłacony.");
		}
		if (ticket.type.kind.equals("SEASON")) {
			return err(5, "Biletu okresowego się nie aktywuje.");
		}
		if (ticket.used) {
			return err(4, "Bilet był już aktywowany.");
		}
		ZonedDateTime now = ZonedDateTime.now(MkmStore.ZONE);
		if (ticket.type.weekendOnly && now.getDayOfWeek() != DayOfWeek.SATURDAY && now.getDayOfWeek() != DayOfWeek.SUNDAY) {
			return err(11, "Ten bilet można aktywować w sobotę lub niedzielę.");
		}
		JsonObject in = parse(body);
		ticket.activationData = in == null ? null : text(in.get("activation_data"));
		ticket.used = true;
		ticket.dateStart = now.toEpochSecond();
		ticket.dateEnd = MkmStore.validUntil(now, ticket.type.period);
		ticket.qr = store.qr(ticket);
		ticket.activationMessage = "Ważny do " + Instant.ofEpochSecond(ticket.dateEnd).atZone(MkmStore.ZONE)
				.format(DateTimeFormatter.ofPattern("HH:mm dd.MM.yyyy"));
		JsonObject t = new JsonObject();
		t.addProperty("dateStart", ticket.dateStart);
		t.addProperty("dateEnd", ticket.dateEnd);
		t.addProperty("qr", ticket.qr);
		JsonObject out = ok();
		out.add("ticket", t);
		return out;
	}

	private JsonObject cancel(String[] seg) {
		User user = session(seg(seg, 1));
		if (user == null) {
			return err(7, "Nieprawidłowy token.");
		}
		Integer id = num(seg(seg, 2));
		Ticket ticket = id == null ? null : store.tickets.get(id);
		if (ticket == null || ticket.userId != user.id) {
			return err(6, "Nie ma takiego biletu.");
		}
		if (!ticket.tx.paid) {
			return err(2, "Bilet nie jest opłacony.");
		}
		if (!ticket.type.kind.equals("SEASON")) {
			return err(5, "Anulować można tylko bilet okresowy.");
		}
		if (!ticket.type.cancellable) {
			return err(3, "Zwrot tego biletu w biurze MZK.");
		}
		if (!MkmStore.cancelPossible(ticket)) {
			return err(4, "Bilet nie spełnia warunków anulowania.");
		}
		ticket.cashBack = MkmStore.refund(ticket);
		ticket.cancelled = true;
		ticket.cancellationDate = ZonedDateTime.now(MkmStore.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		JsonObject t = new JsonObject();
		t.addProperty("cash_back", ticket.cashBack);
		JsonObject out = ok();
		out.add("ticket", t);
		return out;
	}

	/** This month's and next month's codes, "dd.MM" without a year. */
	private JsonObject securityCodes(String[] seg) {
		String token = seg(seg, 1);
		User user = session(token);
		if (user == null) {
			return err(blank(token) ? 7 : 5, "Nieprawidłowy token.");
		}
		City city = store.cities.get(user.city);
		DateTimeFormatter dayMonth = DateTimeFormatter.ofPattern("dd.MM");
		JsonArray codes = new JsonArray();
		LocalDate month = LocalDate.now(MkmStore.ZONE).withDayOfMonth(1);
		for (int i = 0; i < 2; i++, month = month.plusMonths(1)) {
			JsonObject c = new JsonObject();
			c.addProperty("code", MkmStore.securityCode(city, month));
			c.addProperty("start_date", month.format(dayMonth));
			c.addProperty("end_date", month.withDayOfMonth(month.lengthOfMonth()).format(dayMonth));
			codes.add(c);
		}
		JsonObject out = ok();
		out.add("codes", codes);
		return out;
	}

	private JsonObject notification(String[] seg) {
		User user = session(seg(seg, 1));
		if (user == null) {
			return err(5, "Nieprawidłowy token.");
		}
		Integer id = num(seg(seg, 2));
		if (id == null) {
			return err(3, "Brak numeru powiadomienia.");
		}
		for (Notification n : store.notifications) {
			if (n.id == id && (n.userId == null || n.userId == user.id)) {
				JsonObject out = ok();
				out.addProperty("title", n.title);
				out.addProperty("message", n.message);
				return out;
			}
		}
		return err(4, "Nie ma takiego powiadomienia.");
	}

	private JsonObject cofSession(String[] seg) {
		User user = session(seg(seg, 1));
		if (user == null) {
			return err(3, "Nieprawidłowy token.");
		}
		JsonObject out = ok();
		out.addProperty("token", store.newSession(user, store.cofSessions));
		return out;
	}

	// ---- payment status, files, test calls ------------------------------------------------------

	/** Przelewy24's status call: p24_session_id (the transaction) and p24_amount must match. */
	private Reply przelewy24(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Integer id = num(params.getOrDefault("p24_session_id", ""));
		Transaction tx = id == null ? null : store.transactions.get(id);
		if (tx == null) {
			return text(400, "error: unknown p24_session_id");
		}
		Integer amount = num(params.getOrDefault("p24_amount", ""));
		if (amount == null || amount != tx.amount) {
			return text(400, "error: p24_amount does not match");
		}
		store.markPaid(tx);
		return text(200, "OK");
	}

	/** An activation link from the registration mail: the account becomes active. */
	private Reply activateAccount(String key) {
		User user = store.userById(store.activations.remove(key));
		if (user == null) {
			return text(404, "Nieprawidłowy lub użyty link aktywacyjny.");
		}
		user.state = "ACTIVE";
		return new Reply(200, "text/html; charset=UTF-8", "<html><body>Konto zostało aktywowane.</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A payment stand-in's word that the MKM transaction is paid: the status call Przelewy24 makes
	 * (p24_session_id, p24_amount) to this server's URL. True when the server took it.
	 */
	public static boolean reportPaid(String transactionId, long amount) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ADDRESS + "api_przelewy24/mkmCallback").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(("p24_session_id=" + URLEncoder.encode(String.valueOf(transactionId), StandardCharsets.UTF_8)
						+ "&p24_amount=" + amount).getBytes(StandardCharsets.UTF_8));
			}
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/** Stored photos (files/…) and static pages (static/…). */
	private Reply file(String path) {
		byte[] photo = store.files.get(path);
		if (photo != null) {
			return new Reply(200, "image/jpeg", photo);
		}
		String page = path.startsWith("static/") ? store.pages.get(path.substring(7)) : null;
		return page == null ? null : new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** GET outbox/{email}, POST notify {"email","title","message"}, POST expire/{email}. */
	private Reply dev(String[] seg, String body) {
		switch (seg(seg, 0)) {
			case "outbox": {
				JsonArray mails = new JsonArray();
				for (MkmStore.Mail mail : store.outbox) {
					if (mail.email.equalsIgnoreCase(seg(seg, 1))) {
						JsonObject m = new JsonObject();
						m.addProperty("subject", mail.subject);
						m.addProperty("body", mail.body);
						mails.add(m);
					}
				}
				return json(mails);
			}
			case "notify": {
				JsonObject in = parse(body);
				if (in == null) {
					return text(400, "error: body is not a JSON object");
				}
				User user = null;
				if (!str(in, "email").isEmpty()) {
					user = store.userByEmail(str(in, "email"), 0);
					if (user == null) {
						return text(404, "error: no such user");
					}
				}
				Notification n = new Notification();
				n.id = store.nextNotificationId++;
				n.userId = user == null ? null : user.id;
				n.title = str(in, "title");
				n.message = str(in, "message");
				store.notifications.add(n);
				JsonObject out = new JsonObject();
				out.addProperty("id", n.id);
				return json(out);
			}
			case "expire": {
				User user = store.userByEmail(seg(seg, 1), 0);
				JsonObject out = new JsonObject();
				out.addProperty("ended", user == null ? 0 : store.endSessions(user));
				return json(out);
			}
			default:
				return null;
		}
	}
}
