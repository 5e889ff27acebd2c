/*
 * Collects the phone number, checks its form, stores it and asks the server through SoapCheckTask
 * whether that user exists. The listener then replaces the phone form with the SMS code fragment
 * or the wallet choice fragment, or toasts the reason for a refusal and leaves the form for
 * another try. mAsyncTaskWorking, set by the listener's start and end callbacks, stops a second
 * check from starting while one runs. A saved phone prefills the field, and when a fragment
 * already sits in the container after recreation the form stays hidden.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.prefs.type.PrefsUser;
import pl.tallatia.api.mpm.ui.fragment.TallatiaApiChooseWalletFragment;
import pl.tallatia.api.mpm.ui.fragment.TallatiaApiLoginCodeFragment;
import pl.tallatia.api.soap.listener.SoapCheckListener;
import pl.tallatia.api.soap.task.SoapCheckTask;
import pl.tallatia.api.util.TallaTiaPhoneNumberUtils;

/**
 * Entry of the payment: the user gives the phone number, the server checks it and then the
 * user either types the SMS code (a known user) or chooses how to pay without an account. The
 * fragments shown here set this activity's result: RESULT_OK once paid, 2010 on logout.
 */
public class TallatiaApiLoginActivity extends AppCompatActivity {

    private View mPhoneForm;
    private EditText mEditTextPhone;
    /**
     * True from onTaskStart to onTaskEnd; while it is set startCheck returns at once, so repeated
     * taps on next send one check only.
     */
    private boolean mAsyncTaskWorking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.upaidapi_toolbar));

        mPhoneForm = findViewById(R.id.upaidapi_activity_login_form);
        mEditTextPhone = (EditText) findViewById(R.id.upaidapi_activity_login_edittext_phone);
        findViewById(R.id.upaidapi_activity_login_button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });

        // Prefills the last saved phone, so a returning user only has to tap next.
        String phone = PrefsUser.get(getApplicationContext()).getPhone();
        if (phone != null) {
            mEditTextPhone.setText(phone);
        }
        // On recreation the fragment manager has restored the fragment shown before; hiding the
        // form here gives the same state showFragment left.
        if (getSupportFragmentManager().findFragmentById(R.id.upaidapi_container) != null) {
            mPhoneForm.setVisibility(View.GONE);
        }
    }

    private void startCheck() {
        if (mAsyncTaskWorking) {
            return;
        }
        // getValidPhoneNumber gives null for input it rejects; then the toast asks again and
        // nothing is saved or sent.
        String phone = TallaTiaPhoneNumberUtils.getValidPhoneNumber(mEditTextPhone.getText().toString());
        if (phone == null) {
            Toast.makeText(this, R.string.upaidapi_login_wrong_phone, Toast.LENGTH_LONG).show();
            return;
        }
        // The phone is committed with state PHONE_ONLY before the request, so the fragments shown
        // next can read it from PrefsUser, as setTextViewPhone of the base fragment does.
        PrefsUser user = PrefsUser.get(getApplicationContext());
        user.setPhone(phone);
        user.setLoginState(PrefsUser.LOGIN_STATE.PHONE_ONLY);
        user.commit(getApplicationContext());

        new SoapCheckTask(mSoapCheckListener, phone).execute();
    }

    private void showFragment(Fragment fragment) {
        mPhoneForm.setVisibility(View.GONE);
        // commitAllowingStateLoss because the listener may answer after the activity has saved its
        // state, when a plain commit throws.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.upaidapi_container, fragment).commitAllowingStateLoss();
    }

    private void toast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the two user statuses move on to a fragment; every other outcome toasts and keeps the
     * phone form.
     */
    private SoapCheckListener mSoapCheckListener = new SoapCheckListener() {
        @Override
        public void onTaskStart() {
            mAsyncTaskWorking = true;
        }

        @Override
        public void onTaskEnd() {
            mAsyncTaskWorking = false;
        }

        @Override
        public void onStatusUserExists() {
            // the server has sent the SMS code
            showFragment(new TallatiaApiLoginCodeFragment());
        }

        @Override
        public void onStatusUserNotExists() {
            showFragment(new TallatiaApiChooseWalletFragment());
        }

        @Override
        public void onStatusInvalidPartnerId() {
            toast(R.string.resp_login_invalid_partner_id);
        }

        @Override
        public void onStatusAppDeprecated() {
            toast(R.string.resp_login_app_deprecated);
        }

        @Override
        public void onStatusPlatformDenied() {
            toast(R.string.resp_login_platform_denied);
        }

        @Override
        public void onUnexpectedError() {
            toast(R.string.upaidapi_connection_server_error);
        }
    };
}
