package pl.tallatia.api.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's plain settings: the phone and SMS code of the last login and the test-environment
 * flag. Unset values read as null and false.
 */
public class StandardPrefs {

	/**
	 * This class only reads; the name and keys have to match what the writer stores, or the values
	 * read as unset.
	 */
	private static final String PREFS_NAME = "tallatia_standard_prefs";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_SMS_TOKEN = "sms_token";
	private static final String KEY_TEST_ENV = "test_env";

	private final SharedPreferences mPreferences;

	public StandardPrefs(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getPhone() {
		// Null when no phone was stored.
		return mPreferences.getString(KEY_PHONE, null);
	}

	public String getSmsToken() {
		return mPreferences.getString(KEY_SMS_TOKEN, null);
	}

	public boolean getTestEnvPreference() {
		// False when the flag was never stored.
		return mPreferences.getBoolean(KEY_TEST_ENV, false);
	}
}
