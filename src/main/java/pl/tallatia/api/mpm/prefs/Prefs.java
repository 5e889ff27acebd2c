/*
 * Stores PrefsTransaction and PrefsUser as whole objects in a ComplexPreferences store named
 * "defaultPreference", each under its own fixed key. Each setter commits at once, and each getter
 * returns null when nothing is stored. The static prefsUser field is the in-memory PrefsUser cache
 * used by PrefsUser.get and PrefsUser.commit.
 */
package pl.tallatia.api.mpm.prefs;

import android.content.Context;

import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.prefs.type.PrefsUser;

public class Prefs {
    private static final String KEY_PREFS_TRANSACTION = "prefs_transaction";
    /**
     * Stored users are found only under this exact string; changing it leaves earlier saved data
     * unread.
     */
    private static final String KEY_PREFS_USER = "prefs_userrr";

    private ComplexPreferences complexPreferences;

    /**
     * Shared cache: PrefsUser.get fills it and PrefsUser.commit replaces it; nothing in Prefs
     * itself reads or writes it.
     */
    public static PrefsUser prefsUser = null;

    public Prefs(Context context) {
        complexPreferences = ComplexPreferences.getComplexPreferences(context, "defaultPreference");
    }

    public void setPrefsTransaction(PrefsTransaction obj) {
        complexPreferences.putObject(KEY_PREFS_TRANSACTION, obj);
        complexPreferences.commit();
    }

    public PrefsTransaction getPrefsTransaction() {
        return complexPreferences.getObject(KEY_PREFS_TRANSACTION, PrefsTransaction.class);
    }

    public void setPrefsUser(PrefsUser obj) {
        complexPreferences.putObject(KEY_PREFS_USER, obj);
        complexPreferences.commit();
    }

    public PrefsUser getPrefsUser() {
        return complexPreferences.getObject(KEY_PREFS_USER, PrefsUser.class);
    }

}
