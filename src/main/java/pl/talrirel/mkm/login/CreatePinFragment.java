/*
 * A screen for setting up a PIN, with two PIN fields and one button. The fragment listens to text
 * changes in both fields itself, and each change relabels the button and updates isEmpty. The
 * button reads skip or cancel while both fields are empty, and ok once either field has text. The
 * host calls verify, then savePin, which stores only the SHA-1 hash of the PIN through
 * UserPreferences. Both of those find the fields through the activity, so the view must already be
 * attached.
 */
package pl.talrirel.mkm.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.Tools;
import pl.talrirel.mkm.utils.UserPreferences;

public class CreatePinFragment extends Fragment implements TextWatcher {
    protected static final String FRAGMENT_TAG = "CreatePin";

    /**
     * Starts true because both fields are empty before any typing; only afterTextChanged changes
     * it afterwards.
     */
    private boolean isEmpty = true;
    /**
     * Chooses cancel over skip as the label for empty fields; setUpdate must run before
     * onCreateView for the first label to show cancel.
     */
    private boolean update = false;

    private View view = null;

    public static CreatePinFragment newInstance() {
        CreatePinFragment fragment = new CreatePinFragment();
        fragment.update = false;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_create_pin, container, false);

        // One listener serves both fields, so an edit in either field recomputes the button state
        // from both fields together.
        EditText pin1 = ((EditText)view.findViewById(R.id.login_create_pin));
        pin1.addTextChangedListener(this);
        EditText pin2 = ((EditText)view.findViewById(R.id.login_create_pin2));
        pin2.addTextChangedListener(this);

        Button button = view.findViewById(R.id.login_create_pin_ok);

        // This start label matches what afterTextChanged picks for two empty fields, so the label
        // does not jump on the first edit.
        if(update) {
            button.setText(getString(R.string.cancel));
        } else {
            button.setText(getString(R.string.skip));
        }

        return view;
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
     * Only labels set after this call use cancel, which means onCreateView and later text changes.
     */
    public void setUpdate() {
        update = true;
    }

    /**
     * Equality is checked before validity, so "1234" against "1243" shows pin_dont_match without
     * running isValidPin. Each failure shows one alert and returns false.
     */
    public boolean verify() {
        EditText pin1 = getActivity().findViewById(R.id.login_create_pin);
        pin1.addTextChangedListener(this);
        EditText pin2 = getActivity().findViewById(R.id.login_create_pin2);
        pin2.addTextChangedListener(this);
        if(!(pin1.getText().toString().equals(pin2.getText().toString()))) {
            Tools.showAlertDialog(R.string.pin_dont_match);
            return false;
        }
        if(!Tools.isValidPin(pin1.getText()) || !Tools.isValidPin(pin2.getText())) {
            Tools.showAlertDialog(R.string.invalid_pin);
            return false;

        }
        return true;
    }

    /**
     * This method does no checking and reads only the first field, so it depends on verify having
     * passed first. The stored hash is what PinLoginFragment later compares against.
     */
    public void savePin() {
       EditText pin1 = getActivity().findViewById(R.id.login_create_pin);
       UserPreferences.savePin(getActivity(), Tools.sha1(pin1.getText().toString()));
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read again instead of using s, because the callback does not say which
        // field changed.
        Button button = view.findViewById(R.id.login_create_pin_ok);

        EditText pin1 = view.findViewById(R.id.login_create_pin);
        EditText pin2 = view.findViewById(R.id.login_create_pin2);

        // Any text in either field counts as non-empty. For example, typing "1" into the second
        // field alone sets ok and makes isEmpty false.
        if(pin1.length() == 0
                && pin2.length() == 0) {
            if(update) {
                button.setText(getString(R.string.cancel));
            } else {
                button.setText(getString(R.string.skip));
            }
            isEmpty = true;
        } else {
            button.setText(getString(R.string.ok));
            isEmpty = false;
        }
    }
}
