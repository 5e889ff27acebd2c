/*
 * Holds one address record mapped from JSON by Gson, with one plain getter and setter per field
 * and no logic or validation. Each field's @SerializedName gives its JSON key. @Expose matters
 * only when Gson is built with excludeFieldsWithoutExposeAnnotation, and every field here carries
 * it, so all of them take part in that case. Gson reads and writes the fields directly, so the
 * getIsDefault name has no effect on the JSON key.
 */
package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressesItem {

    @SerializedName("addressId")
    @Expose
    private String addressId;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * Declared as Object, so Gson keeps whatever JSON type arrives: a JSON string becomes a
     * String, a number becomes a Double, and a nested object becomes a map. Callers must check the
     * runtime type before casting.
     */
    @SerializedName("countrySubdivision")
    @Expose
    private Object countrySubdivision;
    /**
     * A primitive, so a response that omits the key or sends null leaves it false rather than
     * null.
     */
    @SerializedName("isDefault")
    @Expose
    private boolean isDefault;
    @SerializedName("line1")
    @Expose
    private String line1;
    @SerializedName("line2")
    @Expose
    private String line2;
    @SerializedName("line3")
    @Expose
    private Object line3;
    /**
     * Also typed Object. As a worked case, "00-950" in the JSON comes back as the String "00-950",
     * while an unquoted 950 comes back as the Double 950.0 and loses any leading zeros.
     */
    @SerializedName("postalCode")
    @Expose
    private Object postalCode;
    @SerializedName("recipientName")
    @Expose
    private String recipientName;
    @SerializedName("recipientPhoneNumber")
    @Expose
    private String recipientPhoneNumber;
    @SerializedName("shippingAddress")
    @Expose
    private String shippingAddress;

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * @return The isDefault
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setRecipientPhoneNumber(String recipientPhoneNumber) {
        this.recipientPhoneNumber = recipientPhoneNumber;
    }

    /**
     * @return The recipientPhoneNumber
     */
    public String getRecipientPhoneNumber() {
        return recipientPhoneNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * Accepts any object. When this instance is written back out, Gson serializes the value
     * according to its runtime type.
     */
    public void setPostalCode(Object postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * @return The postalCode
     */
    public Object getPostalCode() {
        return postalCode;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    /**
     * @return The recipientName
     */
    public String getRecipientName() {
        return recipientName;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    /**
     * @return The shippingAddress
     */
    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setLine3(Object line3) {
        this.line3 = line3;
    }

    /**
     * @return The line3
     */
    public Object getLine3() {
        return line3;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    /**
     * @return The line2
     */
    public String getLine2() {
        return line2;
    }

    public void setCountrySubdivision(Object countrySubdivision) {
        this.countrySubdivision = countrySubdivision;
    }

    /**
     * @return The countrySubdivision
     */
    public Object getCountrySubdivision() {
        return countrySubdivision;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    /**
     * @return The line1
     */
    public String getLine1() {
        return line1;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * @return The addressId
     */
    public String getAddressId() {
        return addressId;
    }

}
