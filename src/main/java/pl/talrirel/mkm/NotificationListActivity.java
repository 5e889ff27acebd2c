/*
 * On every resume the stored notifications are read from the database, marked read and listed by
 * date. If any entry still holds an "ID:" placeholder, an auth token is requested from
 * AccountManager and FetchTexts replaces each placeholder with the server's message in the
 * background. Afterwards the list is redrawn from the database. An invalid token is dropped and
 * the fetch is retried at most twice, while a lost connection only shows an alert. The repeats
 * counter is the state that fetchTexts and onPostExecute share.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import pl.talrirel.mkm.api.GetNotification;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.database.MKMDbAdapter;
import pl.talrirel.mkm.database.Notification;
import pl.talrirel.mkm.utils.Tools;

/**
 * The stored notifications, newest first; showing them marks them read. A push that carried only
 * the notification's id is stored as "ID:<id>", and its text is fetched from the server here.
 */
public class NotificationListActivity extends MKMActivity {

    private static final String ID_PREFIX = "ID:";

    private Context context;
    private NotificationArrayAdapter adapter;
    /**
     * Counts retries after INVALID_TOKEN: the first attempt starts at 0, failures raise it to 1
     * and 2 with a new fetch each time, and a third failure resets it to 0 and shows the error, so
     * there are three attempts in all. NO_CONNECTION leaves it unchanged.
     */
    private int repeats = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // Kept for the inner classes, which use it to open the database and inflate rows.
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ik_wstecz);

        ListView listView = (ListView) findViewById(R.id.notification_listview);
        // The empty view is shown in place of the list while the adapter holds no rows.
        listView.setEmptyView(findViewById(R.id.notification_list_empty));
        adapter = new NotificationArrayAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the full details, which for an entry not yet fetched is still the "ID:"
                // text.
                Tools.showAlertDialog(adapter.getItem(position).details);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only when a placeholder remains, so a resume with every text present makes no
        // account or network call.
        if (showNotifications()) {
            fetchTexts();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Lists the stored notifications and marks the unread ones read. Returns whether any of them
     * still waits for its text.
     */
    private boolean showNotifications() {
        // Opened and closed within this method, and closed before any sorting or drawing.
        MKMDbAdapter database = new MKMDbAdapter(context).open();
        ArrayList<Notification> notifications = database.getAllNotifications();
        boolean idOnly = false;
        for (Notification notification : notifications) {
            // Writes back only entries that change, so already-read ones cause no update.
            if (!notification.readed) {
                notification.readed = true;
                database.insertOrUpdateNotification(notification);
            }
            // |= keeps the flag true once any entry matches; details must be non-null here, or
            // startsWith throws.
            idOnly |= notification.details.startsWith(ID_PREFIX);
        }
        database.close();

        // Sorting happens after the database work, so it affects only the display. Comparing b
        // before a makes the order descending: dates 1000 and 2000 put 2000 first.
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification a, Notification b) {
                return Long.compare(b.getDateMillis(), a.getDateMillis());
            }
        });
        // clear followed by addAll replaces the whole contents, so repeated resumes do not
        // duplicate rows.
        adapter.clear();
        adapter.addAll(notifications);
        adapter.notifyDataSetChanged();
        return idOnly;
    }

    private void fetchTexts() {
        // Passing this as the activity lets AccountManager show its own account or login screen.
        // With a null handler the callback runs on the main thread, where starting the AsyncTask
        // is allowed.
        AccountManager.get(this).getAuthTokenByFeatures(getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult throws if the request is cancelled or fails; the exception is only
                    // printed, so no fetch starts and placeholders remain until the next resume.
                    new FetchTexts().execute(future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Fetches and stores the text of every notification stored as "ID:<id>".
     */
    private class FetchTexts extends AsyncTask<String, Void, GetNotification.Status> {
        /**
         * Kept so that onPostExecute can invalidate this exact token.
         */
        private String token;

        @Override
        protected GetNotification.Status doInBackground(String... params) {
            token = params[0];
            // Starts as OK, so a run with no placeholders, or with only successful lookups, ends
            // in the default branch. Any status other than OK, INVALID_TOKEN or NO_CONNECTION
            // skips that entry and leaves the result unchanged.
            GetNotification.Status result = GetNotification.Status.OK;
            MKMDbAdapter database = new MKMDbAdapter(context).open();
            // Reads the database again instead of using the displayed list, so the background
            // thread does not touch the adapter's items.
            for (Notification notification : database.getAllNotifications()) {
                if (!notification.details.startsWith(ID_PREFIX)) {
                    continue;
                }
                GetNotification getNotification = new GetNotification();
                // substring drops the three-character prefix: "ID:57" asks for id "57".
                GetNotification.Status status = getNotification.get(token, notification.details.substring(ID_PREFIX.length()));
                if (status == GetNotification.Status.OK) {
                    // Storing the fetched message replaces the placeholder, so this entry is not
                    // fetched again.
                    notification.details = getNotification.message;
                    database.insertOrUpdateNotification(notification);
                } else if (status == GetNotification.Status.INVALID_TOKEN || status == GetNotification.Status.NO_CONNECTION) {
                    result = status;
                    // Breaks at the first token or connection failure and reports that status;
                    // entries updated before it stay stored.
                    break;
                }
            }
            // Reached both after the full loop and after a break, so the database is always
            // closed.
            database.close();
            return result;
        }

        @Override
        protected void onPostExecute(GetNotification.Status status) {
            switch (status) {
                case INVALID_TOKEN:
                    // repeats goes from 0 to 1 to 2 across two retries; the old token is
                    // invalidated first, so the next request does not return the same token.
                    if (repeats < 2) {
                        repeats++;
                        MKMAccountManager.invalidateAuthToken(context, token);
                        fetchTexts();
                    } else {
                        repeats = 0;
                        // status.toString() puts the enum name INVALID_TOKEN into the message.
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }
                    break;
                case NO_CONNECTION:
                    // repeats is not reset here, so retries left over from an earlier
                    // INVALID_TOKEN still count.
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                default:
                    repeats = 0;
                    // Redraws from the database. The return value is ignored, so entries skipped
                    // for another status wait until the next resume.
                    showNotifications();
                    break;
            }
        }
    }

    private class NotificationArrayAdapter extends ArrayAdapter<Notification> {

        /**
         * Day, month, year and 24-hour time. The single instance is used only from getView on the
         * main thread, because SimpleDateFormat is not thread-safe.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

        NotificationArrayAdapter(Context context) {
            // The layout id goes to the super, but getView is overridden and inflates rows itself.
            super(context, R.layout.notification_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, so only new rows are inflated.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent, false);
            // A null date prints as empty text instead of reaching format.
            Notification notification = getItem(position);
            ((TextView) row.findViewById(R.id.notification_item_title)).setText(notification.title);
            ((TextView) row.findViewById(R.id.notification_item_date)).setText(
                    notification.date != null ? dateFormat.format(notification.date) : "");
            ((TextView) row.findViewById(R.id.notification_item_details)).setText(notification.getShortDetails());
            return row;
        }
    }
}
