/*
 * Runs the first steps of card verification: it checks the CVC, asks the server to initialize 3DS,
 * and then either opens the 3DS web page or finalizes straight away. The initialize listener
 * builds a Transaction3DS that the finalize listener reuses. After a direct finalize, the server's
 * amount-validation flag decides between the amount screen and an amount check with no amount.
 * Every listener wraps its call in the progress dialog through onStart and onEnd, and reports
 * failures as toasts on the fragment.
 */
package pl.tallatia.cofinapp.module.ui.cardVerify;

import android.os.Bundle;
import android.text.TextUtils;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutCheckAmountListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutFinalize3dsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutInitialize3dsListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutFinalize3dsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutInitialize3dsResponse;
import pl.tallatia.cofinapp.module.ui.base.BasePresenter;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.CardVerify3ds;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.Transaction3DS;
import pl.tallatia.cofinapp.module.ui.cardVerifyAmount.CardVerifyAmountFragment;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;
import pl.tallatia.cofinapp.module.utils.FieldValidator;

public class CardVerifyFragmentPresenter extends BasePresenter<CardVerifyFragment> {

    /**
     * Set only in the initialize success callback, so it already exists when the direct-finalize
     * path in finalize3dsListener reads or updates it.
     */
    private Transaction3DS transaction3DS;

    @Override
    public void onLoad(CardVerifyFragment view) {
        super.onLoad(view);
    }

    public void onSaveClicked() {
        // No request is sent if the CVC fails validation; the error is shown on the field instead.
        if (validateFields()) {
            // The numeric card id becomes a string by concatenation, and it is sent together with
            // a fixed callback URL.
            ApiEngine.putInitialize3ds(getView().mCard.getId() + "", "https://beta.cof-provider.example/masterpass/callback3ds", initialize3dsListener);
        }
    }


    private boolean validateFields() {
        boolean result = true;

        // Any earlier error is cleared first, so a CVC that is now valid shows no stale message.
        getView().hideFieldError(getView().viewHolder.mEtCvc);

        // Rejects an empty value or one shorter than three characters. For example, "12" fails
        // while "123" and "1234" pass; there is no upper bound or digit check here.
        if (FieldValidator.isEmpty(getView().viewHolder.mEtCvc.getText().toString()) || getView().viewHolder.mEtCvc.getText().toString().length() < 3) {
            result = false;
            getView().showFieldError(getView().viewHolder.mEtCvc, R.string.general_fill_correct_data);
        }

        return result;
    }


    private PutInitialize3dsListener initialize3dsListener = new PutInitialize3dsListener() {
        @Override
        public void onSuccess(PutInitialize3dsResponse putReq3dsResponse) {
            Bundle bundle = new Bundle();
            // parseInt throws NumberFormatException if the response's paymentId is not numeric.
            // The CVC is read from the field again at this point, not cached from validation.
            transaction3DS = new Transaction3DS(
                    Integer.parseInt(putReq3dsResponse.getCardVerify().getPaymentId()),
                    getView().mCard.getId() + "",
                    getView().viewHolder.mEtCvc.getText().toString(),
                    putReq3dsResponse.getCardVerify().getPageContent(),
                    ""
            );
            bundle.putSerializable("verify_card", getView().mCard);
            // Empty page content means there is no browser step, so the presenter finalizes at
            // once with an empty PaRes and the same payment id.
            if (TextUtils.isEmpty(putReq3dsResponse.getCardVerify().getPageContent())) {
                ApiEngine.putFinalize3ds(
                        transaction3DS.getCardId(),
                        transaction3DS.getCvc(),
                        "",
                        String.valueOf(transaction3DS.getPaymentId()),
                        finalize3dsListener
                );
            } else {
                // The flag starts false here; a successful finalize sets it to true only when the
                // server asks for amount validation.
                transaction3DS.setRequireAmount(false);
                bundle.putSerializable("transaction", transaction3DS);
                // Opens the web view screen under the tag "verify3ds" with the transaction and
                // card. That screen finalizes with its own listeners, not with the ones here.
                getView().startNewFragment(new CardVerify3ds(), true, "verify3ds", bundle);
            }
        }

        // onStart and onEnd bracket the request with the progress dialog, whatever the outcome.
        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS statusCode, String message) {
            getView().showConfirmToast("Error: " + message);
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
            getView().hideProgressDialog();
        }
    };

    /**
     * A successful finalize ends on the amount screen when the response asks for amount
     * validation; otherwise the check is sent with a null amount. Failures show an error instead.
     */
    private PutFinalize3dsListener finalize3dsListener = new PutFinalize3dsListener() {
        @Override
        public void onSuccess(PutFinalize3dsResponse response) {
            if (response.getCardVerify().getAmountValidation()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("verify_card", getView().mCard);
                // The flag is set before serializing, so the amount screen receives a transaction
                // that already has it.
                transaction3DS.setRequireAmount(true);
                bundle.putSerializable("transaction", transaction3DS);
                getView().startNewFragment(new CardVerifyAmountFragment(), true, "verifyAmount", bundle);
            } else {
                ApiEngine.putCheckAmount(String.valueOf(getView().mCard.getId()), null, checkAmountListener);
            }
        }

        // Card-level failures other than "already verified" all map to the generic error message,
        // and the user stays on this form.
        @Override
        public void onCantFindCard() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onCardIsAlreadyVerified() {
            getView().showConfirmToast(R.string.cards_fragment_card_already_verified);
        }

        @Override
        public void onInvalidPaymentId() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onInvalidCard() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS statusCode, String message) {
            getView().showConfirmToast("Error: " + message);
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
            getView().hideProgressDialog();
        }
    };

    private PutCheckAmountListener checkAmountListener = new PutCheckAmountListener() {

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess() {
            getView().showInfoDialog(R.string.resp_auth_ok);
            // Sets the shared static reloadCards flag on CofMainActivity before the back press
            // leaves this screen.
            CofMainActivity.reloadCards = true;
            getView().getActivity().onBackPressed();
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String message) {
            getView().showConfirmToast("Error: " + message);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.general_response_failure_error);
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }
    };

    /**
     * Dialog operations the presenter may call on its view; CardVerifyFragment implements them.
     */
    public interface CardVerifyListener {

        void showInfoDialog(int contentResId);
        void hideInfoDialog();
    }
}
