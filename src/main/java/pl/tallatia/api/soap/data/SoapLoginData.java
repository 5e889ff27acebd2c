/*
 * Holds a phone number and a code for a login. The constructor sets both, the setters may replace
 * either later, and neither value is checked.
 */
package pl.tallatia.api.soap.data;

public class SoapLoginData {

    private String mPhone;
    private String mCode;

    public SoapLoginData(String phone, String code) {
        mPhone = phone;
        mCode = code;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

}
