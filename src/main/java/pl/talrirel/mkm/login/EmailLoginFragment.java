/*
 * A sign-in screen that takes an email and a password. Creating its view removes the stored user
 * account through MKMAccountManager, so opening this screen signs out any earlier user. verify
 * checks only that the email is well formed, and the getters return the raw field text for the
 * caller to use.
 */
package pl.talrirel.mkm.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.utils.Tools;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EmailLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmailLoginFragment extends Fragment {

    protected static final String FRAGMENT_TAG = "EmailLogin";

    /**
     * This is null until onCreateView runs, and verify and both getters dereference it.
     */
    private View view;

    public static EmailLoginFragment newInstance() {
        return new EmailLoginFragment();
    }

    public EmailLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_email_login, container, false);

        // This runs each time the view is created, not just the first time the fragment is shown.
        MKMAccountManager.removeUserAccount(getContext());

        return view;
    }

    /**
     * Only the email is checked here, so an empty password still passes.
     */
    public boolean verify() {
        if(!Tools.isValidEmail(((EditText)view.findViewById(R.id.login_email)).getText())) {
            Tools.showAlertDialog(R.string.invalid_email);
            return false;
        }
        return true;
    }

    /**
     * The text is returned as typed, with no trimming.
     */
    public String getLogin() {
        return ((EditText)view.findViewById(R.id.login_email)).getText().toString();
    }
    public String getPassword() {
        return ((EditText)view.findViewById(R.id.login_password)).getText().toString();
    }
}
