/*
 * Shows a spinner of ticket discounts for the city configured in ConfigManager and passes the
 * chosen discount's id to the hosting BuyTicketActivity. On view creation the fragment asks
 * AccountManager for an auth token, then the GetDiscounts task sends the request in the background
 * and fills the spinner adapter on the UI thread. The ticketDiscounts field is shared between the
 * task and the selection listener, so a spinner position indexes the same list the adapter was
 * filled from. A rejected token is invalidated and the whole token-and-fetch sequence is run
 * again, at most twice, before an error dialog is shown.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.talrirel.mkm.api.GetTicketDiscounts;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Tools;

public class DiscountTypeFragment extends Fragment {

    private AccountManager mAccountManager;
    private Bundle bundle;
    private View view;
    private DiscountArrayAdapter spinnerArrayAdapter;
    private GetTicketDiscounts ticketDiscounts;
    /**
     * Counts token retries in a row: values 0 and 1 allow another retry, and it goes back to 0
     * once retries run out.
     */
    private int repeats = 0;

    public static DiscountTypeFragment newInstance() {
        return new DiscountTypeFragment();
    }

    public DiscountTypeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_discount_type, container, false);

        AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.discount_spinner);

        // The adapter starts with an empty list and is only filled when the request returns OK.
        spinnerArrayAdapter = new DiscountArrayAdapter(getActivity(), new ArrayList<GetTicketDiscounts.Discount>());
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ticketDiscounts is null until the background request has started, so a selection
                // event fired before that is ignored.
                if (ticketDiscounts != null) {
                    ((BuyTicketActivity) getActivity()).setDiscountId(ticketDiscounts.discounts.get(position).id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        getDiscounts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BuyTicketActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_discount_type));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getDiscounts() {

        mAccountManager = AccountManager.get(getActivity());

        // Passing the activity lets AccountManager show its own account prompts; with a null
        // handler the callback runs on the main thread, which is where AsyncTask.execute must be
        // called.
        mAccountManager.getAuthTokenByFeatures(getString(R.string.package_name), "full_access", null, getActivity(), null, null,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // If getting the token fails or is cancelled, the exception is only
                            // printed, so no request is sent and no dialog appears.
                            bundle = future.getResult();

                            // Parameters go in order token, then city id; doInBackground casts
                            // them back by position.
                            new GetDiscounts().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN), ConfigManager.getCityId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    private class GetDiscounts extends AsyncTask<Object, Void, GetTicketDiscounts.Status> {

        @Override
        protected void onPreExecute() {
            ((BuyTicketActivity) getActivity()).showProgressDialog();
        }

        @Override
        protected GetTicketDiscounts.Status doInBackground(Object... params) {
            ticketDiscounts = new GetTicketDiscounts();
            // The request runs off the UI thread and stores its result list in ticketDiscounts for
            // onPostExecute to read.
            return ticketDiscounts.get((String) params[0], (Integer) params[1]);
        }

        @Override
        protected void onPostExecute(GetTicketDiscounts.Status result) {
            // The fragment may have been detached while the request ran; without an activity there
            // is nothing to update.
            if (getActivity() == null) {
                return;
            }

            switch (result) {
                case OK:
                    spinnerArrayAdapter.clear();
                    spinnerArrayAdapter.addAll(ticketDiscounts.discounts);
                    spinnerArrayAdapter.notifyDataSetChanged();

                    ((BuyTicketActivity) getActivity()).setDiscountCount(ticketDiscounts.discounts.size());

                    break;

                case NO_TOKEN:
                    // With repeats starting at 0 the stale token is dropped and a fresh one
                    // fetched twice; on the third NO_TOKEN the counter resets and control falls
                    // through into the server error dialog.
                    if (repeats < 2) {
                        repeats++;

                        MKMAccountManager.invalidateAuthToken(getActivity(), bundle.getString(AccountManager.KEY_AUTHTOKEN));

                        getDiscounts();

                        break;
                    } else {
                        repeats = 0;
                    }

                case UNKNOWN_ERROR1:
                case INVALID_CITY_ID:
                case NO_USER:
                case UNKNOWN_ERROR2:
                case UNKNOWN_ERROR3:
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

            ((BuyTicketActivity) getActivity()).hideProgressDialog();
        }
    }

    private class DiscountArrayAdapter extends ArrayAdapter<GetTicketDiscounts.Discount> {
        private final Context context;
        private ArrayList<GetTicketDiscounts.Discount> values;

        public DiscountArrayAdapter(Context context, ArrayList<GetTicketDiscounts.Discount> values) {
            // The layout id -1 is never used, because both getView and getDropDownView build their
            // rows themselves.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.spinner_item_name);
            // Each row reads like "name - value%", for example a discount with value 50 shows "...
            // - 50%".
            textView.setText(values.get(position).name + " - " + values.get(position).value + "%");

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.spinner_item_name);
            textView.setText(values.get(position).name + " - " + values.get(position).value + "%");

            return convertView;
        }
    }
}
