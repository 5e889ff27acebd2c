/*
 * Shows the regular-or-reduced fare choice and, as its view is built, looks up the city's ticket
 * discounts in the background. An auth token from the AccountManager starts CountDiscounts, and
 * its result is handed to the hosting BuyTicketActivity on the main thread.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrirel.mkm.api.GetTicketDiscounts;
import pl.talrirel.mkm.utils.ConfigManager;

/**
 * Regular or reduced fare. Its buttons call onRegularPressed and onReducedPressed of
 * BuyTicketActivity; it tells the activity how many discounts are on offer, and with a single one
 * that discount, so the reduced path can skip the discount screen.
 */
public class RegularReducedFragment extends Fragment {

    public static RegularReducedFragment newInstance() {
        return new RegularReducedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regular_reduced, container, false);
        // Asks for a token of the account type named by package_name with the "full_access"
        // feature. Passing the activity lets the AccountManager show its own sign-in screens. The
        // null handler makes the callback run on the main thread.
        AccountManager.get(getActivity()).getAuthTokenByFeatures(getString(R.string.package_name), "full_access", null, getActivity(), null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    new CountDiscounts().execute(future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BuyTicketActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_buy_ticket));
    }

    private class CountDiscounts extends AsyncTask<String, Void, GetTicketDiscounts> {

        @Override
        protected GetTicketDiscounts doInBackground(String... token) {
            GetTicketDiscounts discounts = new GetTicketDiscounts();
            discounts.get(token[0], ConfigManager.getCityId());
            return discounts;
        }

        @Override
        protected void onPostExecute(GetTicketDiscounts discounts) {
            BuyTicketActivity activity = (BuyTicketActivity) getActivity();
            // The fragment may have been detached while the request ran, so the activity can be
            // null. A failed request changes nothing in the activity.
            if (activity == null || discounts.status != GetTicketDiscounts.Status.OK) {
                return;
            }
            activity.setDiscountCount(discounts.discounts.size());
            // Only a single discount is sent on, since only then is the choice already made; with
            // zero or several just the count is set.
            if (discounts.discounts.size() == 1) {
                activity.setDiscountId(discounts.discounts.get(0).id);
            }
        }
    }
}
