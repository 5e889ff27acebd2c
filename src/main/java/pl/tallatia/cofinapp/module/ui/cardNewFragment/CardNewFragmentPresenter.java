/*
 * Validates the add-card form, posts the card, then runs the verification that the merchant's
 * verification type selects. Each API call reports to an anonymous listener field that wraps the
 * request in a progress dialog and routes results to toasts, field errors or the next call. The
 * strong path is a chain that shares cardId, card and mTransaction: the post stores cardId,
 * getSingleCard finds that card, 3ds initialization builds the transaction, then finalization
 * leads to an amount screen or an amount check. The light path sends the typed CVC once, and with
 * no verification the screen closes right after the post.
 */
package pl.tallatia.cofinapp.module.ui.cardNewFragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.GetCardsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostCardsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutCheckAmountListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutFinalize3dsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutInitialize3dsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutVerifyLightListener;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetCardsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetMerchantDetailsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostCardsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutFinalize3dsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutInitialize3dsResponse;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.ui.base.BasePresenter;
import pl.tallatia.cofinapp.module.ui.cardListFragment.CardsListFragment;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.CardVerify3ds;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.Transaction3DS;
import pl.tallatia.cofinapp.module.ui.cardVerifyAmount.CardVerifyAmountFragment;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;
import pl.tallatia.cofinapp.module.utils.FieldValidator;
import pl.tallatia.cofinapp.module.utils.MonthYearPickerDialog;

public class CardNewFragmentPresenter extends BasePresenter<CardNewFragment> {

    //**********************************************************************************************
    // Variables & constants
    //**********************************************************************************************
    protected String cardId;
    /**
     * Set by getCardsListener to the listed card whose id matches cardId; the later strong-path
     * listeners read its id, so it must be set before initialization or finalization results
     * arrive.
     */
    protected Card card;
    /**
     * Created when 3ds initialization succeeds and reused by finalization, which reads its CVC and
     * payment id and may mark it as needing an amount check.
     */
    protected Transaction3DS mTransaction;

    //**********************************************************************************************
    // Override methods
    //**********************************************************************************************
    @Override
    public void onLoad(CardNewFragment view) {
        super.onLoad(view);
    }

