/*
 * Collects the data for a new user account, checks it locally and sends it with SoapRegisterTask.
 * Pressing the next menu item calls startRegister, which reads every field and stops at the first
 * failed check with a toast. When all checks pass, it calls startRegisterTask. The task reports
 * back through mRegisterListener: the start and end callbacks toggle the busy flag and the
 * progress indicator, a success finishes the hosting activity with RESULT_OK, and each server
 * status shows its own message. The phone field is filled from PrefsUser and cannot be focused or
 * edited.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.prefs.type.PrefsUser;
import pl.tallatia.api.soap.data.SoapRegisterData;
import pl.tallatia.api.soap.listener.SoapRegisterListener;
import pl.tallatia.api.soap.task.SoapRegisterTask;
import pl.tallatia.api.util.Log;

/**
 * Fragment tworzacy konto uzytkownika ( double step )
 * 
 */
public class TallatiaApiCreateAccountFragment extends TallatiaApiBaseFragment {

    public static final String TAG = TallatiaApiCreateAccountFragment.class.getSimpleName();

    // wzorzec hasla - min 1 cyfra, min 1 mala litera, min 1 duza litera, min 7
    // znaki.
    // musi byc co najmniej jedna z kazdej grupy
    private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{7,})";

    /**
     * These hold the form values as read in startRegister, and startRegisterTask reads them again.
     * They change only when the next item is pressed, not while the user types.
     */
    private String mName;
    private String mSurname;
    private String mPhone;
    private String mEmail;
    private String mPass;
    private String mPassAgain;
    private boolean mAcceptMailing;

    private String mEmailLastChecked = "";
    /**
     * Set only by the register listener's onTaskStart and onTaskEnd. While it is true,
     * onOptionsItemSelected returns false, so neither next nor home acts during a request.
     */
    private boolean mAsyncTaskWorking = false;

    private EditText mEditTextName;
    private EditText mEditTextSurname;
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private EditText mEditTextPasswordAgain;
    private CheckBox mCheckboxMailing;
    private CheckBox mCheckBoxPersonalData;
    private TextView mTextViewRegulations;

    /**
     * Metoda tworzy fragment ( z layoutu R.layout.upaidapi_fragment_create_account )
     * 
     * @return nowo utworzony fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call the framework would not call onCreateOptionsMenu, and the next item
        // would never appear.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.upaidapi_fragment_create_account, container, false);

        mEditTextName = (EditText) v.findViewById(R.id.upaidapi_fragment_register_edittext_name);
        mEditTextSurname = (EditText) v.findViewById(R.id.upaidapi_fragment_register_edittext_surname);
        mEditTextPhone = (EditText) v.findViewById(R.id.upaidapi_fragment_register_edittext_phone);
        mEditTextEmail = (EditText) v.findViewById(R.id.upaidapi_fragment_register_edittext_emial);
        mEditTextPassword = (EditText) v.findViewById(R.id.upaidapi_fragment_register_edittext_pass);
        mEditTextPasswordAgain = (EditText) v.findViewById(R.id.upaidapi_fragment_register_edittext_pass_again);
        mCheckBoxPersonalData = (CheckBox) v.findViewById(R.id.upaidapi_fragment_register_checkbox_personaldata);
        mCheckboxMailing = (CheckBox) v.findViewById(R.id.upaidapi_fragment_register_checkbox_mailing);

        PrefsUser prefsUser = PrefsUser.get(getAppContext());

        mEditTextPhone.setText(prefsUser.getPhone()); // uzupelnij auto telefon z
        // preferencji
        mEditTextPhone.setClickable(false); // nie mozna go zmieniac tyle co
        // wchodzic
        mEditTextPhone.setFocusable(false);

        mTextViewRegulations = (TextView) v.findViewById(R.id.upaidapi_fragment_register_textview_checkbox_personal_data);
        // LinkMovementMethod makes the links in the consent text respond to taps, once
        // Html.fromHtml below has turned the resource markup into link spans.
        mTextViewRegulations.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewRegulations.setClickable(true);
        mTextViewRegulations.setText(Html.fromHtml(getString(R.string.upaidapi_createacc_accept_processing_personal_info)));

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result for the register request code finishes with RESULT_OK, whatever resultCode
        // is.
        switch (requestCode) {
        case TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_REGISTER:
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Metoda rozpoczynajaca rejestracje - podstawowa walidacja pol, sprawdza czy wypelnione, identyczne
     * hasla, sprawdzenie czy akceptowal zgody itp. Nastepnie przekazuje je do obslugi i wysylki
     */
    private void startRegister() {
        Log.d(TAG, "start registering, checking all fields");
        FragmentActivity activity = getActivity();

        mName = mEditTextName.getText().toString();
        mSurname = mEditTextSurname.getText().toString();
        // The phone is read from the locked field, which holds the PrefsUser value. It only feeds
        // the empty check below, because startRegisterTask sends prefsUser.getPhone() again.
        mPhone = mEditTextPhone.getText().toString();
        mEmail = mEditTextEmail.getText().toString();
        mPass = mEditTextPassword.getText().toString();
        mPassAgain = mEditTextPasswordAgain.getText().toString();
        mAcceptMailing = mCheckboxMailing.isChecked();

        // TextUtils.isEmpty is true only for null or zero length, so a field holding only spaces
        // passes this check.
        if (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mSurname) || TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPass)
            || TextUtils.isEmpty(mPassAgain) || TextUtils.isEmpty(mEmail)) {
            // wyswietlamy blad o mozliwosci wypelnienia wszystkich pol
            Toast.makeText(activity, R.string.upaidapi_fill_all_fields, Toast.LENGTH_LONG).show();
            return; // exit
        }

        // The three lookaheads each require at least one ASCII digit, lowercase letter and
        // uppercase letter anywhere in the text, and .{7,} requires at least 7 characters. Because
        // matches() covers the whole string, "Abcdef1" passes, "abcdef12" fails for lack of an
        // uppercase letter, and "Ab1" fails on length.
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(mPass);

        if (!matcher.matches()) {
            Toast.makeText(activity, R.string.upaidapi_createacc_wrong_pass, Toast.LENGTH_LONG).show();
            return; // exit
        }

        // This runs after the pattern check, so a weak password with a mismatched confirmation
        // gets the weak-password message, not this one.
        if (!mPass.equals(mPassAgain)) {
            // wyswietlamy blad o roznych hasłach
            Toast.makeText(activity, R.string.upaidapi_createacc_pass_not_matches, Toast.LENGTH_LONG).show();
            return;
        }

        // Consent to processing personal data is required; the mailing checkbox is optional and is
        // only passed on as mAcceptMailing.
        if (!mCheckBoxPersonalData.isChecked()) {
            Toast.makeText(activity, R.string.upaidapi_createacc_processing_personal_info_not_accepted, Toast.LENGTH_LONG).show();
            return; // exit
        }

        Log.d(TAG, "start registering, all fields ok, starting AJAX CheckEmailTask");

        startRegisterTask();
    }

    /**
     * Startuje AsyncTask ktory wysle rejestracje asynchronicznie na serwer
     */
    private void startRegisterTask() {
        PrefsUser prefsUser = PrefsUser.get(getAppContext());
        // Built from the prefs phone and the stored form fields, with null and GENDER.EMPTY in the
        // remaining positions.
        SoapRegisterData registerData =
            new SoapRegisterData(prefsUser.getPhone(), mName, mSurname, mEmail, mAcceptMailing, null, SoapRegisterData.GENDER.EMPTY, mPass);
        // The task is not kept; all outcomes arrive through mRegisterListener.
        new SoapRegisterTask(mRegisterListener, registerData).execute();
    }

    private SoapRegisterListener mRegisterListener = new SoapRegisterListener() {

        @Override
        public void onUnexpectedError() {
            Toast.makeText(getActivity(), R.string.resp_auth_unexpected_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTaskStart() {
            mAsyncTaskWorking = true;
            showProgress();
        }

        @Override
        public void onTaskEnd() {
            mAsyncTaskWorking = false;
            hideProgress();
        }

        @Override
        public void onStatusRequiredFieldMissing() {
            Toast.makeText(getActivity(), R.string.resp_register_required_field_missing, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusOk() {
            Log.d(TAG, "RegisterTask status ok");
            Toast.makeText(getActivity(), R.string.resp_register_success, Toast.LENGTH_LONG).show();
            // Finishes the hosting activity with RESULT_OK and no data Intent, after the success
            // toast. Every other status only shows a toast and leaves the form open for
            // correction.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onStatusInvalidEmailFormat() {
            Toast.makeText(getActivity(), R.string.resp_register_invalid_email_format, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusEmailAlreadyInDb() {
            Toast.makeText(getActivity(), R.string.resp_register_email_already_in_db, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusPlatformDenied() {
            Toast.makeText(getActivity(), R.string.resp_register_platform_denied, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusPasswordToEasy() {
            Toast.makeText(getActivity(), R.string.resp_register_password_to_easy, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusInvalidPartnerId() {
            Toast.makeText(getActivity(), R.string.resp_register_invalid_partner_id, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusInvalidCardNumber() {
            Toast.makeText(getActivity(), R.string.resp_register_invalid_card_number, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusCardAlreadyInDb() {
            Toast.makeText(getActivity(), R.string.resp_register_card_already_in_db, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies the next item that onOptionsItemSelected turns into startRegister.
        inflater.inflate(R.menu.upaidapi_menu_register_data, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mAsyncTaskWorking) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.upaidapi_menu_next) {
            // Validation and sending start only from this menu item; the layout's views trigger
            // nothing themselves.
            startRegister();
        } else if (itemId == android.R.id.home) {
            super.getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
