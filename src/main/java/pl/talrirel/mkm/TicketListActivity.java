/*
 * The activity's own store is the source of what is drawn. onResume draws it at once, then fetches
 * a token and runs LoadTickets, which writes server data into the store and redraws. Taps lead
 * through confirm to Activate, and a row's cancel button leads through confirm to Cancel. Each of
 * these also writes the store before showStoredTickets re-reads it. All three task types share the
 * progress dialog and the repeats counter, and each resets repeats on success.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import java.util.Date;
import java.util.Locale;

import pl.talrirel.mkm.api.ActivateTicket;
import pl.talrirel.mkm.api.CancelTicket;
import pl.talrirel.mkm.api.GetSecurityCodes;
import pl.talrirel.mkm.api.GetUserTickets;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.database.MKMDbAdapter;
import pl.talrirel.mkm.database.Ticket;
import pl.talrirel.mkm.notification.NotificationHelper;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Tools;

/**
 * The user's tickets ("ACTIVE_ONLY" true: only those valid now). They are fetched from the server
 * into the local store with the security codes and shown from the store, so they stay visible
 * offline. A one-use ticket not yet used is activated on a tap; a season ticket the server allows
 * to cancel has a cancel button.
 */
public class TicketListActivity extends MKMActivity {

    /**
     * SimpleDateFormat keeps internal state, so this shared instance is used only from getView and
     * the task callbacks on the UI thread.
     */
    private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

    /**
     * The activity itself, kept so the inner tasks and listeners can open the database and
     * dialogs.
     */
    private Context context;
    /**
     * Filters only what showStoredTickets draws; the server fetch and the store always hold all
     * tickets.
     */
    private boolean activeOnly;
    private TicketArrayAdapter adapter;
    /**
     * Created on the first showProgress and reused by every task afterwards.
     */
    private ProgressDialog progressDialog;
    // Tries after an INVALID_TOKEN/NO_TOKEN answer, at most two, as on the other screens.
    private int repeats = 0;

    /**
     * Receives a fresh auth token, so withToken, confirm and retry can start any of the three task
     * types the same way.
     */
    private interface TokenAction {
        void run(String token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        context = this;
        // Defaults to false, so without the extra every stored ticket is listed.
        activeOnly = getIntent().getBooleanExtra("ACTIVE_ONLY", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activeOnly ? R.string.navigation_drawer_active_tickets : R.string.navigation_drawer_my_tickets);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ik_wstecz);

