/*
 * A PIN sign-in screen. verify hashes the entered PIN with SHA-1 and asks UserPreferences.checkPin
 * to compare it with the stored hash. That stored hash is the one CreatePinFragment.savePin
 * writes, so the raw PIN is never stored or compared.
 */
package pl.talrirel.mkm.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.Tools;
import pl.talrirel.mkm.utils.UserPreferences;

public class PinLoginFragment extends Fragment {
    protected static final String FRAGMENT_TAG = "PinLogin";

    public static PinLoginFragment newInstance() {
        return new PinLoginFragment();
    }

    public PinLoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_login, container, false);
    }

    public boolean verify() {
        // requireActivity throws IllegalStateException when the fragment is not attached, rather
        // than returning null.
        Activity activity = requireActivity();

        // The field is found through the activity because this fragment does not keep a reference
        // to its own view.
        EditText pin = activity.findViewById(R.id.login_pin);

        // The PIN is hashed the same way savePin hashes it, so a PIN saved there matches here. On
        // a mismatch the method shows an alert and returns false.
        if(!UserPreferences.checkPin(activity, Tools.sha1(pin.getText().toString()))) {
            Tools.showAlertDialog(R.string.invalid_pin_try_again);
            return false;
        }

        return true;
    }
}
