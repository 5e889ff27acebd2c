/*
 * Builds the payment summary screen inside a BuyTicketActivity and records which payment method
 * the user picks. onCreateView inflates the layout and resets the shared static paymentMethod to
 * COF. It then wires a radio-group listener that maps the checked button to a PaymentMethod.
 * Ticket name and dates come from the host activity and arguments bundle, and the total is summed
 * from the activity's selected tickets. Every getActivity() result is cast to BuyTicketActivity,
 * so any other host throws ClassCastException.
 */
package pl.talrirel.mkm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

import pl.talrirel.mkm.api.GetTickets;
import pl.talrirel.mkm.api.GetUserTickets;
import pl.tallatia.api.util.Log;

public class ChoosePaymentFragment extends Fragment {
    /**
     * Uses the default locale's currency until onCreate swaps in the code from R.string.currency,
     * which runs before onCreateView formats the total.
     */
    private final NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

    private View view;
    private GetTickets.Ticket ticket;
    /**
     * Static, so one value is shared by every instance and stays readable after this fragment is
     * gone.
     */
    public static PaymentMethod paymentMethod = PaymentMethod.COF;

    public enum PaymentMethod {
        COF, PRZELEWY24, INAPP
    }

    public ChoosePaymentFragment() {
    }

    public static ChoosePaymentFragment newInstance() {
        return new ChoosePaymentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Currency.getInstance throws IllegalArgumentException if the resource string is not an
        // ISO 4217 code.
        numberFormat.setCurrency(Currency.getInstance(getString(R.string.currency)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_choose_payment, container, false);

        Bundle bundle = this.getArguments();

        final String startDate, endDate, name;

        // Reset on each view creation so a choice from an earlier screen does not carry over,
        // matching a layout where the COF button starts checked.
        paymentMethod = PaymentMethod.COF;

        TextView ticket_sum    = (TextView) view.findViewById(R.id.ticket_sum);
        TextView ticket_name   = (TextView) view.findViewById(R.id.ticket_name_summary);
        TextView ticket_start  = (TextView) view.findViewById(R.id.ticket_date_start_summary);
        TextView ticket_end    = (TextView) view.findViewById(R.id.ticket_date_end_summary);
        RadioGroup methodRadio = (RadioGroup) view.findViewById(R.id.payment_radio_group);
        final RadioButton MasterPassRadioButton   = (RadioButton) view.findViewById(R.id.cofRadioButton);
        final RadioButton VisaRadioButton         = (RadioButton) view.findViewById(R.id.inAppRadioButton);
        final RadioButton PrzelewyRadioButton     = (RadioButton) view.findViewById(R.id.Przelewy24RadioButton);

        Log.d("Checked ID",String.valueOf(methodRadio.getCheckedRadioButtonId()));

        methodRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching none of the three buttons leaves paymentMethod unchanged; for
                // example, clearing the group reports -1 and keeps the last method.
                if(checkedId == MasterPassRadioButton.getId()) {
                    paymentMethod = PaymentMethod.COF;
                }
                else if(checkedId == VisaRadioButton.getId()) {
                    paymentMethod = PaymentMethod.INAPP;
                }
                else if(checkedId == PrzelewyRadioButton.getId()) {
                    paymentMethod = PaymentMethod.PRZELEWY24;
                }
                Log.d("Checked ID",String.valueOf(group.getCheckedRadioButtonId()));
                Log.d("MasterPass ID",String.valueOf(MasterPassRadioButton.getId()));
                Log.d("Visa ID",String.valueOf(VisaRadioButton.getId()));
            }
        });

        // Ticket name and validity dates are shown only for season tickets
        if(!((BuyTicketActivity) getActivity()).getTicketType().equals(GetUserTickets.TicketType.SEASON_REDUCED)
                && !((BuyTicketActivity) getActivity()).getTicketType().equals(GetUserTickets.TicketType.SEASON_REGULAR)) {
            // In this branch the bundle is never read, so non-season purchases need no arguments.
            final LinearLayout ticket_layout = (LinearLayout) view.findViewById(R.id.linearLayoutTicket);
            final LinearLayout start_layout  = (LinearLayout) view.findViewById(R.id.linearLayoutStartDate);
            final LinearLayout end_layout    = (LinearLayout) view.findViewById(R.id.linearLayoutEndDate);
            start_layout.setVisibility(View.GONE);
            end_layout.setVisibility(View.GONE);
            ticket_layout.setVisibility(View.GONE);
        }
        else {
            // Only the first selected ticket's name is shown, and get(0) throws on an empty list.
            // A null arguments bundle throws NullPointerException on the next line.
            name = ((BuyTicketActivity) getActivity()).getSelectedTickets().get(0).name;
            startDate = bundle.getString("startDate");
            endDate = bundle.getString("endDate");
            ticket_name.setText(name);
            ticket_start.setText(startDate);
            ticket_end.setText(endDate);
        }

        // get ticket info and calculate sum
        long sum = 0;

        // Totals are kept in hundredths and divided by 100.0 only for display; tickets with count
        // zero or below are skipped. Example: two at 320 and one at 150 give 790, formatted as
        // 7.90.
        for (final GetTickets.Ticket ticket : ((BuyTicketActivity) getActivity()).getSelectedTickets()) {
            if(ticket.count > 0) {
                sum += (ticket.price * ticket.count);
            }
        }

        // update UI
        ticket_sum.setText(numberFormat.format(sum / 100.0));

        return view;
    }
    /**
     * Only delegates to the superclass; the activity is reached through getActivity() each time,
     * never stored in a field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
