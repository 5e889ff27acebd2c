/*
 * Mutable card record used through getters and setters. The expiration date is either stored as
 * given or built as "MM/YY" from a numeric month and year, and both overloads overwrite the same
 * field.
 */
package pl.tallatia.api.soap;

/**
 * A payment card of the user, as the cardsList call returns it.
 */
public class Card {

	private String cardId;
	private String cardNumber;
	private String cardName;
	/**
	 * "MM/YY", as cardEdit sends it.
	 */
	private String expirationDate;
	private String cardType;
	private boolean defaultCard;
	private boolean authorized;
	private boolean locked;
	private boolean used;
	private boolean freezed;
	private String cardSm;
	private String authType;
	private String frontImage;
	private String backImage;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Takes the text as is, with no check that it matches the MM/YY form the other overload
	 * produces.
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * Month 3 of 2027 gives "03/27".
	 */
	public void setExpirationDate(int month, int year) {
		// %02d pads single digits and year % 100 keeps the last two, so month 11 with year 5 gives
		// "11/05". No range check is made, so month 13 is written as "13".
		this.expirationDate = String.format("%02d/%02d", month, year % 100);
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public boolean isDefaultCard() {
		return defaultCard;
	}

	public void setDefaultCard(boolean defaultCard) {
		this.defaultCard = defaultCard;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public void setFreezed(boolean freezed) {
		this.freezed = freezed;
	}

	public void setCardSm(String cardSm) {
		this.cardSm = cardSm;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setFrontImage(String frontImage) {
		this.frontImage = frontImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}
}
