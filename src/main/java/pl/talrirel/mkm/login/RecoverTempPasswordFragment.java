/*
 * Holds the field for the one-time password step of password recovery and hands its text to the
 * caller on request.
 */
package pl.talrirel.mkm.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.talrirel.mkm.R;

/**
 * Second step of the password recovery: the one-time password sent by e-mail.
 */
public class RecoverTempPasswordFragment extends Fragment {

    /**
     * The tag under which this step is added to and found in the fragment manager.
     */
    protected static final String FRAGMENT_TAG = "RecoverTempPassword";

    /**
     * Set in onCreateView; getTempPassword needs the view to exist first.
     */
    private View view = null;

    public static RecoverTempPasswordFragment newInstance() {
        return new RecoverTempPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recover_temp_password, container, false);
        return view;
    }

    /**
     * Returns the text exactly as typed, with no trimming or checks.
     */
    public String getTempPassword() {
        return ((EditText)view.findViewById(R.id.recover_temp_password)).getText().toString();
    }
}
