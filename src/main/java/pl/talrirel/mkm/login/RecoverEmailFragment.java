package pl.talrirel.mkm.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.Tools;

/**
 * First step of the password recovery: the e-mail address the one-time password is sent to.
 * Stays in the back stack, so the address can still be read in the next steps.
 */
public class RecoverEmailFragment extends Fragment {

    protected static final String FRAGMENT_TAG = "RecoverEmail";

    /**
     * This stays null until onCreateView, so verify and getEmail must not be called before the
     * view exists.
     */
    private View view = null;

    public static RecoverEmailFragment newInstance() {
        return new RecoverEmailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recover_email, container, false);
        return view;
    }

    public boolean verify() {
        // An invalid address shows an alert and returns false, and the caller should not go on to
        // the next step.
        if(!Tools.isValidEmail(((EditText)view.findViewById(R.id.recover_email)).getText())) {
            Tools.showAlertDialog(R.string.invalid_email);
            return false;
        }
        return true;
    }

    /**
     * The text is returned exactly as typed, with no trimming.
     */
    public String getEmail() {
        return ((EditText)view.findViewById(R.id.recover_email)).getText().toString();
    }
}
