/*
 * Collects a four-digit mPIN twice and sends it, with the stored 3DS transaction data, to verify a
 * card. The save menu item runs verifyCard, which validates the input and starts
 * SoapCardsVerify3DSTask using the card id, payment id, CVC and pares from PrefsTransaction. On
 * success a card list request follows; its result is saved and the host finishes with RESULT_OK. A
 * wrong CVC or a failed verification finishes the host with its own result code. Other errors only
 * show a toast so the user can retry. Both tasks' start and end callbacks set mAsyncTaskWorking,
 * which blocks the menu while a request runs.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.listener.SoapCardsListListener;
import pl.tallatia.api.soap.listener.SoapCardsVerify3DSListener;
import pl.tallatia.api.soap.task.SoapCardsListTask;
import pl.tallatia.api.soap.task.SoapCardsVerify3DSTask;
import pl.tallatia.api.util.Log;

public class TallatiaApiCardVerifyFragment extends TallatiaApiBaseFragment {

    private static final String TAG = TallatiaApiCardVerifyFragment.class.getSimpleName();

    // local
    private boolean mAsyncTaskWorking;
    /**
     * Set by validateMpin from the two fields; only mPin is sent by verifyCard.
     */
    private String mPin;
    private String mPinAgain;

    // views
    private EditText mEditTextMpin;
    private EditText mEditTextMpinAgain;

    // listeners and tasks
    private SoapCardsVerify3DSListener mCardsVerify3DSListener = new SoapCardsVerify3DSListener() {

        @Override
        public void onUnexpectedError() {
            Toast.makeText(getAppContext(), R.string.resp_cardverify_unexcepted_error,
                    Toast.LENGTH_LONG).show();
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
        public void onStatusWrongMpin() {
            // A wrong mPIN only shows a toast and keeps the screen open, so the user can enter it
            // again.
            Toast.makeText(getAppContext(), R.string.resp_cardverify_wrong_mpin,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusWrongCvc() {
            Toast.makeText(getAppContext(), R.string.resp_cardverify_wrong_cvc,
                    Toast.LENGTH_LONG).show();

            // These two outcomes end the screen with distinct result codes, so the caller can tell
            // them apart from RESULT_OK or a cancel.
            getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_VERIFY_INCORRECT_CVC);
            getActivity().finish();
        }

        @Override
        public void onStatusVerifyFail() {
            getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_VERIFY_FAIL);
            getActivity().finish();
        }

        @Override
        public void onStatusSessionExpired() {

        }

        @Override
        public void onStatusPermissionDanied() {
            Toast.makeText(getAppContext(), R.string.resp_cardverify_unexcepted_error,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusPaymentNotFound() {
            Toast.makeText(getAppContext(), R.string.resp_cardverify_unexcepted_error,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusOk() {
            // Success does not finish the screen yet. The card list is fetched first, so the
            // stored cards are refreshed before the screen returns RESULT_OK.
            SoapCardsListTask soapCardsListTask = new SoapCardsListTask(mCardsListListener);
            soapCardsListTask.execute();
        }

        @Override
        public void onStatusCardNotFound() {
            Toast.makeText(getAppContext(), R.string.resp_cardverify_unexcepted_error,
                    Toast.LENGTH_LONG).show();
        }
    };

    private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {

        @Override
        public void onTaskStart() {
            // The busy flag is set again for the refresh, so the menu stays blocked while it runs.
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
        public void onStatusOk(ArrayList<Card> cardArrayList) {
            PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
            prefsTransaction.setCards(cardArrayList);
            prefsTransaction.commit(getAppContext());

            Toast.makeText(getAppContext(), R.string.resp_cardverify_success, Toast.LENGTH_LONG)
                    .show();
            // Reached only after both the verify request and the list request succeed. Other list
            // outcomes leave the screen open.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onStatusSessionExpired() {

        }

        @Override
        public void onStatusListEmpty() {

        }
    };

    // methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.upaidapi_fragment_card_verify, container, false);
        setHasOptionsMenu(true);

        setTextViewPhone((TextView) view.findViewById(R.id.upaidapi_fragment_textview_phone));

        TextView textViewCardname =
                (TextView) view.findViewById(R.id.upaidapi_fragment_cardverify_textview_cardname);
        mEditTextMpin =
                (EditText) view.findViewById(R.id.upaidapi_fragment_cardverify_edittext_mpin);
        mEditTextMpinAgain =
                (EditText) view
                        .findViewById(R.id.upaidapi_fragment_cardverify_edittext_mpin_again);

        // Requires getCardToVerify to return a card; only its name is shown.
        textViewCardname.setText(PrefsTransaction.get(getAppContext()).getCardToVerify().
                getCardName());

        return view;
    }

    /**
     * Both fields must be exactly four digits and equal. "12a4" or "123" fail the first check and
     * show the wrong-mPIN toast. "1234" and "1235" pass it but fail equality and show the
     * different-mPIN toast. "1234" twice returns true. An empty field passes isDigitsOnly but
     * fails the length check.
     */
    private boolean validateMpin() {
        Log.d(TAG, "validating mPIN");
        mPin = mEditTextMpin.getText().toString();
        mPinAgain = mEditTextMpinAgain.getText().toString();

        if (!TextUtils.isDigitsOnly(mPin) || !TextUtils.isDigitsOnly(mPinAgain)
                || mPin.length() != 4 || mPinAgain.length() != 4) {
            Toast.makeText(getAppContext(), R.string.upaidapi_validate_mpin_wrong_mpin,
                    Toast.LENGTH_LONG)
                    .show();
            Log.d(TAG, "mPIN wrong length or no digits");
            return false;
        } else if (!mPin.equals(mPinAgain)) {
            Toast.makeText(getAppContext(), R.string.upaidapi_validate_mpin_different_mpin,
                    Toast.LENGTH_LONG)
                    .show();
            Log.d(TAG, "mPINs are different");
            return false;
        }

        Log.d(TAG, "mPIN ok");
        return true;
    }

    private void verifyCard() {
        // Returns before any request if validation fails.
        if (!validateMpin()) {
            return;
        }

        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());

        // The stored transaction must already hold the card id, payment id, CVC and pares passed
        // below.
        PrefsTransaction.Transaction3DS transaction3DS = prefsTransaction.getTransaction3ds();

        Log.d(TAG, "Startyin SoapCardsVerify3DSTask, setting mPIN");
        SoapCardsVerify3DSTask task =
                new SoapCardsVerify3DSTask(mCardsVerify3DSListener, transaction3DS.getCardId(),
                        transaction3DS.getPaymentId(), transaction3DS.getCvc(),
                        mPin, transaction3DS.getPares());
        task.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.upaidapi_menu_cardadd, menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignores save and home taps while a request runs, so a second verify cannot start.
        if (mAsyncTaskWorking) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.upaidapi_menu_save) {
            verifyCard();
        } else if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
