/*
 * Lists the tickets available for the city id from resources and lets the user pick quantities,
 * keeping the hosting BuyTicketActivity's selected tickets and the total price label up to date.
 * After view creation an auth token is requested from AccountManager, the
 * GetEntranceToCemeteryTickets task fetches tickets with that token, and the result fills
 * EntranceToCemeteryAdapter. The adapter edits each ticket's count in place, and its
 * notifyDataSetChanged both redraws the rows and, once posted to the list, rebuilds the activity's
 * selection and the sum. The focusedItem index decides which row shows the plus and minus
 * controls, and singleTicket switches counting to a one-ticket-at-a-time mode. An invalid or
 * missing token is invalidated and the fetch retried at most twice before an error dialog is
 * shown.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pl.talrirel.mkm.api.GetTickets;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.utils.Tools;

public class EntranceToCemeteryFragment extends Fragment {

    private View view;
    private ListView listview;
    private EntranceToCemeteryAdapter adapter;
    private AccountManager mAccountManager;
    private Bundle bundle;
    private GetTickets cityTickets;
    /**
     * Prices are stored in hundredths and are divided by 100 before they are formatted in the
     * device locale's currency.
     */
    private final NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

    /**
     * Sent with the ticket request and used to pick between the no-tickets and no-discount
     * messages.
     */
    private int discountId = 0;
    /**
     * When true, tapping a row selects only that ticket with count 1 and the plus and minus
     * buttons stay hidden.
     */
    private boolean singleTicket = false;
    /**
     * Number of token retries made so far; reset to 0 once the limit is reached.
     */
    private int repeats = 0;

    public static Fragment newInstance() {
        return new EntranceToCemeteryFragment();
    }

    public EntranceToCemeteryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout and, further down, some view ids are looked up by name at run time with
        // getIdentifier instead of through R constants.
        view = inflater.inflate(getActivity().getResources().getIdentifier("fragment_entrance_to_cemetery", "layout", getActivity().getPackageName()), container, false);
        listview = (ListView) view.findViewById(R.id.ticket_listview);
        adapter = new EntranceToCemeteryAdapter(getActivity(), new ArrayList<GetTickets.Ticket>());
        listview.setAdapter(adapter);
        listview.setEmptyView(view.findViewById(R.id.ticket_listview_empty));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a list item only moves the focus; the row's own click listener, set in
                // getView, may also add a ticket.
                adapter.focusSelection(position);
            }
        });

        View footerView = inflater.inflate(R.layout.new_ticket_list_footer, null, false);
        // The footer is added to the list after it already has an adapter.
        listview.addFooterView(footerView);

        getTickets();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BuyTicketActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_buy_ticket));
    }

    private void getTickets() {

        mAccountManager = AccountManager.get(getActivity());

        mAccountManager.getAuthTokenByFeatures(getString(R.string.package_name), "full_access", null, getActivity(), null, null,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            bundle = future.getResult();

                            // Parameters go in order token, discount id, city id, matching the
                            // casts in doInBackground.
                            new GetEntranceToCemeteryTickets().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN), discountId, getResources().getInteger(R.integer.city_id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    private class EntranceToCemeteryAdapter extends ArrayAdapter<GetTickets.Ticket> {
        private final Context context;
        private ArrayList<GetTickets.Ticket> values;
        /**
         * -1 means no row has focus, since list positions start at 0.
         */
        private int focusedItem = -1;

        public EntranceToCemeteryAdapter(Context context, ArrayList<GetTickets.Ticket> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(context.getResources().getIdentifier("new_entrance_to_cemetery_list_item", "layout", context.getPackageName()), null);
            }

            // new ticket list item
            ImageButton plus = (ImageButton) convertView.findViewById(R.id.new_ticket_plus);

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners capture the position this view is bound to, and a recycled
                    // view gets new listeners on every getView call.
                    values.get(position).count++;
                    notifyDataSetChanged();
                }
            });

            ImageButton minus = (ImageButton) convertView.findViewById(R.id.new_ticket_minus);

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count never goes below zero.
                    if (values.get(position).count > 0) {

                        values.get(position).count--;
                        notifyDataSetChanged();
                    }
                }
            });

            TextView ticketName = (TextView) convertView.findViewById(R.id.new_ticket_name);
            TextView ticketExplain = (TextView) convertView.findViewById(getActivity().getResources().getIdentifier("ticket_explain", "id", getActivity().getPackageName()));
            ticketName.setText(values.get(position).name);
            ticketExplain.setText(values.get(position).explanations);

            TextView ticketCount = (TextView) convertView.findViewById(R.id.new_ticket_count);
            ticketCount.setText(values.get(position).count + "");

            TextView ticketPrice = (TextView) convertView.findViewById(R.id.new_ticket_price);
            // A price of 350 is shown as 3.50 in the locale's currency.
            ticketPrice.setText(numberFormat.format((double) values.get(position).price / 100));

            View countContainer = convertView.findViewById(R.id.new_ticket_count_container);
            View plusButton = convertView.findViewById(R.id.new_ticket_plus);
            View minusButton = convertView.findViewById(R.id.new_ticket_minus);

            // The focused row is highlighted and shows its count with plus and minus; the minus
            // button is dimmed while the count is 0.
            if (position == focusedItem) {

                convertView.setBackgroundResource(R.color.greyLight);

                countContainer.setVisibility(View.VISIBLE);

                plusButton.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);

                if (Integer.parseInt(ticketCount.getText().toString()) == 0) {
                    minusButton.setAlpha(0.5f);
                } else {
                    minusButton.setAlpha(1);
                }

                if (singleTicket) {
                    plusButton.setVisibility(View.GONE);
                    minusButton.setVisibility(View.GONE);
                }
            } else {

                // An unfocused row shows just its count when it is above zero and hides the count
                // area entirely otherwise.
                if (Integer.parseInt(ticketCount.getText().toString()) == 0) {

                    countContainer.setVisibility(View.GONE);
                } else {

                    countContainer.setVisibility(View.VISIBLE);
                    plusButton.setVisibility(View.GONE);
                    minusButton.setVisibility(View.GONE);
                }

                convertView.setBackgroundResource(android.R.color.white);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    focusSelection(position);

                    // In normal mode, tapping a row whose count is 0 sets it to 1 so the focused
                    // ticket is counted at once; in single mode selectSingleTicket has already set
                    // the count.
                    if (values.get(position).count == 0 && !singleTicket) {
                        values.get(position).count++;
                    }

                    focusedItem = position;

                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        // Clears all ticket counts and toggles the ticket at the selected position
        private void selectSingleTicket(int selectedPosition) {
            // Ends up as 1 if any ticket had count exactly 1 before the reset. For counts [0, 1,
            // 0], selecting position 1 leaves all three at 0, and selecting with counts [0, 0, 0]
            // makes the selected count 1.
            int count = 0;

            for (GetTickets.Ticket ticket : values) {
                if (ticket.count == 1) {
                    count = ticket.count;
                }

                ticket.count = 0;
            }

            // A negative position, such as the initial -1, only clears all counts.
            if (selectedPosition >= 0) {

                if (count == 1) {
                    values.get(selectedPosition).count = 0;
                } else {
                    values.get(selectedPosition).count = 1;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Posting to the list delays the summing until after the current message, and the view
            // check skips it if the fragment's view is gone.
            listview.post(new Runnable() {
                @Override
                public void run() {
                    // Check if view exist
                    if (EntranceToCemeteryFragment.this.view != null) {

                        if (getActivity() != null) {
                            ((BuyTicketActivity) getActivity()).clearSelectedTickets();
                        }

                        // Sum of price times count over tickets with a positive count, in
                        // hundredths; for example 350 x 2 plus 200 x 1 gives 900, shown as 9.00.
                        long sum = 0;

                        for (GetTickets.Ticket ticket : values) {
                            if (ticket.count > 0) {
                                sum += ticket.price * ticket.count;

                                ((BuyTicketActivity) getActivity()).addSelectedTickets(ticket);
                            }
                        }

                        TextView newTicketSum = (TextView) EntranceToCemeteryFragment.this.view.findViewById(R.id.new_ticket_sum);
                        newTicketSum.setText(numberFormat.format((double) sum / 100));
                    }
                }
            });
        }

        public void focusSelection(int position) {
            if (position == focusedItem) {
                focusedItem = position;
            } else {
                focusedItem = position;
            }

            // In single mode the counts are rewritten before the redraw so only the focused ticket
            // can keep a count.
            if (singleTicket) {
                selectSingleTicket(focusedItem);
            }

            notifyDataSetChanged();
        }
    }

    private class GetEntranceToCemeteryTickets extends AsyncTask<Object, Void, GetTickets.Status> {

        @Override
        protected void onPreExecute() {
            ((BuyTicketActivity) getActivity()).showProgressDialog();
        }

        @Override
        protected GetTickets.Status doInBackground(Object... params) {
            cityTickets = new GetTickets();
            // Builds a new GetTickets on each run and keeps it in cityTickets, which onPostExecute
            // reads on the UI thread.
            return cityTickets.get((String) params[0], (int) params[1], (int) params[2]);
        }

        @Override
        protected void onPostExecute(GetTickets.Status result) {
            if (getActivity() == null) {
                return;
            }

            switch (result) {
                case OK:
                    adapter.clear();
                    adapter.addAll(cityTickets.tickets);
                    adapter.notifyDataSetChanged();
                    break;

                case NO_TICKETS:
                    // With the default discount id 0 the general no-tickets message is shown.
                    if (discountId == 0) {
                        Tools.showAlertDialog(R.string.no_tickets);
                    } else {
                        Tools.showAlertDialog(R.string.no_discount);
                    }
                    break;

                case NO_TOKEN:
                case INVALID_TOKEN:
                    // Two retries are made, each dropping the stale token and requesting a new
                    // one; on the third failure the counter resets and control falls through into
                    // the server error dialog.
                    if (repeats < 2) {
                        repeats++;

                        MKMAccountManager.invalidateAuthToken(getActivity(), bundle.getString(AccountManager.KEY_AUTHTOKEN));

                        getTickets();

                        break;
                    } else {
                        repeats = 0;
                    }

                case UNKNOWN_ERROR1:
                case UNKNOWN_ERROR2:
                case INVALID_CITY_ID:
                case EMPTY:
                    Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
                    break;

                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;

                default:
                    Tools.showAlertDialog(R.string.unknown_error);
                    break;
            }

            ((BuyTicketActivity)getActivity()).setTypeEnteranceToCemetery();
            // The progress dialog is read from a static field on BuyTicketActivity and is only
            // hidden when it is showing.
            if (BuyTicketActivity.progressDialog.isShowing()) {
                ((BuyTicketActivity) getActivity()).hideProgressDialog();
            }
        }
    }

}
