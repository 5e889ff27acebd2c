/*
 * Collects the SMS code for the stored phone number, logs in with it through a SOAP task, then
 * loads the user's cards and opens the payment screen. Three listener fields receive the task
 * callbacks, and each one sets mAsyncTaskWorking on start and clears it on end, so the menu and
 * button handlers ignore input while a task runs. On login success the phone, code and login state
 * are committed, and then the card-list task runs. Its OK and empty results store the cards and
 * start payment, whose result is relayed in onActivityResult. On the test environment the code is
 * downloaded over HTTP and filled in.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.prefs.type.PrefsUser;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiPaymentActivity;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.data.SoapLoginData;
import pl.tallatia.api.soap.listener.SoapCardsListListener;
import pl.tallatia.api.soap.listener.SoapCheckListener;
import pl.tallatia.api.soap.listener.SoapLoginListener;
import pl.tallatia.api.soap.task.SoapCardsListTask;
import pl.tallatia.api.soap.task.SoapCheckTask;
import pl.tallatia.api.soap.task.SoapLoginTask;
import pl.tallatia.api.util.Log;
import pl.tallatia.api.util.TallaTiaPhoneNumberUtils;

public class TallatiaApiLoginCodeFragment extends TallatiaApiBaseFragment {

    public static final String TAG = TallatiaApiLoginCodeFragment.class.getSimpleName();

    private EditText mEditTextCode;
    private Button mButtonSendAgain;

    /**
     * Busy flag shared by all three listeners. While it is true, menu selection returns false and
     * the send-again click returns early, so a second task cannot start on top of a running one.
     */
    private boolean mAsyncTaskWorking;
    /**
     * Normalized phone number, set again by startLogin and startSendCodeAgain from PrefsUser, and
     * saved back to PrefsUser when login succeeds.
     */
    private String mPhone;
    private String mSmsToken;

    /**
     * Counts invalid-code responses. It is reset to zero on login success, when it reaches 5, and
     * after a successful resend check.
     */
    private int mWrongCodeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upaidapi_fragment_logincode, null);
        // Needed so onCreateOptionsMenu runs; the menu's next item is the only path into
        // startLogin.
        setHasOptionsMenu(true);

        mEditTextCode = (EditText) v.findViewById(R.id.upaidapi_fragment_logincode_edittext_phone);
        mButtonSendAgain = (Button) v.findViewById(R.id.upaidapi_fragment_logincode_button_send_again);
        mButtonSendAgain.setOnClickListener(mClickListener);

        // Must come after mEditTextCode is assigned, because on the test environment the
        // background download writes into that field.
        initSMSCode();
        return v;
    }


    /**
     * Started from the fragment with the PAY request code, so the payment result comes back to
     * onActivityResult below.
     */
    private void startPaymentActivity() {
        Intent payment = new Intent(getActivity(), TallatiaApiPaymentActivity.class);
        startActivityForResult(payment, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: request " + requestCode + " result: " + resultCode);

        /**
         * Close result: pass it on and close this activity as well.
         */
        if(resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT) {
            getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
            getActivity().finish();
            return;
        }

        // A successful card add leads straight into the payment screen; the result of that screen
        // arrives in the next branch.
        if(requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD && resultCode == TallatiaApiPaymentActivity.RESULT_OK) {
            startPaymentActivity();
        }

        if(requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_PAY) {
            Log.d(TAG, "login code request pay " + resultCode);
            if(resultCode == TallatiaApiPaymentActivity.RESULT_OK) {
                /**
                 * Payment succeeded: pass the result back to the caller.
                 */
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }  else {
                getActivity().finish();
            }
        }
    }

    private void startSendCodeAgain() {
        String phone = PrefsUser.get(getAppContext()).getPhone();
        // The phone is re-read and normalized on every resend rather than reusing mPhone, so it
        // reflects what PrefsUser currently holds.
        mPhone = TallaTiaPhoneNumberUtils.getValidPhoneNumber(phone);
        // The check task's answer goes to mSoapCheckListener, where only the user-exists status
        // resets the form.
        SoapCheckTask check = new SoapCheckTask(mSoapCheckListener, mPhone);
        check.execute();
    }

    private void startLogin() {
        PrefsUser user = PrefsUser.get(getAppContext());
        String phone = user.getPhone();
        mPhone = TallaTiaPhoneNumberUtils.getValidPhoneNumber(phone);

        mSmsToken = mEditTextCode.getText().toString();

        // Only the length is checked, not the characters. For example, "123" or "12345" shows the
        // wrong-code toast and no login task starts, while "12a4" passes.
        if(TextUtils.isEmpty(mSmsToken) ||
                mSmsToken.length() != 4) {
            Toast.makeText(getActivity(), R.string.resp_login_wrong_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // Sets the code on PrefsUser without committing it; the commit happens only in onStatusOk
        // after the server accepts the code.
        user.setSms(mSmsToken);

        SoapLoginData data = new SoapLoginData(mPhone, mSmsToken);
        SoapLoginTask login = new SoapLoginTask(mSoapLoginListener, data);
        login.execute();
    }


    /**
     * Blocking network call, so it must run off the UI thread; initSMSCode calls it from its own
     * thread. The URL uses the raw, unnormalized phone: partner 7 and phone 500100200 give
     * ".../users/user_mobile_pass/7/500100200". The body is returned whatever the HTTP status, and
     * null on any exception.
     */
    private String downloadTokenForTestEnv(String phone, int partnerId) {
        String url = "http://" + getAppContext().getString(R.string.upaidapi_test_sms_host) + "/users/user_mobile_pass/" + partnerId + "/" + phone;
        Log.d(TAG, "download token url " + url);
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();

            return response.body().string();
        } catch (Exception e) {
            if(Log.ON) {
                Log.d(TAG, Log.getCurrentMethodName(), e);
            }
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.upaidapi_menu_login, menu);
        // The shared login menu includes a logout entry, which is hidden on this screen.
        menu.findItem(R.id.upaidapi_menu_logout).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a task is running, returning false leaves the tap unhandled, so repeated taps on
        // next do not queue extra logins.
        if(mAsyncTaskWorking) {
            return false;
        }
        int itemId = item.getItemId();
        if(itemId == R.id.upaidapi_menu_next) {
            startLogin();
        } else if(itemId == android.R.id.home) {
            super.getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the test environment the SMS code is fetched and filled in automatically.
     */
    private void initSMSCode() {
        // Runs only when the TEST_ENV flag is set; otherwise the user types the code by hand.
        if(TallatiaApiPayment.TEST_ENV) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The partner id and phone are read inside the worker thread because the
                    // download that uses them blocks.
                    final int partnerId = PrefsTransaction.get(getAppContext()).getPartnerId();
                    Log.d(TAG, "getting SMS code on TEST Environment for partner id " + partnerId);
                    final String token = downloadTokenForTestEnv(PrefsUser.get(getAppContext()).getPhone(), partnerId);
                    // Views may only be changed on the UI thread, so the result is posted back.
                    // The toast is shown even when the download returned null.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEditTextCode.setText(token);
                            Toast.makeText(getAppContext(), "Kod dodany automatycznie na środowsku testowym", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Reacts only to the send-again button, and does nothing while a task is busy.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mAsyncTaskWorking) {
                return;
            }
            if (v == mButtonSendAgain) {
                startSendCodeAgain();
            }
        }
    };

    private SoapLoginListener mSoapLoginListener = new SoapLoginListener() {
        @Override
        public void onTaskStart() {
            Log.d(TAG, "login start");
            mAsyncTaskWorking = true;
            showProgress();
        }

        @Override
        public void onStatusOk() {
            // Phone, code and LOGIN state are committed together before the card-list task starts,
            // so the screens opened afterwards read a logged-in user.
            mWrongCodeCount = 0;
            PrefsUser user = PrefsUser.get(TallatiaApiLoginCodeFragment.this.getAppContext());
            user.setPhone(mPhone);
            user.setSms(mSmsToken);
            user.setLoginState(PrefsUser.LOGIN_STATE.LOGIN);
            user.commit(getAppContext());

            SoapCardsListTask task = new SoapCardsListTask(mCardsListListener);
            task.execute();
        }

        @Override
        public void onStatusInvalidCode() {
            // For example, the fifth invalid response shows the new-SMS message and resets the
            // count to 0, so the sixth counts as the first again.
            mWrongCodeCount++;
            if(mWrongCodeCount >= 5) {
                mWrongCodeCount = 0;
                Toast.makeText(getActivity(), R.string.resp_login_wrong_code_new_sms_because_of_5, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.resp_login_wrong_code, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStatusAccountSuspended() {
            // This and the following status handlers only show a toast; the user stays on this
            // screen.
            Toast.makeText(getActivity(), R.string.resp_login_account_suspended, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusNoUserWithSuchPhone() {
            Toast.makeText(getActivity(), R.string.resp_login_no_user_with_such_phone, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusMobileAccesDisabled() {
            Toast.makeText(getActivity(), R.string.resp_login_mobile_acces_disabled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusInvalidPartnerId() {
            Toast.makeText(getActivity(), R.string.resp_login_invalid_partner_id, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusPlatformDenied() {
            Toast.makeText(getActivity(), R.string.resp_login_platform_denied, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusAppDeprecated() {
            Toast.makeText(getActivity(), R.string.resp_login_app_deprecated, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUnexpectedError() {
            Toast.makeText(getActivity(), R.string.resp_login_unexpected_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTaskEnd() {
            // Clears the busy flag so the menu and button respond again.
            mAsyncTaskWorking = false;
            hideProgress();
        }
    };


    /**
     * Only onStatusUserExists acts on the result; the other statuses leave the screen unchanged
     * apart from the progress handling in start and end.
     */
    private SoapCheckListener mSoapCheckListener = new SoapCheckListener() {
        @Override
        public void onTaskStart() {
            Log.d(TAG, "check start - send code again");
            mAsyncTaskWorking = true;
            showProgress();
        }

        @Override
        public void onTaskEnd() {
            Log.d(TAG, "check end - send code again");
            mAsyncTaskWorking = false;
            hideProgress();
        }

        @Override
        public void onStatusUserExists() {
            Toast.makeText(getActivity(), R.string.resp_check_user_exists, Toast.LENGTH_LONG).show();
            // Clears the old code and counter for the new SMS, and on the test environment fetches
            // the new code again.
            mEditTextCode.setText("");
            mWrongCodeCount = 0;
            initSMSCode();
        }

        @Override
        public void onStatusUserNotExists() {
        }

        @Override
        public void onStatusInvalidPartnerId() {
        }

        @Override
        public void onStatusAppDeprecated() {
        }

        @Override
        public void onStatusPlatformDenied() {

        }

        @Override
        public void onUnexpectedError() {
        }
    };

    /**
     * Receives the card list requested after a successful login and decides whether the payment
     * screen opens.
     */
    private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {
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
        public void onUnexpectedError() {
        }

        @Override
        public void onStatusSessionExpired() {
            // A session-expired result only shows a toast; no cards are stored and payment is not
            // started.
            Toast.makeText(getActivity(), R.string.resp_card_list_session_expired, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusOk(ArrayList<Card> cards) {
            PrefsTransaction transaction = PrefsTransaction.get(getAppContext());
            // resetCards comes before setCards so the new list replaces any stored one rather than
            // adding to it. The commit precedes startPaymentActivity so the payment screen finds
            // the cards.
            transaction.resetCards();
            transaction.setCards(cards);
            transaction.commit(getAppContext());
            startPaymentActivity();
        }

        @Override
        public void onStatusListEmpty() {
            PrefsTransaction transaction = PrefsTransaction.get(getAppContext());
            // An empty list still clears old cards and opens payment, so the payment screen sees
            // no stored cards.
            transaction.resetCards();
            transaction.commit(getAppContext());
            startPaymentActivity();
        }
    };
}
