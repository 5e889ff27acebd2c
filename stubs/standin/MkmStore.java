/*
 * Stand-in for the MKM server's data store (the app's backend at api_url/server_url cannot be had):
 * the in-memory state of standin.MkmServer, loaded from stubs/data/seed.json, and the rules that
 * work on it (password hashes, tokens, prices, validity periods, codes, stored photos).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class MkmStore {

	static final class City {
		int id;
		String name, secret, regulationsPage, faq;
		Map<String, String> registrationInfo = new HashMap<>();
		List<Discount> discounts = new ArrayList<>();
		List<TicketType> tickets = new ArrayList<>();
		JsonObject registrationForm, seasonForm;
	}

	static final class Discount {
		int id, value;
		String name;
	}

	/** kind: ONE_USE, CARNET (rides one-use tickets), SEASON or CEMETERY. */
	static final class TicketType {
		int id, price, basePrice, rides = 1;
		String name, kind, period, explanations;
		boolean reduced, weekendOnly, cancellable;
		transient City city;
	}

	static final class User {
		int id, city;
		String email, password, salt, hash, state, registrationId;
		List<Integer> discounts = new ArrayList<>();
		Map<String, JsonElement> profile = new LinkedHashMap<>();
		/** "UserDetails.profile_photo" or "IDPhoto.0" → path under server_url. */
		transient Map<String, String> photos = new LinkedHashMap<>();
	}

	static final class Transaction {
		int id, userId, amount;
		String description;
		boolean paid;
		List<Ticket> tickets = new ArrayList<>();
	}

	static final class Ticket {
		int id, userId, price, cashBack;
		Transaction tx;
		TicketType type;
		String name, hash, qr = "", cancellationDate, activationData, activationMessage;
		long dateBuy, dateStart, dateEnd;
		boolean used, cancelled;
		List<String> hints = new ArrayList<>();
	}

	static final class Mail {
		String email, subject, body;
	}

	static final class Notification {
		int id;
		Integer userId;
		String title, message;
	}

	static final class Reset {
		int userId;
		String otp;
		Instant until;
	}

	private static final class Seed {
		List<City> cities;
		Map<String, String> pages;
		List<User> users;
	}

	static final ZoneId ZONE = ZoneId.systemDefault();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern PERIOD = Pattern.compile("(\\d+)\\s*(minute|hour|day|month|year)");

	final Map<Integer, City> cities = new LinkedHashMap<>();
	final Map<Integer, TicketType> ticketTypes = new HashMap<>();
	final Map<String, String> pages;
	final List<User> users = new ArrayList<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, Integer> cofSessions = new HashMap<>();
	final Map<String, Reset> otps = new HashMap<>();
	final Map<String, Reset> resetTokens = new HashMap<>();
	/** Activation keys of new accounts → user id. */
	final Map<String, Integer> activations = new HashMap<>();
	final Map<Integer, Transaction> transactions = new LinkedHashMap<>();
	final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
	final List<Mail> outbox = new ArrayList<>();
	final List<Notification> notifications = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	int nextUserId = 1, nextTransactionId = 1, nextTicketId = 1, nextNotificationId = 1;

	MkmStore() {
		Seed seed;
		try {
			seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the seed", e);
		}
		for (City city : seed.cities) {
			cities.put(city.id, city);
			for (TicketType type : city.tickets) {
				type.city = city;
				ticketTypes.put(type.id, type);
			}
		}
		pages = seed.pages;
		for (User user : seed.users) {
			user.id = nextUserId++;
			user.photos = new LinkedHashMap<>();
			setPassword(user, user.password);
			user.password = null;
			users.add(user);
			// seed users get plain photos so the profile screens have images to fetch
			user.photos.put("UserDetails.profile_photo", storeFile(user, "profile_photo", plainJpeg(new Color(0x8899aa))));
			user.photos.put("IDPhoto.0", storeFile(user, "IDPhoto_0", plainJpeg(new Color(0xaabb88))));
			user.photos.put("IDPhoto.1", storeFile(user, "IDPhoto_1", plainJpeg(new Color(0xbb8899))));
			user.photos.put("DiscountPhoto.0", storeFile(user, "DiscountPhoto_0", plainJpeg(new Color(0x99aacc))));
		}
	}

	/** stubs/data/seed.json in the working directory or one above it. */
	private static Path seedFile() {
		for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			Path seed = dir.resolve("stubs/data/seed.json");
			if (Files.exists(seed)) {
				return seed;
			}
		}
		throw new IllegalStateException("stubs/data/seed.json not found from " + Paths.get("").toAbsolutePath());
	}

	// ---- accounts -------------------------------------------------------------------------------

	User userByEmail(String email, int city) {
		for (User user : users) {
			if (user.email.equalsIgnoreCase(email) && (city == 0 || user.city == city)) {
				return user;
			}
		}
		return null;
	}

	User userById(Integer id) {
		for (User user : users) {
			if (id != null && user.id == id) {
				return user;
			}
		}
		return null;
	}

	void setPassword(User user, String password) {
		user.salt = randomHex(16);
		user.hash = pbkdf2(password, user.salt);
	}

	boolean checkPassword(User user, String password) {
		return password != null && pbkdf2(password, user.salt).equals(user.hash);
	}

	String newSession(User user, Map<String, Integer> sessionMap) {
		String token = randomHex(16);
		sessionMap.put(token, user.id);
		return token;
	}

	int endSessions(User user) {
		int before = sessions.size() + cofSessions.size();
		sessions.values().removeIf(id -> id == user.id);
		cofSessions.values().removeIf(id -> id == user.id);
		return before - sessions.size() - cofSessions.size();
	}

	String newOtp(User user) {
		Reset reset = new Reset();
		reset.userId = user.id;
		reset.otp = String.format("%06d", RANDOM.nextInt(1000000));
		reset.until = Instant.now().plusSeconds(15 * 60);
		otps.put(user.email.toLowerCase(), reset);
		return reset.otp;
	}

	/** Checks and uses up the one-time password; gives a reset token or null. */
	String useOtp(User user, String otp) {
		Reset reset = otps.get(user.email.toLowerCase());
		if (reset == null || !reset.otp.equals(otp) || Instant.now().isAfter(reset.until)) {
			return null;
		}
		otps.remove(user.email.toLowerCase());
		Reset token = new Reset();
		token.userId = user.id;
		token.until = Instant.now().plusSeconds(15 * 60);
		String key = randomHex(16);
		resetTokens.put(key, token);
		return key;
	}

	String newActivation(User user) {
		String key = randomHex(16);
		activations.put(key, user.id);
		return key;
	}

	void mail(String email, String subject, String body) {
		Mail mail = new Mail();
		mail.email = email;
		mail.subject = subject;
		mail.body = body;
		outbox.add(mail);
	}

	// ---- tickets --------------------------------------------------------------------------------

	/** Unit price: a discount applies to reduced types and is taken off the regular price. */
	static int unitPrice(TicketType type, Discount discount) {
		if (discount == null) {
			return type.price;
		}
		return (int) Math.round(type.basePrice * (100 - discount.value) / 100.0);
	}

	static Discount discount(City city, int id) {
		for (Discount discount : city.discounts) {
			if (discount.id == id) {
				return discount;
			}
		}
		return null;
	}

	Transaction newTransaction(User user, String description) {
		Transaction tx = new Transaction();
		tx.id = nextTransactionId++;
		tx.userId = user.id;
		tx.description = description;
		transactions.put(tx.id, tx);
		return tx;
	}

	/** Adds count tickets of the type (a carnet gives its rides as separate one-use tickets). */
	void addTickets(Transaction tx, TicketType type, int count, int unitPrice) {
		for (int i = 0; i < count; i++) {
			for (int ride = 1; ride <= type.rides; ride++) {
				Ticket ticket = new Ticket();
				ticket.id = nextTicketId++;
				ticket.userId = tx.userId;
				ticket.tx = tx;
				ticket.type = type;
				ticket.name = type.rides > 1 ? type.name + " (" + ride + "/" + type.rides + ")" : type.name;
				ticket.price = unitPrice / type.rides;
				ticket.hash = randomHex(16);
				tx.tickets.add(ticket);
				tickets.put(ticket.id, ticket);
			}
		}
		tx.amount += unitPrice * count;
	}

	void markPaid(Transaction tx) {
		if (tx.paid) {
			return;
		}
		tx.paid = true;
		long now = Instant.now().getEpochSecond();
		for (Ticket ticket : tx.tickets) {
			ticket.dateBuy = now;
			ticket.qr = qr(ticket);
		}
	}

	/** End of validity (epoch s): minutes and hours run from start, days to years end with the last whole day. */
	static long validUntil(ZonedDateTime start, String period) {
		Matcher m = PERIOD.matcher(period == null ? "" : period);
		if (!m.find()) {
			return start.toEpochSecond();
		}
		int n = Integer.parseInt(m.group(1));
		switch (m.group(2)) {
			case "minute":
				return start.plusMinutes(n).toEpochSecond();
			case "hour":
				return start.plusHours(n).toEpochSecond();
			case "day":
				return endOfDay(start.toLocalDate().plusDays(n - 1));
			case "month":
				return endOfDay(start.toLocalDate().plusMonths(n).minusDays(1));
			default:
				return endOfDay(start.toLocalDate().plusYears(n).minusDays(1));
		}
	}

	static long endOfDay(LocalDate day) {
		return day.plusDays(1).atStartOfDay(ZONE).toEpochSecond() - 1;
	}

	static LocalDate day(long epochSecond) {
		return Instant.ofEpochSecond(epochSecond).atZone(ZONE).toLocalDate();
	}

	/** Season tickets of a cancellable type can be cancelled until they end. */
	static boolean cancelPossible(Ticket ticket) {
		return ticket.type.kind.equals("SEASON") && ticket.type.cancellable && ticket.tx.paid && !ticket.cancelled
				&& Instant.now().getEpochSecond() < ticket.dateEnd;
	}

	/** Full price before the start, else the share of whole days left after today. */
	static int refund(Ticket ticket) {
		long now = Instant.now().getEpochSecond();
		if (now < ticket.dateStart) {
			return ticket.price;
		}
		long total = day(ticket.dateEnd).toEpochDay() - day(ticket.dateStart).toEpochDay() + 1;
		long left = day(ticket.dateEnd).toEpochDay() - LocalDate.now(ZONE).toEpochDay();
		return (int) (ticket.price * left / total);
	}

	/** "MKM|id|hash|start|end|signature" */
	String qr(Ticket ticket) {
		String data = "MKM|" + ticket.id + "|" + ticket.hash + "|" + ticket.dateStart + "|" + ticket.dateEnd;
		return data + "|" + hmac(ticket.type.city.secret, data).substring(0, 8);
	}

	static int dailyCode(City city) {
		return (int) (Long.parseLong(hmac(city.secret, LocalDate.now(ZONE).toString()).substring(0, 8), 16) % 10000);
	}

	static String securityCode(City city, LocalDate month) {
		String key = city.id + ":" + month.format(DateTimeFormatter.ofPattern("yyyy-MM"));
		return String.format("%06d", Long.parseLong(hmac(city.secret, key).substring(0, 8), 16) % 1000000);
	}

	// ---- photos ---------------------------------------------------------------------------------

	/** Decodes a "data:image/jpeg;...;base64,..." value; null if it is none. */
	static byte[] decodeDataUri(String value) {
		int at = value == null ? -1 : value.indexOf("base64,");
		if (at < 0 || !value.startsWith("data:")) {
			return null;
		}
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(value.substring(at + 7));
			return bytes.length > 0 ? bytes : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	String storeFile(User user, String name, byte[] bytes) {
		String path = "files/" + user.id + "/" + name + ".jpg";
		files.put(path, bytes);
		return path;
	}

	private static byte[] plainJpeg(Color color) {
		BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 120, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- crypto ---------------------------------------------------------------------------------

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	private static String pbkdf2(String password, String salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
			return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hmac(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
