package pl.talrirel.mkm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First step of a purchase: the kind of ticket. Its buttons call the onTicket...Pressed handlers of
 * BuyTicketActivity.
 */
public class TicketTypeFragment extends Fragment {

    public static TicketTypeFragment newInstance() {
        return new TicketTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket_type, container, false);
    }

    @Override
    public void onResume() {
        // This runs on every resume, so the title comes back when the user returns to this step.
        // The host must be BuyTicketActivity.
        super.onResume();
        ((BuyTicketActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_buy_ticket));
    }
}
