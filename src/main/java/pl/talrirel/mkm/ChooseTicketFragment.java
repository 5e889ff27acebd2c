/*
 * Shows the ticket offer for the ticket type chosen in the host BuyTicketActivity and lets the
 * user pick counts, keeping the activity's selected-ticket list and a running total in step.
 * onCreateView maps the activity's ticket type to request flags. getTickets then obtains an auth
 * token through AccountManager and starts GetCityTickets, whose result either fills
 * CityTicketArrayAdapter or shows an alert. Every count change goes through the adapter's
 * notifyDataSetChanged, which rebuilds the activity's selection and the sum. The fragment must be
 * hosted by BuyTicketActivity, since it casts getActivity() to it throughout.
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
import java.util.Currency;

import pl.talrirel.mkm.api.GetTickets;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.Tools;

public class ChooseTicketFragment extends Fragment {

    /**
     * Formats prices given in hundredths of the currency unit; its currency is replaced in
     * onCreate, so until then it uses the default locale's currency.
     */
    private final NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
    private View view;
    private GetTickets cityTickets;
    private AccountManager mAccountManager;
    private ListView listview;
    private CityTicketArrayAdapter adapter;


    /**
     * Request flags derived from the activity's ticket type in onCreateView; discountId also
     * chooses the no-tickets message, and singleTicket limits the selection to one ticket and
     * hides the plus and minus buttons.
     */
    private int discountId = 0;
    private boolean oneUse = true;
    private boolean halfPrice = false;
    private boolean singleTicket = false;
    /**
     * Counts token retries after INVALID_TOKEN or NO_TOKEN; it is reset only when the retry limit
     * is reached.
     */
    private int repeats = 0;
    /**
     * Holds the last AccountManager result, so the token it carries can be invalidated before a
     * retry.
     */
    private Bundle bundle;
    /**
     * Read from the fragment arguments only when Flavour.isSzczecin() is true; otherwise it stays
     * 0.
     */
    private int ticketType;

    public static ChooseTicketFragment newInstance() {
        return new ChooseTicketFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The currency code comes from a string resource, which needs the fragment attached to a
        // Context; Currency.getInstance throws IllegalArgumentException if the code is not a valid
        // ISO 4217 code.
        numberFormat.setCurrency(Currency.getInstance(getString(R.string.currency)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_choose_ticket, container, false);
        listview = (ListView) view.findViewById(R.id.ticket_listview);
        // Starts empty and is filled in onPostExecute; ArrayAdapter keeps this same list as its
        // backing store, so the adapter's values field sees every clear and addAll.
        adapter = new CityTicketArrayAdapter(getActivity(), new ArrayList<GetTickets.Ticket>());

        listview.setAdapter(adapter);
        // Shown by the ListView while the adapter has no rows, that is, before tickets arrive or
        // after an error.
        listview.setEmptyView(view.findViewById(R.id.ticket_listview_empty));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.focusSelection(position);
            }
        });

        View footer = inflater.inflate(R.layout.new_ticket_list_footer, null, false);
        listview.addFooterView(footer);

        // When Flavour.isSzczecin() is false, the regular types force discountId to 0 and write it
        // back to the activity, so any discount chosen earlier is dropped. The season types set
        // singleTicket, so only one ticket can be held at a time.
        switch (((BuyTicketActivity) getActivity()).getTicketType()) {
            case REGULAR:
                if (!Flavour.isSzczecin()) {
                    discountId = 0;
                    ((BuyTicketActivity) getActivity()).setDiscountId(discountId);
                    oneUse = true;
                } else {
                    discountId = ((BuyTicketActivity) getActivity()).getDiscountId();
                }
                halfPrice = false;
                singleTicket = false;
                break;
            case REDUCED:
                discountId = ((BuyTicketActivity) getActivity()).getDiscountId();
                oneUse = true;
                halfPrice = true;
                singleTicket = false;
                break;
            case SEASON_REGULAR:
                if (!Flavour.isSzczecin()) {
                    discountId = 0;
                    ((BuyTicketActivity) getActivity()).setDiscountId(discountId);
                    oneUse = false;
                } else {
                    discountId = ((BuyTicketActivity) getActivity()).getDiscountId();
                }
                halfPrice = false;
                singleTicket = true;
                break;
            case SEASON_REDUCED:
                discountId = ((BuyTicketActivity) getActivity()).getDiscountId();
                oneUse = false;
                halfPrice = true;
                singleTicket = true;
                break;
            case CARNET_REGULAR:
                if (!Flavour.isSzczecin()) {
                    discountId = 0;
                    ((BuyTicketActivity) getActivity()).setDiscountId(discountId);
                    oneUse = true;
                } else {
                    discountId = ((BuyTicketActivity) getActivity()).getDiscountId();
                }
                halfPrice = false;
                singleTicket = false;
                break;
        }

        if (Flavour.isSzczecin()) {
            ticketType = getArguments().getInt("ticketType");
        }

        getTickets();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BuyTicketActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_choose_ticket));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Asks AccountManager for a full_access token for an account of the app's type, letting the
     * framework prompt for an account or a login through the activity. No handler is given, so the
     * callback runs on the main thread, where it starts the download. onPostExecute calls this
     * again after invalidating a token.
     */
    private void getTickets() {
        mAccountManager = AccountManager.get(getActivity());
        mAccountManager.getAuthTokenByFeatures(getString(R.string.package_name), "full_access", null, getActivity(), null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    bundle = future.getResult();

                    if(Flavour.isSzczecin()) {
                        // Argument order must match the casts in doInBackground: token,
                        // discountId, city id, then ticketType here or oneUse in the other branch,
                        // then halfPrice.
                        new GetCityTickets().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN), discountId, ConfigManager.getCityId(), ticketType, halfPrice);
                    } else {
                        new GetCityTickets().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN), discountId, ConfigManager.getCityId(), oneUse, halfPrice);
                    }
                } catch (Exception e) {
                    // A failure to get a token is only logged, so no task starts, no progress
                    // dialog appears and the list stays empty.
                    e.printStackTrace();
                }
            }
        }, null );


    }

    /**
     * Downloads the offer off the UI thread; the GetTickets instance is kept in cityTickets so
     * that onPostExecute can read its tickets list.
     */
    private class GetCityTickets extends AsyncTask<Object, Void, GetTickets.Status> {

        @Override
        protected void onPreExecute() {
            ((BuyTicketActivity) getActivity()).showProgressDialog();
        }

        @Override
        protected GetTickets.Status doInBackground(Object... params) {
            cityTickets = new GetTickets();

            if(Flavour.isSzczecin()) {
                return cityTickets.get((String) params[0], (int) params[1], (int) params[2], (int) params[3], (boolean) params[4]);
            } else {
                return cityTickets.get((String) params[0], (int) params[1], (int) params[2], (boolean) params[3], (boolean) params[4]);
            }

        }

        @Override
        protected void onPostExecute(GetTickets.Status status) {
            // Returns early once the fragment is detached, which skips both the alerts and the
            // hiding of the progress dialog.
            if (getActivity() == null) {
                return;
            }

            switch (status) {

                case OK:
                    // Replaces the rows rather than appending to them, so a repeated request does
                    // not duplicate tickets; the overridden notifyDataSetChanged then recomputes
                    // the total.
                    adapter.clear();
                    adapter.addAll(cityTickets.tickets);
                    adapter.notifyDataSetChanged();
                    if(Flavour.isSzczecin()) {
                        switch (ticketType){
                            case Constants.TICKETS_TYPE_PUBLIC_TRANSPORT:
                                break;
                            case Constants.TICKETS_TYPE_TO_THE_CENTRAL_CEMETERY:
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case INVALID_CITY_ID:
                case EMPTY:
                case UNKNOWN_ERROR1:
                case UNKNOWN_ERROR2:

                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;

                case NO_TICKETS:

                    // Chooses the message by whether a discount was part of the request.
                    if(discountId == 0){
                        Tools.showAlertDialog(R.string.no_tickets);
                    } else {
                        Tools.showAlertDialog(R.string.no_discount);
                    }

                    break;

                case INVALID_TOKEN:
                case NO_TOKEN:
                    // Retries at most twice. With repeats at 0 and then 1, the token is
                    // invalidated and a new one is requested through AccountManager before
                    // GetCityTickets runs again. On the third consecutive token failure the error
                    // is shown and the counter goes back to 0.
                    if (repeats < 2) {
                        repeats++;
                        MKMAccountManager.invalidateAuthToken(getActivity(), bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        getTickets();
                    } else {
                        repeats = 0;
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }

                    break;

                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;

                default:
                    Tools.showAlertDialog(R.string.unknown_error);
                    break;
            }

            // progressDialog is a static field of the activity, so it is checked before the dialog
            // is hidden.
            if (BuyTicketActivity.progressDialog != null && BuyTicketActivity.progressDialog.isShowing()) {
                ((BuyTicketActivity) getActivity()).hideProgressDialog();
            }

        }
    }

    /**
     * Renders each ticket's name, price and count and tracks which row is focused. Counts live in
     * the Ticket objects themselves, and the activity sees them through the selected-ticket list
     * that notifyDataSetChanged rebuilds.
     */
    private class CityTicketArrayAdapter extends ArrayAdapter<GetTickets.Ticket> {
        private final Context context;
        private ArrayList<GetTickets.Ticket> values;
        /**
         * -1 means no row is focused; any other value is a row index.
         */
        private int focusedItem = -1;

        public CityTicketArrayAdapter(Context context, ArrayList<GetTickets.Ticket> values) {
            // The resource id is -1 because getView inflates its own row layout.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_ticket_list_item, null);
            }

            ImageButton plus = (ImageButton) convertView.findViewById(R.id.new_ticket_plus);
            // Listeners are attached again on every bind, so a recycled row acts on the position
            // it currently shows.
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    values.get(position).count++;

                    notifyDataSetChanged();
                }
            });

            ImageButton minus = (ImageButton) convertView.findViewById(R.id.new_ticket_minus);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the count from going below zero; the dimmed minus button is still
                    // clickable, so this guard is what enforces the floor.
                    if (values.get(position).count > 0) {
                        values.get(position).count--;
                        notifyDataSetChanged();
                    }
                }
            });

            ((TextView) convertView.findViewById(R.id.new_ticket_name)).setText(values.get(position).name);

            TextView countView = (TextView) convertView.findViewById(R.id.new_ticket_count);
            countView.setText(values.get(position).count + "");
            ((TextView) convertView.findViewById(R.id.new_ticket_price)).setText(numberFormat.format(values.get(position).price / 100.0));

            View buttonsContainer = convertView.findViewById(R.id.new_ticket_count_container);
            View plusButton = convertView.findViewById(R.id.new_ticket_plus);
            View minusButton = convertView.findViewById(R.id.new_ticket_minus);
            // A focused row gets a grey background and visible buttons, with minus dimmed at a
            // count of zero. In single-ticket mode the container stays visible but the buttons are
            // hidden, because rows are chosen by tapping them.
            if (position == focusedItem) {
                convertView.setBackgroundResource(R.color.greyLight);

                buttonsContainer.setVisibility(View.VISIBLE);
                plusButton.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);

                if (Integer.parseInt(countView.getText().toString()) == 0) {
                    minusButton.setAlpha(0.5f);
                } else {
                    minusButton.setAlpha(1.0f);
                }

                if (singleTicket) {
                    plusButton.setVisibility(View.GONE);
                    minusButton.setVisibility(View.GONE);
                }

            } else {
                // An unfocused row shows only its count when the count is non-zero and hides the
                // container entirely at zero.
                if (Integer.parseInt(countView.getText().toString()) == 0) {
                    buttonsContainer.setVisibility(View.GONE);
                } else {
                    buttonsContainer.setVisibility(View.VISIBLE);
                    plusButton.setVisibility(View.GONE);
                    minusButton.setVisibility(View.GONE);
                }
                convertView.setBackgroundResource(android.R.color.white);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // focusSelection already refreshes the list; the second refresh below is
                    // needed for the first-tap increment. In single-ticket mode the increment is
                    // skipped because selectSingleTicket has already set the count.
                    focusSelection(position);

                    // first tap on an unselected ticket adds one of it
                    if (values.get(position).count == 0 && !singleTicket) {
                        values.get(position).count++;
                    }

                    focusedItem = position;
                    notifyDataSetChanged();

                }
            });
            return convertView;
        }

        /**
         * Clears all counts; selects one ticket at the given position
         * unless a ticket had been selected before.
         *
         * @param position index of the ticket to select, negative for none
         */
        private void selectSingleTicket(int position) {

            int oldCount = 0;

            // oldCount ends as 1 if any ticket held 1 before clearing. Example: ticket A is at 1
            // and the user taps B, so everything is cleared and B stays at 0, leaving nothing
            // selected; a second tap on B then sets it to 1.
            for (GetTickets.Ticket t : values) {
                if (t.count == 1)
                    oldCount = t.count;
                t.count = 0;
            }

            if(position >= 0 ) {
                if (oldCount == 1) {
                    values.get(position).count = 0;
                } else {
                    values.get(position).count = 1;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Posted to the list's message queue, so the total is recomputed after the current
            // click or layout pass. The activity's selection is cleared and then refilled from
            // every ticket with a positive count.
            listview.post(new Runnable() {
                @Override
                public void run() {

                    if (view != null) {

                        if ((BuyTicketActivity) getActivity() != null) {
                            ((BuyTicketActivity) getActivity()).clearSelectedTickets();
                        }

                        long sum = 0;

                        for (GetTickets.Ticket t : values) {
                            if (t.count > 0) {
                                // The sum is in hundredths: two tickets at 320 and one at 150 give
                                // 790, shown as 7.90.
                                sum += t.price * t.count;
                                ((BuyTicketActivity) getActivity()).addSelectedTickets(t);
                            }
                        }

                        ((TextView) view.findViewById(R.id.new_ticket_sum)).setText(numberFormat.format(sum / 100.0));
                    }
                }
            });
        }

        public void focusSelection(int position){
            if (position == focusedItem) {
                focusedItem = position;
            }
            else {
                focusedItem = position;
            }

            // In single-ticket mode, moving the focus also changes which ticket is held, through
            // selectSingleTicket.
            if(singleTicket) {
                selectSingleTicket(focusedItem);
            }
            notifyDataSetChanged();
        }
    }
}
