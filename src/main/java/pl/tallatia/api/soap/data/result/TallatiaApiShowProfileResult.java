/*
 * Carries a shown profile to the caller as eight strings, limit included, set once in the
 * constructor and then only read.
 */
package pl.tallatia.api.soap.data.result;

public class TallatiaApiShowProfileResult {

    private String phone;
    private String email;
    private String firstName;
    private String lastName;
    private String limit;
    private String street;
    private String city;
    private String zipCode;

    /**
     * All parameters are Strings, so swapping two of them, for example street and city, compiles
     * without warning; the order is phone, email, first name, last name, limit, street, city, zip
     * code.
     */
    public TallatiaApiShowProfileResult(String phone, String email, String firstName, String lastName, String limit, String street, String city, String zipCode) {
        this.phone = phone;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.limit = limit;
        this.street = street;
        this.city = city;
        this.zipCode = zipCode;
    }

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
