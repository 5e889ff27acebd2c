/*
 * Holds the fields of one shipping address, each with a plain getter and setter. Nothing is
 * checked or derived, so any field stays null until its setter is called and keeps whatever value
 * was given.
 */
package pl.tallatia.api.soap;

/**
 * A shipping address of the user.
 */
public class Address {

	/**
	 * Every field is a String, house number and zipcode too, so leading zeros and letters stay
	 * exactly as set.
	 */
	private String id;
	private String street;
	private String number;
	private String apartment;
	private String city;
	private String zipcode;
	private String countryCode;
	private String countrySubvision;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getApartment() {
		return apartment;
	}

	public void setApartment(String apartment) {
		this.apartment = apartment;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountrySubvision() {
		return countrySubvision;
	}

	public void setCountrySubvision(String countrySubvision) {
		this.countrySubvision = countrySubvision;
	}
}
