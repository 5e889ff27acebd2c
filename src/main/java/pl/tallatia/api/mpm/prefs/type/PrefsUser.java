/*
 * Keeps the user's phone number, SMS code, login state and profile data. It is persisted through
 * Prefs and cached in Prefs.prefsUser. get never throws: it returns the cached user, else the
 * stored one, else a new empty one. The phone number passes through TallaTiaPhoneNumberUtils when
 * set and again when read. getLoginState works out the state from phone and sms rather than
 * trusting the stored field.
 */
package pl.tallatia.api.mpm.prefs.type;

import android.content.Context;
import android.text.TextUtils;

import pl.tallatia.api.mpm.prefs.Prefs;
import pl.tallatia.api.util.Log;
import pl.tallatia.api.util.TallaTiaPhoneNumberUtils;

public class PrefsUser {
    public static final String TAG = PrefsUser.class.getSimpleName();

    private String phone;
    private String sms;
    private PrefsUser.LOGIN_STATE loginState;

    private PrefsUser.UserData userData;

    public void commit(Context context){
        Prefs.prefsUser = this;
        Prefs serwisPrefs = new Prefs(context);
        serwisPrefs.setPrefsUser(this);
        Log.d(TAG, "commit phone " + phone);
    }

    /**
     * A new empty user is cached but not saved; it reaches storage only through commit.
     */
    public static PrefsUser get(Context context){
        PrefsUser fromPrefs;
        if(Prefs.prefsUser != null){
            Log.d(TAG, "prefs user already exist");
            return Prefs.prefsUser;
        } else {
            Prefs prefs = new Prefs(context);
            fromPrefs = prefs.getPrefsUser();
            if(fromPrefs == null){
                Log.d(TAG, "prefs user empty ");
                fromPrefs = new PrefsUser();
            }
            Prefs.prefsUser = fromPrefs;
            return Prefs.prefsUser;
        }
    }

    public String getPhone() {
        Log.d(TAG, "prefs getting valid phone " + phone);
        // An empty or null phone gives null without calling the util; any other stored value is
        // normalized a second time on read.
        return TextUtils.isEmpty(phone) ?  null : TallaTiaPhoneNumberUtils.getValidPhoneNumber(phone);
    }

    public void setPhone(String phone) {
        Log.d(TAG, "prefs set phone " + phone);
        // The normalized value is stored, not the raw input.
        this.phone = TallaTiaPhoneNumberUtils.getValidPhoneNumber(phone);
        Log.d(TAG, "prefs set phone set as " + this.phone);
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        Log.d(TAG, "prefs set sms");
        this.sms = sms;
    }

    public void setUserData(PrefsUser.UserData userData) {
        this.userData = userData;
    }

    public PrefsUser.UserData getUserData() {
        return userData;
    }

    /**
     * The switch has side effects: PHONE_ONLY drops sms, LOGOUT drops both phone and sms, and
     * LOGIN keeps both. A null state makes the switch throw NullPointerException after the field
     * has been assigned.
     */
    public void setLoginState(LOGIN_STATE loginState) {
        Log.d(TAG, "prefs set login state " + loginState);
        this.loginState = loginState;
        switch (loginState) {
            case PHONE_ONLY:
                this.sms = null;
                break;
            case LOGOUT:
                this.phone = null;
                this.sms = null;
                break;
            case LOGIN:
                break;
        }
    }

    /**
     * The stored state is overwritten from the data. For example, phone set and sms null gives
     * PHONE_ONLY even right after setLoginState(LOGIN), and empty phone gives LOGOUT whatever sms
     * holds.
     */
    public PrefsUser.LOGIN_STATE getLoginState() {
        if (TextUtils.isEmpty(phone)) {
            this.loginState = PrefsUser.LOGIN_STATE.LOGOUT;
        } else if(TextUtils.isEmpty(sms)){
            this.loginState = PrefsUser.LOGIN_STATE.PHONE_ONLY;
        } else {
            this.loginState = PrefsUser.LOGIN_STATE.LOGIN;
        }
        return this.loginState;
    }

    /**
     * Profile details. Its phone is kept as given and is separate from the outer, normalized
     * phone.
     */
    public static class UserData {
        private String phone;
        private String name;
        private String surname;
        private String email;
        boolean mailing = false;

        public UserData(String phone, String name, String surname, String email, boolean mailing) {
            this.phone = phone;
            this.name = name;
            this.surname = surname;
            this.email = email;
            this.mailing = mailing;
        }

        public String getEmail() {
            return email;
        }

        public boolean isMailing() {
            return mailing;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getSurname() {
            return surname;
        }
    }

    /**
     * The order runs from no data, to phone only, to phone plus SMS.
     */
    public static enum LOGIN_STATE {
        LOGOUT,
        PHONE_ONLY,
        LOGIN;
    }
}
