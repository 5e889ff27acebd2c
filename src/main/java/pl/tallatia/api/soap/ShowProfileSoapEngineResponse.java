/*
 * Holds the shown profile as eight strings, each read through a getter. With no setters, the
 * fields can be written only from within the package, and the limit stays text rather than a
 * number.
 */
package pl.tallatia.api.soap;

/**
 * Class represents ShowProfile response from server.
 */
public class ShowProfileSoapEngineResponse extends SoapEngineResponse {
	String phone;
	String email;
	String firstName;
	String lastName;
	String limit;
	String street;
	String city;
	String zipCode;

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLimit() {
		return limit;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getZipCode() {
		return zipCode;
	}
}
