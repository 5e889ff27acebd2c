/*
 * Bundles the seven profile fields sent for an edit. The constructor stores them and only getters
 * read them back, so a changed profile needs a new instance; unlike the shown profile, there is no
 * limit field.
 */
package pl.tallatia.api.soap.data;

public class SoapEditProfileData {

    private String mPhone;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mStreet;
    private String mCity;
    private String mZipCode;

    /**
     * Holds the profile fields sent by editProfile.
     */
    public SoapEditProfileData(String phone, String email, String firstName, String lastName, String street, String city, String zipCode) {
        // Seven String parameters in a row, so swapped arguments compile silently; keep the order
        // phone, email, first name, last name, street, city, zip code.
        mPhone = phone;
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
        mStreet = street;
        mCity = city;
        mZipCode = zipCode;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getCity() {
        return mCity;
    }

    public String getZipCode() {
        return mZipCode;
    }

}
