/*
 * Adds a payment card or re-verifies a stored one, then runs 3-D Secure initialization for it. In
 * add mode the entered number, name and expiry go to SoapCardsAddTask; its card id drives a
 * card-list refresh, and the matching card is stored in PrefsTransaction as the card to verify
 * before the 3DS task starts. In verify mode, set by an intent extra, the stored card fills locked
 * fields and only the CVC is asked for. A successful 3DS start saves a Transaction3DS and opens a
 * verify activity, whose result either finishes the host activity or switches this screen into
 * verify mode. Every listener sets and clears one shared busy flag that blocks menu actions and
 * hint taps.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardVerifyActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardVerifyWebviewActivity;
import pl.tallatia.api.mpm.util.TallatiaApiCardNumberWatcherFixed;
import pl.tallatia.api.mpm.util.TallatiaApiCardUtil;
import pl.tallatia.api.mpm.util.TallatiaApiHintHelper;
import pl.tallatia.api.mpm.util.TallatiaApiHoloDialog;
import pl.tallatia.api.mpm.validate.TallatiaApiValidateCardAdd;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.listener.SoapCardsAddListener;
import pl.tallatia.api.soap.listener.SoapCardsInitialize3DSListener;
import pl.tallatia.api.soap.listener.SoapCardsListListener;
import pl.tallatia.api.soap.task.SoapCardsAddTask;
import pl.tallatia.api.soap.task.SoapCardsInitialize3DSTask;
import pl.tallatia.api.soap.task.SoapCardsListTask;
import pl.tallatia.api.util.Log;

public class TallatiaApiCardAddFragment extends TallatiaApiBaseFragment {

    private static final String TAG = TallatiaApiCardAddFragment.class.getSimpleName();

    private EditText mEditTextNumber;
    private EditText mEditTextExpDate;
    private EditText mEditTextName;
    private EditText mEditTextCvc;

    /**
     * Set in every listener's onTaskStart and cleared in onTaskEnd, so it is true only while some
     * SOAP task runs; onOptionsItemSelected and mOnClickListener return early while it is set.
     */
    private boolean mAsyncTaskWorking;

    private TallatiaApiHintHelper mHintHelper;
    private TallatiaApiCardNumberWatcherFixed mCardNumberWatcher;

    /**
     * Read from the host activity's intent in onCreateView and forced to true in onActivityResult
     * after a failed or cancelled verification; onCreateOptionsMenu uses it to pick which menu to
     * inflate.
     */
    private boolean mIsVerifyCard = false;

    private Card mCard;
    /**
     * Holds either the stored card's id (verify mode) or the id returned by SoapCardsAddTask, and
     * is later used to find the new card in the refreshed list and to build Transaction3DS.
     */
    private String mCardId;
    /**
     * Filled by checkCvc on each submit; it stays in this field instead of going into mCard or
     * SoapCardsAddTask, and reaches storage only inside the Transaction3DS saved after a
     * successful 3DS start.
     */
    private String mCvc = "";

    /**
     * Created once with the fragment, so showDateDialog takes its year and month from the time the
     * fragment was built, not from when the picker opens.
     */
    private GregorianCalendar mGregorianCalendar = new GregorianCalendar();

    /**
     * Shared by both 3DS paths: the one started after a new card is added and the one started from
     * the verify menu item.
     */
    private SoapCardsInitialize3DSListener mCardsInitialize3DSListener = new SoapCardsInitialize3DSListener() {
        @Override
        public void onUnexpectedError() {
            Toast.makeText(getAppContext(), R.string.resp_initialize3ds_unexcepted_error, Toast.LENGTH_LONG).show();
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
        public void onStatusSessionExpired() {

        }
        @Override
        public void onStatusCardNotFromPoland() {
            Toast.makeText(getAppContext(), R.string.resp_initialize3ds_card_not_from_poland, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onStatusPermissionDanied() {
            Toast.makeText(getAppContext(), R.string.resp_initialize3ds_fail, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onStatusOk(int paymentId, String pageContent) {
            Log.d(TAG, "SoapCardsInitialize3DSTask result ok, starting verify card (webview and mpin confirm)");
            // Stores the payment id, card id, CVC and page content so the verify activity can read
            // them from PrefsTransaction; commit must happen before startActivityForResult so the
            // stored transaction is written before the verify activity starts.
            PrefsTransaction.Transaction3DS transaction3DS = new PrefsTransaction.Transaction3DS(paymentId, mCardId, mCvc, pageContent, "");

            PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
            prefsTransaction.setTransaction3ds(transaction3DS);
            prefsTransaction.commit(getAppContext());

            Intent intent;
            // A null page content selects the non-webview verify activity; any non-null content,
            // even empty, goes to the webview activity.
            if (pageContent == null) {
                intent = new Intent(getActivity(), TallatiaApiCardVerifyActivity.class);
            } else {
                intent = new Intent(getActivity(), TallatiaApiCardVerifyWebviewActivity.class);
            }
            // The result comes back to onActivityResult under this request code, which decides
            // whether to finish or fall back to verify mode.
            startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_VERIFY);
        }
        @Override
        public void onStatusFail() {
            Toast.makeText(getAppContext(), R.string.resp_initialize3ds_fail, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onStatusCardNotFound() {
            Toast.makeText(getAppContext(), R.string.resp_initialize3ds_card_not_found, Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // While a task runs, taps on hint buttons are ignored, so no hint toast or date dialog
            // appears over the progress indicator.
            if (mAsyncTaskWorking) {
                return;
            }
            if (v == mEditTextExpDate) {
                showDateDialog();
            } else {
                mHintHelper.showToast(v);
            }
        }
    };


    /**
     * Second step of adding a card: runs only after SoapCardsAddTask reports success and mCardId
     * has been set.
     */
    private SoapCardsListListener mCardsListListener = new SoapCardsListListener(){
        @Override public void onTaskStart() {
            mAsyncTaskWorking = true;
            showProgress();
        }
        @Override public void onTaskEnd() {
            mAsyncTaskWorking = false;
            hideProgress();
        }
        @Override public void onUnexpectedError() { }
        @Override public void onStatusSessionExpired() { }
        @Override public void onStatusListEmpty() { }
        @Override public void onStatusOk(ArrayList<Card> cards) {
            Log.d(TAG, "refresing card list, new card list saved including new cardid: " + mCardId);
            Toast.makeText(getAppContext(),R.string.resp_card_add_success, Toast.LENGTH_LONG).show();

            PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());

            Card cardToVerify = null;
            // Matches by card id with equals and has no break, so if several entries share the id
            // the last one wins; cardToVerify stays null when no id matches.
            for (Card card: cards){
                if (card.getCardId().equals(mCardId)){
                    cardToVerify = card;
                }
            }

            // The found card and the full list are committed together before the 3DS step starts,
            // so the stored list already includes the new card.
            prefsTransaction.setCard(cardToVerify);
            prefsTransaction.setCards(cards);
            prefsTransaction.commit(getAppContext());

            Log.d(TAG, "building dialog for card verify ");

            startCardVerifyAfterCardAdd(cardToVerify);
        }
    };


    /**
     * First step of adding a card; each rejection status shows its own toast and stops the chain,
     * and only onStatusOk continues to the list refresh.
     */
    private SoapCardsAddListener mCardsAddListener = new SoapCardsAddListener() {
        @Override public void onUnexpectedError() {
            Toast.makeText(getActivity(), R.string.upaidapi_connection_server_error, Toast.LENGTH_LONG).show();
        }
        @Override public void onTaskStart() {
            mAsyncTaskWorking = true;
            showProgress();
        }
        @Override public void onTaskEnd() {
            mAsyncTaskWorking = false;
            hideProgress();
        }
        @Override public void onStatusSessionExpired() { }
        @Override public void onStatusOk(String cardId) {
            Log.d(TAG, "card added" + cardId + ", starting refresing card list");
            // mCardId must be set before the list task runs, because mCardsListListener looks the
            // new card up by this id.
            mCardId = cardId;
            new SoapCardsListTask(mCardsListListener).execute();
        }
        @Override public void onStatusInvalidCardNumber() {
            Toast.makeText(getActivity(), R.string.resp_card_add_invalid_card_number, Toast.LENGTH_LONG).show();
        }
        @Override public void onStatusCardAlreadyExistsInDatabase() {
            Toast.makeText(getActivity(), R.string.resp_card_add_already_exists_in_database, Toast.LENGTH_LONG).show();
        }
        @Override public void onStatusCardNotFromPoland() {
            Toast.makeText(getActivity(), R.string.resp_card_add_card_not_from_poland, Toast.LENGTH_LONG).show();
        }
        @Override public void onStatusUserAlreadyHaveTwoCards() {
            Toast.makeText(getActivity(), R.string.resp_card_add_user_already_have_two_cards, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.upaidapi_fragment_card_add, container, false);

        // Needed so onCreateOptionsMenu is called and the save or verify item appears.
        setHasOptionsMenu(true);

        mIsVerifyCard = getActivity().getIntent().getBooleanExtra("intent_extra_card_verify", false);

        mEditTextNumber = (EditText) view.findViewById(R.id.upaidapi_fragment_cardadd_edittext_number);
        mEditTextExpDate = (EditText) view.findViewById(R.id.upaidapi_fragment_cardadd_edittext_expdate);
        mEditTextName = (EditText) view.findViewById(R.id.upaidapi_fragment_cardadd_edittext_name);
        mEditTextCvc = (EditText) view.findViewById(R.id.upaidapi_fragment_cardadd_edittext_cvc);

        // Not focusable means the keyboard never opens for the expiry field; clickable keeps taps
        // working, so in add mode the date picker is the only way to set it.
        mEditTextExpDate.setFocusable(false);
        mEditTextExpDate.setClickable(true);

        setTextViewPhone((TextView) view.findViewById(R.id.upaidapi_fragment_textview_phone));

        mHintHelper = new TallatiaApiHintHelper(getAppContext());
        mHintHelper.addHintItem(new TallatiaApiHintHelper.HintItem(getAppContext(),
                view.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_number),
                mOnClickListener, R.string.upaidapi_cardadd_number_hint));
        mHintHelper.addHintItem(new TallatiaApiHintHelper.HintItem(getAppContext(),
                view.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_expdate),
                mOnClickListener, R.string.upaidapi_cardadd_expdate_hint));

        mHintHelper.addHintItem(new TallatiaApiHintHelper.HintItem(getAppContext(),
                view.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_name),
                mOnClickListener, R.string.upaidapi_cardadd_name_hint));
        mHintHelper.addHintItem(new TallatiaApiHintHelper.HintItem(getAppContext(),
                view.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_cvc),
                mOnClickListener, R.string.upaidapi_cardadd_cvc_hint));

        // Built in both modes so onActivityResult can remove it when switching to verify mode; it
        // is attached only in add mode.
        mCardNumberWatcher = new TallatiaApiCardNumberWatcherFixed(mEditTextNumber);

        if (mIsVerifyCard){
            Log.d(TAG, "card dont verified, prepare view to verify card");

            PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
            // In verify mode the card comes from PrefsTransaction, whichever path stored it there,
            // so the number, name and expiry shown are the stored values and not user input.
            mCard = prefsTransaction.getCardToVerify();
            mCardId = mCard.getCardId();

            initCardToVerify();

            TextView titleView = (TextView) view.findViewById(R.id.upaidapi_fragment_textview_title);
            titleView.setText(R.string.upaidapi_cardadd_title_verify);
        } else {
            Log.d(TAG, "new card, prepare view to add card");

            // The expiry click listener and the new Card exist only in add mode; in verify mode
            // mCard is the stored card and the expiry field is locked.
            mEditTextNumber.addTextChangedListener(mCardNumberWatcher);

            mEditTextExpDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(year, monthOfYear, dayOfMonth);
                            mEditTextExpDate.setText(cal.getTime().toString());
                            // DatePicker months are zero-based, so one is added: picking March
                            // 2027 gives getMonth() 2 and calls setExpirationDate(3, 2027). The
                            // card's formatted date then replaces the text set on the line above.
                            mCard.setExpirationDate(view.getMonth() + 1, view.getYear());
                            mEditTextExpDate.setText(mCard.getExpirationDate());
                        }

                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum is midnight of today, built from the current year, month and
                    // day, so today stays selectable and earlier days do not.
                    datePickerDialog.getDatePicker().setMinDate(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
                    datePickerDialog.show();
                }
            });

            // A fresh card is created for each add-mode view; addCard and the date listener write
            // into it before it is sent.
            mCard = new Card();

            TallatiaApiCardUtil.setTestCardNumber(getActivity(), mEditTextNumber);
        }

        return view;
    }

    /**
     * Fills the fields from mCard and turns off focus and clicks on number, name and expiry; the
     * CVC field is left untouched so it stays the only editable input.
     */
    private void initCardToVerify(){
        mEditTextNumber.setText(mCard.getCardNumber());
        mEditTextNumber.setFocusable(false);
        mEditTextNumber.setClickable(false);

        mEditTextName.setText(mCard.getCardName());
        mEditTextName.setFocusable(false);
        mEditTextName.setClickable(false);

        mEditTextExpDate.setText(mCard.getExpirationDate());
        mEditTextExpDate.setFocusable(false);
        mEditTextExpDate.setClickable(false);
    }

    /**
     * Order of checks: number first, then the name and number are copied into mCard, then the CVC;
     * any failure shows a toast and returns before a task starts. The expiry is not checked here.
     */
    private void addCard() {
        String number = mEditTextNumber.getText().toString();
        // Characters that TallatiaApiCardNumberWatcherFixed treats as invalid are stripped before
        // validation, so what the user sees and what is validated and sent can differ.
        number = TallatiaApiCardNumberWatcherFixed.removeAllInvalidChars(number);
        if (!TallatiaApiValidateCardAdd.isValidCardNumber(number)) {
            Toast.makeText(getActivity(), R.string.upaidapi_invalid_card_number, Toast.LENGTH_LONG).show();
            return;
        }

        mCard.setCardNumber(number);
        mCard.setCardName(mEditTextName.getText().toString());

        if (!checkCvc()){
            return;
        }

        new SoapCardsAddTask(mCardsAddListener, mCard).execute();
    }

    /**
     * Accepts any text of exactly three characters, e.g. "123" passes while "", "12" and "1234"
     * fail; only the length is checked. It also overwrites mCvc even when it fails.
     */
    private boolean checkCvc(){
        mCvc = mEditTextCvc.getText().toString();
        if (mCvc.length() != 3){
            Toast.makeText(getAppContext(), R.string.upaidapi_cardadd_type_cvc, Toast.LENGTH_LONG).show();
            Log.d(TAG,"Wrong CVC");
            return false;
        }
        return true;
    }

    /**
     * Verify mode needs no number check; it only needs a three-character CVC before asking the
     * server to start 3DS for the stored card id.
     */
    private void verifyCard(){
        if (!checkCvc()){
            return;
        }

        Log.d(TAG,"Starting SoapCardsInitialize3DSTask for cardId: " + mCard.getCardId());

        new SoapCardsInitialize3DSTask(mCardsInitialize3DSListener, mCard.getCardId()).execute();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Called again after supportInvalidateOptionsMenu in onActivityResult, so setting
        // mIsVerifyCard first swaps the save menu for the verify menu.
        if (mIsVerifyCard){
            inflater.inflate(R.menu.upaidapi_menu_verify, menu);
        } else {
            inflater.inflate(R.menu.upaidapi_menu_cardadd, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning false while busy drops the tap, so a second add or verify cannot start during
        // a running task.
        if (mAsyncTaskWorking) {
            return false;
        }

        int id = item.getItemId();
        if (id == R.id.upaidapi_menu_save) {
            addCard();
        } else if (id == android.R.id.home) {
            // The home item goes through the activity's back handling instead of finishing
            // directly.
            super.getActivity().onBackPressed();
        } else if (id == R.id.upaidapi_menu_verify) {
            verifyCard();
        }
        // The superclass result is returned for all items, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    // Builds a date picker layout; it is never attached to a visible dialog
    private void showDateDialog() {
        // From SDK 11 the calendar view is hidden and the minimum date is one second before now;
        // older versions instead initialize to today with a listener that does nothing.
        Bundle bundle = new Bundle();
        bundle.putString("dialogType", TallatiaApiHoloDialog.DialogType.TWO_BUTTONS.name());
        DatePicker datePicker = new DatePicker(getActivity());
        GregorianCalendar calendar = new GregorianCalendar();
        if (Build.VERSION.SDK_INT >= 11) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
        } else {
            datePicker.init(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), calendar.get(GregorianCalendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                }
            });
        }
        // Moves the picker to day 1 of the year and month held in mGregorianCalendar, so only
        // month and year carry meaning.
        datePicker.updateDate(mGregorianCalendar.get(GregorianCalendar.YEAR), mGregorianCalendar.get(GregorianCalendar.MONTH), 1);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(datePicker);

    }

    /**
     * Stores the card as the one to verify before the 3DS task starts, so a later fall back to
     * verify mode in onActivityResult can reload it from PrefsTransaction.
     */
    private void startCardVerifyAfterCardAdd(Card cardToVerify){
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
        prefsTransaction.setCardToVerify(cardToVerify);
        prefsTransaction.commit(getAppContext());

        Log.d(TAG, "starting SoapCardsInitialize3DSTask");

        // Results arrive in mCardsInitialize3DSListener, the same listener the verify menu path
        // uses.
        new SoapCardsInitialize3DSTask(mCardsInitialize3DSListener, cardToVerify.getCardId()).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode " + resultCode);

        // The logout result is checked before the request code, so a logout from any child
        // activity is passed up to the host and ends this screen.
        if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT){
            getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
            getActivity().finish();
            return;
        } else

        if (requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_VERIFY){
            // A successful verification ends the host activity with RESULT_OK and does not change
            // this screen.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_VERIFY_INCORRECT_CVC || resultCode == 0 || resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_VERIFY_FAIL) {
                Log.d(TAG, "onActivityResult cvc incorrect or transaction cancelled by user, preparing verify view");
                PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
                mCard = prefsTransaction.getCardToVerify();

                // The flag is set before the menu is invalidated so the rebuilt menu is the verify
                // menu; removing the watcher and date listener leaves the locked fields as they
                // are.
                mIsVerifyCard = true;
                mEditTextNumber.removeTextChangedListener(mCardNumberWatcher);
                mEditTextExpDate.setOnClickListener(null);
                initCardToVerify();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getActivity().supportInvalidateOptionsMenu();
                }

                // Only the wrong-CVC and fail results show a message and move focus to the CVC
                // field; a plain cancel switches to verify mode without a toast.
                if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_VERIFY_INCORRECT_CVC) {
                    Toast.makeText(getAppContext(), R.string.upaidapi_cardadd_verify_result_error_wrong_cvc, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "requesting focus on CVC field");
                    mEditTextCvc.requestFocus();
                }

                if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_VERIFY_FAIL) {
                    Toast.makeText(getAppContext(), R.string.upaidapi_cardadd_verify_result_error, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "requesting focus on CVC field");
                    mEditTextCvc.requestFocus();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
