/*
 * Builds an AlertDialog with two side-by-side NumberPickers, both starting at the current month
 * and year. OK hands the choice to the listener given through setListener, which must be set
 * before the user can press OK; Cancel just closes the dialog.
 */
package pl.tallatia.cofinapp.module.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Picks a card's expiry month and year. On OK the listener gets the four-digit year and the
 * zero-based month, as a DatePickerDialog gives them; the day is always 1.
 */
public class MonthYearPickerDialog extends DialogFragment {

    private static final int YEARS_AHEAD = 20;

    /**
     * A plain field, so a dialog recreated by the framework starts with no listener until
     * setListener is called again.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is zero-based, so March reads 2 and the picker shows 3.
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(now.get(Calendar.YEAR));
        // With current year Y the choices run from Y to Y + 20, which is 21 years.
        yearPicker.setMaxValue(now.get(Calendar.YEAR) + YEARS_AHEAD);
        yearPicker.setValue(now.get(Calendar.YEAR));

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);

        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker's 3 becomes 2 to match DatePickerDialog's zero-based month;
                        // the view argument is null, so the listener must not use it.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