        ListView listView = (ListView) findViewById(R.id.ticket_listview);
        listView.setEmptyView(findViewById(R.id.ticket_list_empty));
        adapter = new TicketArrayAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Ticket ticket = adapter.getItem(position);
                // Unused, uncancelled one-use tickets ask to be activated. All others, including
                // already activated ones, open the detail screen directly.
                if (needsActivation(ticket)) {
                    confirm(getString(R.string.ticket_activate_question, ticket.name), new TokenAction() {
                        @Override
                        public void run(String token) {
                            new Activate(ticket).execute(token);
                        }
                    });
                } else {
                    showTicket(ticket);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, e.g. after an activation shown in TicketActivity.
        showStoredTickets();
        // Stored tickets are drawn first so the list appears at once, even offline. The server
        // fetch then refreshes it.
        withToken(new TokenAction() {
            @Override
            public void run(String token) {
                new LoadTickets().execute(token);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void withToken(final TokenAction action) {
        // If the token request is cancelled or fails, the exception is printed and the action
        // never runs, so no task or progress dialog starts.
        AccountManager.get(this).getAuthTokenByFeatures(getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    action.run(future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Invalidates the refused token and runs the action again with a new one, at most twice.
     * Returns false when the tries are used up.
     */
    private boolean retry(String token, TokenAction action) {
        // For example, the first refusal sets repeats to 1 and asks again, and the second sets it
        // to 2 and asks again. The third refusal lands below and reports failure, so a request is
        // sent at most three times. repeats is shared by all task types.
        if (repeats < 2) {
            repeats++;
            MKMAccountManager.invalidateAuthToken(context, token);
            withToken(action);
            return true;
        }
        // Reset so that a later request starts over with two retries.
        repeats = 0;
        return false;
    }

    private void confirm(String question, final TokenAction action) {
        // The token is fetched only after "yes"; "no" just closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        withToken(action);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void showTicket(Ticket ticket) {
        Intent intent = new Intent(context, TicketActivity.class);
        // putExtra accepts the ticket only because Ticket is Serializable or Parcelable.
        // TicketActivity gets a copy, not this object.
        intent.putExtra("TICKET", ticket);
        startActivity(intent);
    }

    private void showProgress() {
        // The dialog is built lazily once, then only shown again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading));
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // The isShowing check makes a hide without an earlier show harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showStoredTickets() {
        // Read synchronously on the calling thread every time the list is redrawn.
        MKMDbAdapter database = new MKMDbAdapter(context).open();
        ArrayList<Ticket> tickets = database.getAllTickets();
        database.close();

        // A single "now" for the whole pass, so every ticket is judged against the same instant.
        long now = System.currentTimeMillis();
        // Clears and refills rather than merging, so tickets gone from the store also leave the
        // list.
        adapter.clear();
        for (Ticket ticket : tickets) {
            if (!activeOnly || isValidAt(ticket, now)) {
                adapter.add(ticket);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean isValidAt(Ticket ticket, long now) {
        // Validity is half-open. A ticket ending at 12:05 stops being active at exactly
        // 12:05:00.000, and a ticket missing either date is never active.
        return !ticket.cancelled && ticket.dateStart != null && ticket.dateEnd != null
                && ticket.getDateStartMillis() <= now && now < ticket.getDateEndMillis();
    }

    // One-use tickets are valid only after activation; season tickets from their start date.
    private static boolean needsActivation(Ticket ticket) {
        return !ticket.used && !ticket.cancelled
                && (ticket.type == GetUserTickets.TicketType.REGULAR || ticket.type == GetUserTickets.TicketType.REDUCED);
    }

    private void showError(String status) {
        // The string gets the status name, e.g. "INVALID_TOKEN" or "SERVER_ERROR".
        Tools.showAlertDialog(getString(R.string.server_error, status));
    }

    /**
     * Stores the user's tickets and the security codes from the server, and schedules the
     * reminders of season tickets that end within a day.
     */
    private class LoadTickets extends AsyncTask<String, Void, GetUserTickets.Status> {
        /**
         * Kept so onPostExecute can invalidate exactly the token the server refused.
         */
        private String token;

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected GetUserTickets.Status doInBackground(String... params) {
            token = params[0];
            GetUserTickets userTickets = new GetUserTickets();
            GetUserTickets.Status status = userTickets.get(token, ConfigManager.getCityId());
            // The store is touched only on OK. Any other status leaves the stored tickets as they
            // were.
            if (status == GetUserTickets.Status.OK) {
                MKMDbAdapter database = new MKMDbAdapter(context).open();
                database.updateTickets(userTickets.tickets);
                GetSecurityCodes securityCodes = new GetSecurityCodes();
                // If the codes fail, the tickets are still stored and the old codes stay in place.
                if (securityCodes.get(token) == GetSecurityCodes.Status.OK) {
                    database.updateSecurityCodes(securityCodes.codes);
                }
                // Runs after updateTickets, so the reminders come from the freshly stored ticket
                // data.
                new NotificationHelper().scheduleSeasonTicketNotifications(context, database.getEndingSeasonTickets());
                database.close();
            }
            return status;
        }

        @Override
        protected void onPostExecute(GetUserTickets.Status status) {
            hideProgress();
            switch (status) {
                case OK:
                    repeats = 0;
                    showStoredTickets();
                    break;
                // Nothing is redrawn or stored, so the list keeps what the store held.
                case NO_TICKETS:
                    break;
                case INVALID_TOKEN:
                case NO_TOKEN:
                    // A new LoadTickets is built because an AsyncTask instance can be executed
                    // only once.
                    if (!retry(token, new TokenAction() {
                        @Override
                        public void run(String token) {
                            new LoadTickets().execute(token);
                        }
                    })) {
                        showError(status.toString());
                    }
                    break;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                default:
                    showError(status.toString());
                    break;
            }
        }
    }

    /**
     * Activates the ticket on the server, stores the new validity and QR, and shows the ticket.
     */
    private class Activate extends AsyncTask<String, Void, ActivateTicket.Status> {
        private final Ticket ticket;
        private String token;
        /**
         * Read back from the store after the update, so the detail screen gets the stored validity
         * and QR instead of the stale tapped object.
         */
        private Ticket activated;

        Activate(Ticket ticket) {
            this.ticket = ticket;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected ActivateTicket.Status doInBackground(String... params) {
            token = params[0];
            ActivateTicket activateTicket = new ActivateTicket();
            // The ticket id is sent as a string, together with the ticket's own activation data.
            ActivateTicket.Status status = activateTicket.post(token, "" + ticket.id, ticket.getActivationData());
            if (status == ActivateTicket.Status.OK) {
                MKMDbAdapter database = new MKMDbAdapter(context).open();
                // Rows are keyed by the ticket hash, both to update and to read the ticket back.
                database.updateTicketActivation(ticket.hash, activateTicket);
                activated = database.getTicket(ticket.hash);
                database.close();
            }
            return status;
        }

        @Override
        protected void onPostExecute(ActivateTicket.Status status) {
            hideProgress();
            switch (status) {
                case OK:
                    repeats = 0;
                    showStoredTickets();
                    // The list is redrawn first, so it is already current when the user comes back
                    // from the detail screen.
                    showTicket(activated);
                    break;
                // Only INVALID_TOKEN is retried here; NO_TOKEN falls to the default error.
                case INVALID_TOKEN:
                    if (!retry(token, new TokenAction() {
                        @Override
                        public void run(String token) {
                            new Activate(ticket).execute(token);
                        }
                    })) {
                        showError(status.toString());
                    }
                    break;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                default:
                    showError(status.toString());
                    break;
            }
        }
    }

    /**
     * Cancels a season ticket on the server, stores it as cancelled and shows the refund.
     */
    private class Cancel extends AsyncTask<String, Void, CancelTicket.Status> {
        private final Ticket ticket;
        private String token;
        /**
         * The refund in hundredths of the currency, as the division by 100 in onPostExecute shows.
         */
        private int cashBack;

        Cancel(Ticket ticket) {
            this.ticket = ticket;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected CancelTicket.Status doInBackground(String... params) {
            token = params[0];
            CancelTicket cancelTicket = new CancelTicket();
            CancelTicket.Status status = cancelTicket.get(token, "" + ticket.id);
            if (status == CancelTicket.Status.OK) {
                cashBack = cancelTicket.cashBack;
                // The tapped Ticket object itself is marked cancelled before being written.
                // Setting cancel_possible to 0 hides its cancel button on the next draw.
                ticket.cancelled = true;
                ticket.cancel_possible = 0;
                ticket.cancellation_date = new Date();
                MKMDbAdapter database = new MKMDbAdapter(context).open();
                database.insertOrUpdateTicket(ticket);
                database.close();
            }
            return status;
        }

        @Override
        protected void onPostExecute(CancelTicket.Status status) {
            hideProgress();
            switch (status) {
                case OK:
                    repeats = 0;
                    showStoredTickets();
                    // For example, a cashBack of 1250 gives 12.5, formats as "12.50 zł" or "12,50
                    // zł" depending on the locale, and always shows as "12,50 zł".
                    Tools.showAlertDialog(getString(R.string.ticket_cancel_success,
                            String.format("%.2f zł", (float) cashBack / 100).replace('.', ',')));
                    break;
                case INVALID_TOKEN:
                    if (!retry(token, new TokenAction() {
                        @Override
                        public void run(String token) {
                            new Cancel(ticket).execute(token);
                        }
                    })) {
                        showError(status.toString());
                    }
                    break;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                default:
                    showError(status.toString());
                    break;
            }
        }
    }

    private class TicketArrayAdapter extends ArrayAdapter<Ticket> {

        TicketArrayAdapter(Context context) {
            // The layout passed here is unused, because getView inflates its rows itself.
            super(context, R.layout.ticket_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every field below is set again on each bind to clear
            // the previous ticket's values.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.ticket_list_item, parent, false);
            final Ticket ticket = getItem(position);

            ((TextView) row.findViewById(R.id.ticket_item_name)).setText(ticket.name + "  " + ticket.getStringPrice());

            String state;
            // The checks run in order of priority: cancelled, then awaiting activation, then
            // expired, then valid. A cancelled ticket never shows as expired.
            if (ticket.cancelled) {
                state = getString(R.string.ticket_state_cancelled,
                        ticket.cancellation_date != null ? DATE_TIME.format(ticket.cancellation_date) : "");
            } else if (needsActivation(ticket)) {
                state = getString(R.string.ticket_state_inactive);
            } else if (ticket.dateEnd != null && ticket.getDateEndMillis() <= System.currentTimeMillis()) {
                state = getString(R.string.ticket_state_expired, DATE_TIME.format(ticket.dateEnd));
            } else if (ticket.dateStart != null && ticket.dateEnd != null) {
                state = getString(R.string.ticket_state_valid, DATE_TIME.format(ticket.dateStart), DATE_TIME.format(ticket.dateEnd));
            } else {
                // For example, an activated ticket with no dates gets no state line.
                state = "";
            }
            // Any activation message from the store is added on its own line below the state.
            if (ticket.activationMessage != null && ticket.activationMessage.length() > 0) {
                state += "\n" + ticket.activationMessage;
            }
            ((TextView) row.findViewById(R.id.ticket_item_state)).setText(state);

            View cancel = row.findViewById(R.id.ticket_item_cancel);
            // The button is visible only when the ticket is not cancelled and cancel_possible is
            // exactly 1.
            cancel.setVisibility(!ticket.cancelled && ticket.cancel_possible == 1 ? View.VISIBLE : View.GONE);
            // Set on every bind, so a recycled row's button always cancels the ticket it now
            // shows.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm(getString(R.string.ticket_cancel_question, ticket.name), new TokenAction() {
                        @Override
                        public void run(String token) {
                            new Cancel(ticket).execute(token);
                        }
                    });
                }
            });
            return row;
        }
    }
}
