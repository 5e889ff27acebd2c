/*
 * Shows the first ticket selected in the host BuyTicketActivity, with its name and price, and
 * builds a form for it from a definition fetched in the background. GetSeasonTicketForm puts a new
 * GetTicketForm on the activity and fetches it for the configured city and ticket. On success it
 * calls createForm, which inflates one row per field. Each widget carries its field name in its
 * view tag, and the listeners here read that tag back to write the current value into the
 * activity's form, the state all these methods share. The host must be a BuyTicketActivity, since
 * every method casts getActivity() to it.
 */
package pl.talrirel.mkm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import pl.talrirel.mkm.api.GetTicketForm;
import pl.talrirel.mkm.api.GetTickets;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.LinkedHashMapAdapter;
import pl.talrirel.mkm.utils.Tools;

/**
 * Serves as the focus, click and item-selected listener for the generated widgets, telling them
 * apart by their view class.
 */
public class SeasonTicketFormFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Root view kept from onCreateView so createForm can find the form container after the fetch
     * completes.
     */
    private View view;
    /**
     * First selected ticket; stays null when the activity has none selected.
     */
    private GetTickets.Ticket ticket;
    /**
     * Formats prices as Polish złoty using the pl-PL currency convention.
     */
    private final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("pl", "PL"));

    public SeasonTicketFormFragment() {
    }

    public static SeasonTicketFormFragment newInstance() {
        return new SeasonTicketFormFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_season_ticket_form, container, false);

        // With no selected ticket, the name, sum and form are left empty and nothing is fetched.
        if (((BuyTicketActivity) getActivity()).getSelectedTickets().size() > 0) {
            ticket = ((BuyTicketActivity) getActivity()).getSelectedTickets().get(0);

            final TextView ticketTextView = (TextView) view.findViewById(R.id.season_ticket_name);
            ticketTextView.setText(ticket.name);

            final TextView ticketSumTextView = (TextView) view.findViewById(R.id.season_ticket_sum);
            // Prices are held in hundredths: a price of 4600 becomes 46.0 and shows as about
            // "46,00 zł".
            ticketSumTextView.setText(numberFormat.format(ticket.price / 100.0));

            // City id and ticket id arrive in doInBackground as params[0] and params[1], in this
            // order.
            new GetSeasonTicketForm().execute(ConfigManager.getCityId(), ticket.id);
        }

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
     * Called from onPostExecute once the form definition has loaded; rows are added in the order
     * of the form's fields.
     */
    public void createForm() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ticket_form_container);

        for (GetTicketForm.Field field : ((BuyTicketActivity) getActivity()).getTicketForm().fields) {
            View item = null;
            switch (field.type) {
                case TEXT: {
                    item = inflater.inflate(R.layout.form_text_item, null, false);

                    final AppCompatEditText editText = (AppCompatEditText) item.findViewById(R.id.form_edit_text);
                    editText.setHint(field.title);
                    // The tag holds the field name, and the text watcher and onFocusChange use it
                    // as the key for setValue.
                    editText.setTag(field.name);
                    editText.setOnFocusChangeListener(this);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        // Every edit stores the whole current text, so the form holds the latest
                        // value even if focus never leaves the field.
                        @Override
                        public void afterTextChanged(Editable s) {
                            ((BuyTicketActivity) getActivity()).getTicketForm().setValue((String) editText.getTag(), s.toString());
                        }
                    });
                    editText.setId(R.id.season_ticket_form_edit_text_1);

                    break;
                }
                case CHECKBOX: {
                    item = inflater.inflate(R.layout.form_checkbox_item, null, false);

                    final AppCompatCheckBox checkBox = (AppCompatCheckBox) item.findViewById(R.id.form_checkbox);
                    // Only the Szczecin flavour swaps in its own checkbox drawable.
                    if (Flavour.isSzczecin()) {
                        checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    }
                    checkBox.setTag(field.name);
                    // Clicks go to onClick, which stores the checked state as a boolean.
                    checkBox.setOnClickListener(this);
                    checkBox.setId(R.id.season_ticket_form_check_box_1);

                    final TextView textView = (TextView) item.findViewById(R.id.form_checkbox_text);
                    // Titles detected as HTML are rendered with their markup; LinkMovementMethod
                    // is what makes their links respond to taps.
                    if (Tools.isHtml(field.title)) {
                        textView.setText(Html.fromHtml(field.title));
                        textView.setLinksClickable(true);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        textView.setText(field.title);
                    }

                    break;
                }
                case LIST: {
                    item = inflater.inflate(R.layout.form_list_item, null, false);

                    final AppCompatSpinner spinner = (AppCompatSpinner) item.findViewById(R.id.form_spinner);
                    final TextView textView = (TextView) item.findViewById(R.id.form_title);

                    textView.setText(field.title);
                    spinner.setTag(field.name);
                    // Selection changes go to onItemSelected, which reads the field name from this
                    // spinner's tag.
                    spinner.setOnItemSelectedListener(this);

                    // Insertion order keeps the server's order of values; keys are the names that
                    // get stored, values the titles shown. A repeated name overwrites the earlier
                    // title but keeps its first position.
                    final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

                    for (GetTicketForm.Value value : field.values) {
                        map.put(value.name, value.title);
                    }

                    final LinkedHashMapAdapter<String, String> adapter = new LinkedHashMapAdapter<String, String>(getActivity(), R.layout.form_spinner_item, map);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);

                    break;
                }
                case DATE: {
                    // Dates reuse the text row layout, but the value is set only through the
                    // picker below.
                    item = inflater.inflate(R.layout.form_text_item, null, false);

                    final AppCompatEditText editText = (AppCompatEditText) item.findViewById(R.id.form_edit_text);
                    editText.setHint(field.title);
                    editText.setTag(field.name);
                    editText.setFocusable(false); // It's clickable but we must prohibit editing.
                    editText.setId(R.id.season_ticket_form_date_1);
                    editText.setTextSize(20.0f);

                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker opens on today's date.
                            Calendar calendar = Calendar.getInstance();
                            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    Calendar calendar = Calendar.getInstance();
                                    // DatePicker months are zero-based, as Calendar.set expects,
                                    // so they pass through unchanged.
                                    calendar.set(year, month, day);
                                    // The formatted text, not the Calendar, is what gets stored in
                                    // the form.
                                    editText.setText(Tools.DATE_FORMAT.format(calendar.getTime()));
                                    ((BuyTicketActivity) getActivity()).getTicketForm().setValue((String) editText.getTag(), editText.getText().toString());
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                            // today minus miliseconds
                            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                            dialog.show();
                        }
                    });

                    break;
                }
            }

            // Each field's row is appended below the previous one.
            linearLayout.addView(item);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Text values are stored as they change, and again when the field loses focus.
        if (!hasFocus) {
            // lost focus
            String name = (String) view.getTag();
            // The cast is guarded so only edit texts store a text value.
            if (view instanceof AppCompatEditText) {
                String value = ((AppCompatEditText) view).getText().toString();
                ((BuyTicketActivity) getActivity()).getTicketForm().setValue(name, value);
            }
        }
    }

    @Override
    public void onClick(View view) {
        String name = (String) view.getTag();
        if (view instanceof AppCompatCheckBox) {
            // isChecked already reflects the click, so the new state is what gets stored.
            boolean value = ((AppCompatCheckBox) view).isChecked();
            ((BuyTicketActivity) getActivity()).getTicketForm().setValue(name, value);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String name = (String) adapterView.getTag();
        if (adapterView instanceof AppCompatSpinner) {
            // Spinners also report their initial selection, so the first entry's key is stored as
            // soon as the list is shown.
            adapterView.setSelection(i);
            // Items come from LinkedHashMapAdapter as map entries; the key, the value's name, is
            // stored rather than the displayed title.
            Map.Entry<String, String> item = (Map.Entry<String, String>) adapterView.getSelectedItem();
            ((BuyTicketActivity) getActivity()).getTicketForm().setValue(name, item.getKey());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Shows the activity's progress dialog, loads the form off the main thread, then builds the
     * form or shows an alert, hiding the dialog in every case.
     */
    private class GetSeasonTicketForm extends AsyncTask<Integer, Void, GetTicketForm.Status> {

        @Override
        protected void onPreExecute() {
            ((BuyTicketActivity) getActivity()).showProgressDialog();
        }

        @Override
        protected GetTicketForm.Status doInBackground(Integer... params) {
            ((BuyTicketActivity) getActivity()).setTicketForm(new GetTicketForm());
            // The new GetTicketForm is installed before fetching, so createForm and the listeners
            // read the same object; get performs the request and reports a Status.
            return ((BuyTicketActivity) getActivity()).getTicketForm().get(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(GetTicketForm.Status result) {
            switch (result) {
                case OK: {
                    createForm();
                    break;
                }
                case INVALID_CITY_ID:
                case EMPTY: {
                    // Both statuses share the server-error message with the status name filled in.
                    Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
                    break;
                }
                case NO_CONNECTION: {
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                }
                default: {
                    // Any other status falls back to the generic unknown-error alert.
                    Tools.showAlertDialog(R.string.unknown_error);
                    break;
                }
            }
            ((BuyTicketActivity) getActivity()).hideProgressDialog();
        }
    }
}