    //**********************************************************************************************
    // Listeners
    //**********************************************************************************************
    private PostCardsListener postCardsListener = new PostCardsListener() {

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess(final PostCardsResponse response) {
            // The reload flag is set before any verification starts, so it stays set even if
            // verification later fails.
            CardsListFragment.shouldReloadCards = true;
            // Kept so that getCardsListener can find this card in the list, and passed directly to
            // the light check.
            cardId = response.getCardId();

            // Strong is tested first, so a type containing both strong and light takes the 3ds
            // path; a type matching none of the three shows a generic error.
            if (CofInAppModule.verificationType.contains(GetMerchantDetailsResponse.STRONG_VERIFICATION)) {
                getView().showVerifyDialog();
            } else if (CofInAppModule.verificationType.contains(GetMerchantDetailsResponse.LIGHT_VERIFICATION)) {
                // TODO refactor this
                verifyCardLight(cardId, getView().viewHolder.mEtCvc.getText().toString());
            } else if (CofInAppModule.verificationType.contains(GetMerchantDetailsResponse.WITHOUT_VERIFICATION)) {
                // With no verification the card is done: confirm, flag the main activity to reload
                // cards, and leave the screen by simulating Back.
                getView().showInfoDialog(R.string.resp_auth_ok);
                CofMainActivity.reloadCards = true;
                getView().getActivity().onBackPressed();
            } else { getView().showConfirmToast(R.string.general_unexpected_error); }

        }

        @Override
        public void onInvalidCardNo() {
            // Server-side rejections of the number or expiry are shown on the matching field, like
            // the local checks in validateFields.
            getView().showFieldError(getView().viewHolder.mEtCardNumber, R.string.cards_new_fragment_val_incorrect_card_number);
        }

        @Override
        public void onCardAlreadyExists() {
            getView().showInfoToast(R.string.resp_cards_add_card_already_exists_in_db);
        }

        @Override
        public void onInvalidCardExp() {
            getView().showFieldError(getView().viewHolder.mEtExpiryDate, R.string.cards_new_fragment_val_enter_correct_date);
        }

        @Override
        public void onInvalidCardDesc() {
            // unused
        }

        @Override
        public void onDescRequired() {
            // unused
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.resp_register_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.resp_register_unexpected_error);
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String message) {
            getView().showConfirmToast("Error: " + message);
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }
    };

    /**
     * Loads the user's cards to find the one just posted; this is the second step of the strong
     * path, started by getSingleCard.
     */
    private GetCardsListener getCardsListener = new GetCardsListener() {
        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess(final GetCardsResponse response) {
            // Ids are compared as strings because cardId came back from the post as a string; the
            // first match starts 3ds initialization and returns, skipping the error below.
            for (final Card card : response.getCards()) {
                if (String.valueOf(card.getId()).equals(cardId)) {
                    CardNewFragmentPresenter.this.card = card;
                    // TODO hardcode ;)
                    ApiEngine.putInitialize3ds(card.getId().toString(), "https://beta.cardservice.example/masterpass/callback3ds", initialize3dsListener);
                    return;
                }
            }
            // Reached only when no listed card has the posted id, which includes an empty list.
            getView().hideVerifyDialog();
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onCantFindUser() {
            getView().showConfirmToast("Cannot find user");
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
            // The verify dialog is hidden here as well, so it also closes on the error callbacks
            // and not only in the no-match case.
            getView().hideProgressDialog();
            getView().hideVerifyDialog();
        }
    };

    /**
     * Third step of the strong path: turns the initialization reply into a Transaction3DS and then
     * either shows the verification page or finalizes at once.
     */
    private PutInitialize3dsListener initialize3dsListener = new PutInitialize3dsListener() {

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess(final PutInitialize3dsResponse response) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("verify_card", CardNewFragmentPresenter.this.card);
            // The payment id is parsed to int, so a non-numeric id throws NumberFormatException
            // here; the CVC is read from the form again, so the field must still hold the value
            // that was posted.
            mTransaction = new Transaction3DS(
                    Integer.parseInt(response.getCardVerify().getPaymentId()),
                    CardNewFragmentPresenter.this.card.getId().toString(),
                    getView().viewHolder.mEtCvc.getText().toString(),
                    response.getCardVerify().getPageContent(), ""
            );

            bundle.putSerializable("transaction", mTransaction);
            // Empty page content means there is no page to show, so finalization runs straight
            // away with an empty third argument; otherwise CardVerify3ds receives the card and the
            // transaction under the keys verify_card and transaction.
            if (TextUtils.isEmpty(response.getCardVerify().getPageContent())) {
                ApiEngine.putFinalize3ds(String.valueOf(CardNewFragmentPresenter.this.card.getId()), mTransaction.getCvc(), "", String.valueOf(mTransaction.getPaymentId()), finalize3dsListener);
            } else {
                getView().startNewFragment(new CardVerify3ds(), true, "card3DSVerify", bundle);
            }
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
     * Final server step of the 3ds path; it relies on card and mTransaction having been set by the
     * earlier listeners.
     */
    private final PutFinalize3dsListener finalize3dsListener = new PutFinalize3dsListener() {
        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onCantFindCard() {
            getView().showConfirmToast(R.string.resp_initialize3ds_card_not_found);
        }

        @Override
        public void onInvalidCard() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onInvalidPaymentId() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onSuccess(final PutFinalize3dsResponse response) {
            // When the reply asks for amount validation, the user enters the amount on
            // CardVerifyAmountFragment; otherwise the amount check is sent at once with a null
            // amount.
            if (response.getCardVerify().getAmountValidation()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("verify_card", card);
                mTransaction.setRequireAmount(response.getCardVerify().getAmountValidation());
                bundle.putSerializable("transaction", mTransaction);
                getView().getActivity().getSupportFragmentManager();

                getView().startNewFragment(new CardVerifyAmountFragment(), true, "verifyAmount", bundle);
            } else {
                ApiEngine.putCheckAmount(String.valueOf(card.getId()), null, checkAmountListener);
            }
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onCardIsAlreadyVerified() {
            getView().showConfirmToast(R.string.cards_fragment_card_already_verified);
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
     * Ends the 3ds path when no amount validation is needed; success mirrors the no-verification
     * branch of postCardsListener.
     */
    private PutCheckAmountListener checkAmountListener = new PutCheckAmountListener() {

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess() {
            getView().showInfoDialog(R.string.resp_auth_ok);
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
     * Result of the single light check started from postCardsListener.
     */
    PutVerifyLightListener verifyLightListener = new PutVerifyLightListener() {
        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onCardNotFound() {
            getView().showConfirmToast(R.string.resp_initialize3ds_card_not_found);
        }

        @Override
        public void onMethodNotSupported() {
            getView().showConfirmToast(R.string.general_method_not_supported);
        }

        @Override
        public void onCardIsAlreadyVerified() {
            getView().showConfirmToast(R.string.cards_fragment_card_already_verified);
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
        public void onSuccess() {
            getView().showInfoDialog(R.string.resp_auth_ok);
            CofMainActivity.reloadCards = true;
            getView().getActivity().onBackPressed();
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }
    };


    //**********************************************************************************************
    // Methods
    //**********************************************************************************************
    void onDateFieldPressed() {
        // Only month and year are picked; the day argument is ignored.
        MonthYearPickerDialog myp = new MonthYearPickerDialog();
        myp.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                StringBuilder sb = new StringBuilder();
                // DatePicker months count from 0, so month 8 prints as 09, while month 9 prints as
                // 10 with no padding; the field ends up in the form MM-YYYY.
                if (month < 9) {
                    sb.append("0");
                }
                sb.append(month + 1).append("-").append(year);
                getView().viewHolder.mEtExpiryDate.setText(sb);
            }
        });

        myp.show(getView().getFragmentManager(), "MonthYearPickerDialog");
    }

    /**
     * Sends nothing unless every field passes validateFields; the new card is always marked as
     * default.
     */
    public void onSaveClicked() {
        if (validateFields()) {
            Card card = new Card();
            // Spaces are stripped from the number, and the expiry MM-20YY becomes MM/20YY and then
            // loses its first 20, giving MM/YY; a month of 01 to 12 never contains 20, so in the
            // MM-YYYY form the cut falls in the year.
            card.setCardNumber(getView().viewHolder.mEtCardNumber.getText().toString().replace(" ", ""))
                    .setDescription(getView().viewHolder.mEtCardName.getText().toString())
                    .setExpDate(getView().viewHolder.mEtExpiryDate.getText().toString().replace("-", "/").replaceFirst("20", ""))
                    .setDefaultt(true);
            ApiEngine.postCard(card, postCardsListener);
        }
    }

    private void popNewFragment() {
        getView().getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Checks all four fields even after one fails, clearing each old error first, so every wrong
     * field is flagged in a single pass; it returns true only if none failed.
     */
    private boolean validateFields() {
        boolean valid = true;
        getView().hideFieldError(getView().viewHolder.mEtCardNumber);
        if (!FieldValidator.isValidCardNumber(getView().viewHolder.mEtCardNumber.getText().toString())) {
            getView().showFieldError(getView().viewHolder.mEtCardNumber, R.string.cards_new_fragment_val_incorrect_card_number);
            valid = false;
        }
        getView().hideFieldError(getView().viewHolder.mEtCardName);
        if (FieldValidator.isEmpty(getView().viewHolder.mEtCardName.getText().toString())) {
            getView().showFieldError(getView().viewHolder.mEtCardName, R.string.general_fill_correct_data);
            valid = false;
        }
        getView().hideFieldError(getView().viewHolder.mEtExpiryDate);
        // The field holds month and year only, so 01- is prefixed to give the validator a full
        // day-month-year string.
        if (!FieldValidator.validateExpiryDate("01-" + getView().viewHolder.mEtExpiryDate.getText().toString())) {
            getView().showFieldError(getView().viewHolder.mEtExpiryDate, R.string.cards_new_fragment_val_enter_correct_date);
            valid = false;
        }
        // The CVC passes once it has at least three characters; no upper length limit or character
        // check is made here.
        getView().hideFieldError(getView().viewHolder.mEtCvc);
        // TODO WTF? co z alfabetem?
        if (FieldValidator.isEmpty(getView().viewHolder.mEtCvc.getText().toString()) || getView().viewHolder.mEtCvc.getText().toString().length() < 3) {
            getView().showFieldError(getView().viewHolder.mEtCvc, R.string.general_fill_correct_data);
            valid = false;
        }
        return valid;
    }

    /**
     * Starts the strong path's card lookup; call it only after a successful post has set cardId,
     * or no card will match.
     */
    public void getSingleCard() {
        ApiEngine.getCards(getCardsListener, false);
    }

    public void verifyCardLight(String cardId, String cvcValue) {
        // Sends the card id, the module's cofMidValue and the CVC as typed.
        ApiEngine.putVerifyLight(cardId, CofInAppModule.cofMidValue, cvcValue, verifyLightListener);
    }

    //**********************************************************************************************
    // Depenetration interface
    //**********************************************************************************************

    public interface CardEditInterface {
        /**
         * Methods the view supplies for the verify and info dialogs; showInfoDialog takes a string
         * resource id.
         */
        void showVerifyDialog();

        void hideVerifyDialog();

        void hideInfoDialog();

        void showInfoDialog(int msgId);
    }

}
