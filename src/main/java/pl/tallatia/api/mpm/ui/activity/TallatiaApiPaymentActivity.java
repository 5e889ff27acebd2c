/*
 * Works in two modes chosen by INTENT_EXTRA_CARD_LIST: the payment screen, or a host of
 * TallatiaApiCardListFragment that the payment screen starts on itself to choose a card. The
 * payment screen shows the first product of PrefsTransaction, picks the card in showCard, and
 * pay() sends SoapBuyTask with either the Masterpass card id and an empty CVC or the stored card
 * and its three-character CVC. The buy listener turns the server's status into this activity's
 * result. A logout result coming back from the card list is handed up unchanged, and any other
 * result from it makes showCard read the choice again.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.ui.fragment.TallatiaApiCardListFragment;
import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.PaySoapEngineResponse;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.listener.SoapTaskListener;
import pl.tallatia.api.soap.task.SoapBuyTask;
import pl.tallatia.api.util.PriceUtils;

/**
 * Pays the transaction's product with a card of the user (its CVC typed here) or with the card
 * chosen in Masterpass. Result: RESULT_OK with the extra
 * {@link TallatiaApiPayment#UPAIDAPI_PAYMENT_INTENT_EXTRA_TRANSACTION_ID} once paid, RESULT_CANCELED
 * when the server refused the payment, 2010 on logout.
 * Started with {@link #INTENT_EXTRA_CARD_LIST} it is the card list instead (request 2002), whose
 * RESULT_OK means a card was chosen.
 */
public class TallatiaApiPaymentActivity extends AppCompatActivity {

    /**
     * When true, onCreate shows only the card list and skips the payment setup, so the buttons,
     * CVC field and card fields stay null in that mode.
     */
    public static final String INTENT_EXTRA_CARD_LIST = "intent_extra_card_list";

