/*
 * A screen for choosing a new password during account recovery, with a password field and a
 * confirmation field. verify rejects mismatched entries first and then entries that
 * Tools.isValidPassword refuses, showing one alert for each failure. getPassword returns the first
 * field's text, so the caller is expected to use it only after verify has returned true. Both
 * methods use the view saved in onCreateView.
 */
package pl.talrirel.mkm.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.Tools;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecoverNewPasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecoverNewPasswordFragment extends Fragment {

    protected static final String FRAGMENT_TAG = "RecoverNewPassword";

    /**
     * This stays null until onCreateView runs, so calling verify or getPassword earlier fails.
     */
    private View view = null;

    public static RecoverNewPasswordFragment newInstance() {
        return new RecoverNewPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_recover_new_password, container, false);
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
     * Match is checked before strength, so "abc" against "abd" shows password_dont_match and never
     * reaches isValidPassword.
     */
    public boolean verify() {
        EditText password1 = view.findViewById(R.id.recover_new_password);
        EditText password2 = view.findViewById(R.id.recover_new_password2);
        if(!(password1.getText().toString().equals(password2.getText().toString()))) {
            Tools.showAlertDialog(R.string.password_dont_match);
            return false;
        }
        if(!Tools.isValidPassword(password1.getText()) || !Tools.isValidPassword(password2.getText())) {
            Tools.showAlertDialog(R.string.unsecure_password);
            return false;

        }
        return true;
    }

    /**
     * Only the first field is read; once verify has passed, both fields hold the same text.
     */
    public String getPassword() {
        return ((EditText)view.findViewById(R.id.recover_new_password)).getText().toString();
    }
}
