/*
 * The broadcast target for alarms scheduled by NotificationHelper. It holds a wake lock while it
 * posts the carried notification under its id and records a matching unread entry in the local
 * database, stamped with the current time. It then sends the NOTIFICATION_RECEIVED broadcast so
 * that any registered listener can reload.
 */
package pl.talrirel.mkm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import pl.talrirel.mkm.database.MKMDbAdapter;

public class NotificationReceiver extends BroadcastReceiver {//wakeful

    /**
     * These keys are shared with NotificationHelper.getPendingIntent, so renaming one side breaks
     * the lookups on the other.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_MESSAGE = "notification-message";

    /**
     * The database is opened and closed within each onReceive call and not kept between
     * broadcasts.
     */
    private MKMDbAdapter database;

    public NotificationReceiver() {  }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock spans posting the notification and writing to the database, and is released
        // before the refresh broadcast is sent.
        WakeLocker.acquire(context);

        database = new MKMDbAdapter(context);
        database.open();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id defaults to 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);

        // This is the app's database model, not android.app.Notification, and it uses the same id
        // as the notification that is shown.
        pl.talrirel.mkm.database.Notification object = new pl.talrirel.mkm.database.Notification(id);
        object.title = intent.getStringExtra(NOTIFICATION_TITLE);
        object.details = intent.getStringExtra(NOTIFICATION_MESSAGE);
        // The stored date is the time the broadcast was received, not the time it was scheduled.
        object.date = new Date(System.currentTimeMillis());
        object.readed = false;

        database.insertOrUpdateNotification(object);
        database.close();

        WakeLocker.release();

        Intent intentRefresh = new Intent();
        intentRefresh.setAction("pl.talrirel.mkm.action.NOTIFICATION_RECEIVED");
        context.sendBroadcast(intentRefresh);
    }
}
