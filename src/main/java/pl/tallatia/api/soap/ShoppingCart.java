/*
 * Immutable cart line. Description, image address, quantity and amount are fixed in the
 * constructor and only read afterwards, since every field is final and has just a getter.
 */
package pl.tallatia.api.soap;

/**
 * One item of a Masterpass shopping cart.
 */
public class ShoppingCart {

	private final String description;
	private final String imageUrl;
	private final int quanity;
	private final int amount;

	public ShoppingCart(String description, String imageUrl, int quanity, int amount) {
		this.description = description;
		this.imageUrl = imageUrl;
		this.quanity = quanity;
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getQuanity() {
		return quanity;
	}

	public int getAmount() {
		return amount;
	}
}
