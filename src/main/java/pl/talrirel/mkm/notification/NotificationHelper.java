/*
 * Builds local notifications and schedules them with AlarmManager. When an alarm fires, it sends a
 * broadcast to NotificationReceiver carrying the prebuilt Notification together with its id, title
 * and message. The notification is built when it is scheduled, not when it fires. Season tickets
 * use their end date as the fire time, and pushed messages use the current time.
 */
package pl.talrirel.mkm.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import pl.talrirel.mkm.NotificationListActivity;
import pl.talrirel.mkm.R;
import pl.talrirel.mkm.database.Ticket;
import pl.talrirel.mkm.utils.Tools;

public class NotificationHelper {

    // Schedule a notification at the end date of each season ticket
    public void scheduleSeasonTicketNotifications(Context context, ArrayList<Ticket> tickets) {
        // Each ticket's id becomes the alarm id, so scheduling the same ticket again replaces its
        // earlier alarm. An empty list schedules nothing.
        for(Ticket ticket : tickets) {
            String title = context.getString(R.string.notifications_end_title);
            String message = context.getString(R.string.notifications_end_message,
                                         ticket.name,
                                         Tools.DATE_FORMAT.format(ticket.dateEnd).toString());
            scheduleNotification(context, ticket.id, title, message, ticket.getDateEndMillis());
        }
    }

    /**
     * id is used both as the broadcast request code and as the id of the notification that is
     * shown.
     */
    void scheduleNotification(Context context, int id, String title, String message, long millis) {
        Intent notificationIntent = new Intent(context, NotificationListActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every notification built here opens NotificationListActivity itself, not a specific
        // entry in it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // Create notification
        Notification notification = createNotification(context, pendingIntent, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), title, message);

        // Broadcast to NotificationReceiver, which shows and stores the notification
        PendingIntent intent = getPendingIntent(context, id, title, message, notification);

        // Schedule notification
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If the alarm service is unavailable, nothing is scheduled and no error is reported.
        if (am != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device. A time already in the past
            // fires right away, and on newer Android versions set may deliver later than millis.
            am.set(AlarmManager.RTC_WAKEUP, millis, intent);
        }
    }

    private Notification createNotification(Context context, PendingIntent pendingIntent, NotificationManager manager, String title, String message) {
        // Channels exist only from API 26. Creating a channel that already exists does not
        // duplicate it, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("gopay-mkm-01", "gopay-mkm", importance);
            manager.createNotificationChannel(notificationChannel);
        }

        // This channel id must match the one created above; below API 26 it is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "gopay-mkm-01");

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.logo_city);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    private PendingIntent getPendingIntent(Context context, int id, String title, String message, Notification notification) {
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        // The keys are NotificationReceiver's constants, so the sender and the receiver agree on
        // the extra names.
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_MESSAGE, message);

        // PendingIntents match on component and request code but not on extras. Reusing an id
        // therefore returns the same PendingIntent with its extras replaced, and the new alarm
        // overrides the old one.
        return PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
