/*
 * Static wrapper over two preference stores. A ComplexPreferences file named inapp_prefs holds the
 * pairing flag and a copy written by clearPrefs. An EncryptedPreferences store, whose password
 * comes from SecureUtils.getPass, holds the lat value that setLat and getLat use.
 * initializeComplexPrefs has to run before any other method, because each of them dereferences the
 * static store fields. The two getters return defaults instead of throwing.
 */
package pl.tallatia.cofinapp.module.prefs;

import android.content.Context;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import pl.tallatia.cofinapp.module.utils.SecureUtils;

public class InAppPrefs {

    private static final String TAG = InAppPrefs.class.getSimpleName();

    private static final String PREFS_NAME = "inapp_prefs";
    private static final String SECURED_NAME = "simple_test";

    private static ComplexPreferences complexPrefs;
    private static EncryptedPreferences encryptedPreferences;

    private static final String KEY_LAT = "key_lat";
    private static final String KEY_PAIRING_ENABLED = "key_pairing_enabled";

    /**
     * Each store is built only while its field is null, so later calls keep the instances made
     * with the first context they were given.
     */
    public static void initializeComplexPrefs(Context context) {
        if (complexPrefs == null) {
            complexPrefs = ComplexPreferences.getComplexPreferences(context, PREFS_NAME);
        }
        if (encryptedPreferences == null) {
            encryptedPreferences = new EncryptedPreferences.Builder(context).withEncryptionPassword(SecureUtils.getPass(context)).build();
        }
    }

    /**
     * Writes to the plain store and to the encrypted one that setLat and getLat use, so this also
     * clears the value getLat reads.
     */
    public static void clearPrefs() {
        complexPrefs.putObject(KEY_LAT, "");
        complexPrefs.commit();
        encryptedPreferences.edit().putString(KEY_LAT, "").apply();
    }

    public static void setLat(String lat) {
        encryptedPreferences.edit().putString(KEY_LAT, lat).apply();
    }

    /**
     * Returns an empty string for a missing value, a null value or any exception during the read,
     * so callers cannot tell these cases apart.
     */
    public static String getLat() {
        String lat = "";
        try {
            lat = encryptedPreferences.getString(KEY_LAT, "");
        } catch (Exception ex) {

        }
        if (lat == null) lat = "";
        return lat;
    }

    public static void setPairingEnabled(Boolean enabled) {
        complexPrefs.putObject(KEY_PAIRING_ENABLED, enabled);
        complexPrefs.commit();
    }

    /**
     * Defaults to true when the key is missing, the stored value is null or the read throws.
     * Pairing therefore counts as enabled unless false was explicitly stored.
     */
    public static Boolean getPairingEnabled() {
        Boolean isEnabled = true;
        try {
            isEnabled = complexPrefs.getObject(KEY_PAIRING_ENABLED, Boolean.class);
        } catch (Exception ex) {
            return true;
        }
        if (isEnabled == null) isEnabled = true;
        return isEnabled;
    }
}
