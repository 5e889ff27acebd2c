// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Cloud Messaging).
// No push service can be reached from here, so no device is ever registered: getToken answers null,
// as the real one does while no token has been issued (the app then sends "empty" at login).
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this device, or null while none has been issued. */
    public String getToken() {
        return null;
    }
}
