// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Cloud Messaging).
// The served firebase-iid (19.0.0 and later) no longer has this class, and no push service can be
// reached from here, so this plain service only gives MKMFirebaseInstanceIDService its base.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance token changes; no push service is here, so nothing calls it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
