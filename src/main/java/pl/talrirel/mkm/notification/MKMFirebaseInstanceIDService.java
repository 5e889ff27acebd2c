/*
 * Keeps the Firebase Cloud Messaging registration token in UserPreferences. onTokenRefresh stores
 * each new token. updateFCMToken asks Firebase for a token only when none is stored. getFCMToken
 * reads the stored token and falls back to the literal "empty".
 */
package pl.talrirel.mkm.notification;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import pl.talrirel.mkm.utils.UserPreferences;

public class MKMFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // FirebaseInstanceId.getToken returns null while no token has been generated yet, so a
        // null can be stored here; the readers below check for it.
        String token = FirebaseInstanceId.getInstance().getToken();

        UserPreferences.saveFCMToken(this, token);
    }

    public static void updateFCMToken(Context context) {

        String firebaseToken = UserPreferences.getFCMToken(context);

        // A null token and an empty token are both treated as missing.
        if (firebaseToken == null || firebaseToken.length() == 0) {
            // Requesting the token triggers onTokenRefresh, which stores it
            FirebaseInstanceId.getInstance().getToken();
        }
    }

    public static String getFCMToken(Context context) {

        String firebaseToken = UserPreferences.getFCMToken(context);

        // Callers always get a non-null string, with "empty" standing for no token.
        if(firebaseToken != null && firebaseToken.length() > 0)
            return firebaseToken;
        else
            return "empty";

    }
}
