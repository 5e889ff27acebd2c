/*
 * Drives the amount-verification screen. It checks that the amount field is filled in, then sends
 * the card id and the entered text through ApiEngine.putCheckAmount. It works through getView() on
 * the fragment's public layout and mCard, so the fragment must already have read its arguments.
 * The listener shows progress around the request and shows errors as toasts. On success it flags
 * the cards for reloading and leaves the screen.
 */
package pl.tallatia.cofinapp.module.ui.cardVerifyAmount;

import android.support.v4.app.FragmentManager;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutCheckAmountListener;
import pl.tallatia.cofinapp.module.ui.base.BasePresenter;
import pl.tallatia.cofinapp.module.utils.FieldValidator;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;

public class CardVerifyAmountFragmentPresenter extends BasePresenter<CardVerifyAmountFragment> {


    public interface CardVerifyAmountListener {
        void showInfoDialog(int messageResId);
        void hideInfoDialog();
    }

    @Override
    public void onLoad(CardVerifyAmountFragment view) {
        super.onLoad(view);
    }

    public void onSaveClicked() {

        if ( validateFields() ) {
            // The text is sent exactly as typed. The only check before it is the emptiness test in
            // validateFields.
            String amountCheck = getView().layout.mEtAmount.getText().toString();
            ApiEngine.putCheckAmount(getView().mCard.getId().toString(), amountCheck, putCheckAmountListener);
        }
    }

    private boolean validateFields() {
        boolean isValid = true;
        // Any earlier error is cleared first so a field that has been corrected stops showing it.
        getView().hideFieldError(getView().layout.mEtAmount);
        if ( FieldValidator.isEmpty(getView().layout.mEtAmount) ) {
            isValid = false;
            getView().showFieldError(getView().layout.mEtAmount, R.string.general_fill_correct_data);
        }
        return isValid;
    }

    private PutCheckAmountListener putCheckAmountListener = new PutCheckAmountListener() {

        @Override
        public void onSuccess() {
            getView().showInfoDialog(R.string.resp_auth_ok);
            // The card is verified now, so the payment screen reloads its cards.
            CofMainActivity.reloadCards = true;
            // popBackStack is asynchronous, so the count read next still includes the entry just
            // queued. For example, with 3 entries the count still reads 3, which is more than 2,
            // so a second pop is queued. onBackPressed then runs as well.
            FragmentManager fm = getView().getActivity().getSupportFragmentManager();
            fm.popBackStack();
            if ( fm.getBackStackEntryCount() > 2 ) {
                fm.popBackStack();
            }

            getView().getActivity().onBackPressed();
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS response_status, String errorDescr) {
            // The server's description is shown unchanged after a fixed prefix.
            getView().showConfirmToast("Error: " + errorDescr);
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onEnd() {
            // Hides the progress dialog that onStart opened, whether the request succeeded or
            // failed.
            getView().hideProgressDialog();
        }
    };

}