    private Button mButtonCard;
    private Button mButtonPay;
    private EditText mEditTextCvc;
    /**
     * Card to pay with when no Masterpass id is set; null when none was chosen and no stored card
     * can pay.
     */
    private Card mCard;
    /**
     * Card id handed over by the Masterpass page through PrefsTransaction; when non-null it wins
     * over mCard in both showCard and pay.
     */
    private String mMasterpassCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(INTENT_EXTRA_CARD_LIST, false)) {
            setContentView(R.layout.upaidapi_activity_fragment);
            setSupportActionBar((Toolbar) findViewById(R.id.upaidapi_toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.upaidapi_container, new TallatiaApiCardListFragment()).commit();
            }
            // Returning here keeps the payment layout's views unbound in card list mode.
            return;
        }

        setContentView(R.layout.upaidapi_activity_payment);
        setSupportActionBar((Toolbar) findViewById(R.id.upaidapi_toolbar));

        // Only the first product is shown and paid, so the transaction must hold at least one.
        TallatiaApiProduct product = getProduct();
        ((TextView) findViewById(R.id.upaidapi_activity_payment_textview_merchant))
                .setText(getString(R.string.upaidapi_pay_merchant) + product.getName());
        ((TextView) findViewById(R.id.upaidapi_activity_payment_textview_amount))
                .setText(getString(R.string.upaidapi_pay_cost) + PriceUtils.convertIntToString(product.getAmount(), true));
        ((TextView) findViewById(R.id.upaidapi_activity_payment_textview_itemid))
                .setText(getString(R.string.upaidapi_pay_itemid) + product.getItemId());

        mButtonCard = (Button) findViewById(R.id.upaidapi_activity_payment_button_card);
        mButtonPay = (Button) findViewById(R.id.upaidapi_activity_payment_button_pay);
        mEditTextCvc = (EditText) findViewById(R.id.upaidapi_activity_payment_edittext_cvc);

        mButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts this same class in card list mode; onActivityResult calls showCard when
                // it returns, so the new choice appears.
                Intent intent = new Intent(TallatiaApiPaymentActivity.this, TallatiaApiPaymentActivity.class);
                intent.putExtra(INTENT_EXTRA_CARD_LIST, true);
                startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_LIST);
            }
        });
        mButtonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        showCard();
    }

    private TallatiaApiProduct getProduct() {
        return PrefsTransaction.get(getApplicationContext()).getProducts().get(0);
    }

    /**
     * The Masterpass card if one was chosen, else the chosen card, else the first card that can pay.
     */
    private void showCard() {
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getApplicationContext());
        mMasterpassCardId = prefsTransaction.getCardId();
        mCard = prefsTransaction.getCard();
        ArrayList<Card> cards = prefsTransaction.getCards();
        // Fallback only when no card was chosen: the first card in list order that is authorized
        // and not locked; for cards [locked, not verified, authorized and unlocked] it takes the
        // third.
        if (mCard == null && cards != null) {
            for (Card card : cards) {
                if (card.isAuthorized() && !card.isLocked()) {
                    mCard = card;
                    break;
                }
            }
        }

        // Masterpass first, then a stored card, else the prompt to choose one; the CVC field is
        // visible only for a stored card.
        if (mMasterpassCardId != null) {
            mButtonCard.setText(R.string.upaidapi_masterpass);
            mEditTextCvc.setVisibility(View.GONE);
        } else if (mCard != null) {
            mButtonCard.setText(mCard.getCardName() + "  " + mCard.getCardNumber());
            mEditTextCvc.setVisibility(View.VISIBLE);
        } else {
            mButtonCard.setText(R.string.upaidapi_pay_choose_card);
            mEditTextCvc.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A logout from the card list ends this screen too and passes the same code to the caller.
        if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT) {
            setResult(resultCode);
            finish();
        } else if (requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_LIST) {
            showCard();
        }
    }

    private void pay() {
        TallatiaApiProduct product = getProduct();
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getApplicationContext());

        String cardId;
        String cvc;
        // Masterpass pays with an empty CVC, so no field is checked on that path.
        boolean isMasterpass = mMasterpassCardId != null;
        if (isMasterpass) {
            cardId = mMasterpassCardId;
            cvc = "";
        } else if (mCard == null) {
            Toast.makeText(this, R.string.upaidapi_pay_choose_card, Toast.LENGTH_LONG).show();
            return;
        } else {
            cardId = mCard.getCardId();
            cvc = mEditTextCvc.getText().toString();
            // Only the length is checked: "12" or "1234" get a toast and nothing is sent.
            if (cvc.length() != 3) {
                Toast.makeText(this, R.string.upaidapi_cardadd_type_cvc, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Amount, item id and additional data come from the first product and the merchant name
        // from PrefsTransaction.
        new SoapBuyTask(mBuyListener, product.getAmount(), product.getItemId(), product.getAdditionalData(),
                cardId, cvc, prefsTransaction.getMerchantName(), false, isMasterpass).execute();
    }

    private SoapTaskListener mBuyListener = new SoapTaskListener() {
        @Override
        public void onTaskStart() {
            // Pay stays disabled while the request runs so a second buy cannot start; onTaskEnd
            // enables it again on every outcome.
            mButtonPay.setEnabled(false);
        }

        @Override
        public void onTaskEnd(SoapEngineResponse engineResponse) {
            mButtonPay.setEnabled(true);
            // The cast relies on this listener being passed only to SoapBuyTask, as pay() does.
            BuySoapEngineResponse response = (BuySoapEngineResponse) engineResponse;

            // On a connection failure no result is set and the screen stays, so the user may pay
            // again.
            if (response.getConnectionStatus() != SoapEngineResponse.CONNECTION_STATUS_OK) {
                toast(R.string.upaidapi_connection_server_error);
                return;
            }
            switch (response.getStatus()) {
                case PaySoapEngineResponse.STATUS_OK:
                    toast(R.string.upaidapi_pay_success);
                    Intent data = new Intent();
                    data.putExtra(TallatiaApiPayment.UPAIDAPI_PAYMENT_INTENT_EXTRA_TRANSACTION_ID, response.getTallatiaTransactionId());
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case PaySoapEngineResponse.STATUS_WRONG_VERIFICATION_DATA:
                    // the CVC may be typed again
                    toast(R.string.resp_cardverify_wrong_cvc);
                    break;
                // A rejected transaction, an unverified card and every other status end the screen
                // with RESULT_CANCELED.
                case PaySoapEngineResponse.STATUS_TRANSACTION_REJECTED:
                    toast(R.string.upaidapi_pay_rejected);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case PaySoapEngineResponse.STATUS_CARD_NOT_AUTHORIZED:
                    toast(R.string.upaidapi_pay_card_not_authorized);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                default:
                    toast(R.string.upaidapi_pay_error);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    private void toast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_LONG).show();
    }
}
