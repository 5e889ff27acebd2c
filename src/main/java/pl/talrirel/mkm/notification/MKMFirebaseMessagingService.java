/*
 * Turns each incoming Cloud Messaging data payload into a local notification. It hands the
 * notification to NotificationHelper, scheduled for the current time so that it fires at once.
 */
package pl.talrirel.mkm.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pl.talrirel.mkm.R;

public class MKMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MKMFirebaseMessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData() != null) {
            // The "message" key is used when present. Otherwise the text becomes "ID:" plus
            // notification_id, for example "ID:42", or "ID:null" when that key is absent too.
            String message = remoteMessage.getData().get("message");

            if(message == null || message.length() == 0) {
                message = "ID:" + remoteMessage.getData().get("notification_id");
            }

            // The data map's hash is used as the id, so two identical payloads share an id and the
            // later one replaces the earlier.
            new NotificationHelper().scheduleNotification(this, remoteMessage.getData().hashCode(), getString(R.string.app_name_mkm), message, System.currentTimeMillis());
        }
    }
}
