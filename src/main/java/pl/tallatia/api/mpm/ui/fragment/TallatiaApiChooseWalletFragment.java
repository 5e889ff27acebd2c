/*
 * Shows the first product of the current transaction and offers two ways to pay for it. The
 * Tallatia button opens TallatiaApiCreateAccountActivity. The Masterpass image button sends a
 * one-item cart through SoapGetMasterpassSelectorTask, and its listener saves the returned
 * redirect URL in PrefsTransaction before opening the Masterpass webview. Results of the child
 * activities come back through onActivityResult, which chains the Masterpass step into
 * TallatiaApiPaymentActivity and passes a successful payment up to the hosting activity. While the
 * selector task runs, the mAsyncTaskWorking flag makes clicks and menu items do nothing.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.prefs.type.PrefsUser;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiMasterpassWebviewActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiPaymentActivity;
import pl.tallatia.api.soap.GetMasterpassSelectorLinkSoapEngineResponse;
import pl.tallatia.api.soap.ShoppingCart;
import pl.tallatia.api.soap.data.SoapGetMasterpassSelectorData;
import pl.tallatia.api.soap.listener.SoapGetMasterpassSelectorListener;
import pl.tallatia.api.soap.task.SoapGetMasterpassSelectorTask;
import pl.tallatia.api.util.Log;
import pl.tallatia.api.util.PriceUtils;

/**
 * Fragment wybierajacy sposob obslugi platnosci
 * 
 */
public class TallatiaApiChooseWalletFragment extends TallatiaApiBaseFragment {

    private static final String TAG = TallatiaApiChooseWalletFragment.class.getSimpleName();

    private TextView mTextViewAmount;
    private TextView mTextViewItemId;
    private TextView mTextViewMerchant;
    private Button mButtonTallatia;
    private ImageButton mImageButtonSelectorMp;

    /**
     * Set only by the selector listener's onTaskStart and onTaskEnd. While it is true, onClick
     * returns at once and onOptionsItemSelected returns false, so a second request or a back
     * navigation cannot start in the middle of a request.
     */
    private boolean mAsyncTaskWorking = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upaidapi_fragment_choose_wallet, container, false);

        // mowimy ze fragment ma opcje w pasku akcji
        setHasOptionsMenu(true);

        mTextViewAmount = (TextView) v.findViewById(R.id.upaidapi_fragment_choosewallet_textview_amount);
        mTextViewItemId = (TextView) v.findViewById(R.id.upaidapi_fragment_choosewallet_textview_itemid);
        mTextViewMerchant = (TextView) v.findViewById(R.id.upaidapi_fragment_choosewallet_textview_merchant);

        mButtonTallatia = (Button) v.findViewById(R.id.upaidapi_fragment_choosewallet_button_tallatia);
        mImageButtonSelectorMp = (ImageButton) v.findViewById(R.id.upaidapi_fragment_choosewallet_imagebutton_mp);

        // Both buttons share one listener, and onClick tells them apart by reference comparison
        // against these fields.
        mButtonTallatia.setOnClickListener(mOnClickListener);
        mImageButtonSelectorMp.setOnClickListener(mOnClickListener);

        PrefsUser prefsUser = PrefsUser.get(getAppContext());
        Log.d(TAG, "phone choose " + prefsUser.getPhone());

        // Must run after the three TextViews are found above, because initializeProduct writes
        // into them.
        initializeProduct();

        return v;
    }

    private void initializeProduct() {
        // Only the first product stored in PrefsTransaction is shown; an empty product list makes
        // get(0) throw. Each label is a string resource prefix followed by the raw value, and the
        // amount goes through PriceUtils.convertIntToString.
        TallatiaApiProduct product = PrefsTransaction.get(getActivity().getApplicationContext()).getProducts().get(0);

        mTextViewAmount.setText(getString(R.string.upaidapi_pay_cost) + PriceUtils.convertIntToString(product.getAmount(), true));
        mTextViewMerchant.setText(getString(R.string.upaidapi_pay_merchant) + product.getName());
        mTextViewItemId.setText(getString(R.string.upaidapi_pay_itemid) + product.getItemId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: request " + requestCode + " result: " + resultCode);

        // Drives the chain of child activities. A register OK finishes this screen. A Masterpass
        // OK opens the payment activity, while any other Masterpass result shows a "card not
        // chosen" toast. A pay OK is forwarded upward. A non-OK result for register or pay leaves
        // the screen open, and unknown request codes go to the superclass.
        switch (requestCode) {
        case TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_REGISTER:
            if (resultCode == Activity.RESULT_OK) {
                // Finishes without calling setResult here, unlike the pay case below.
                getActivity().finish();
            }
            break;

        case TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_MASTERPASS:
            if (resultCode == Activity.RESULT_OK) {

                Log.d(TAG, "start activity for result UPAIDAPI_REQUEST_CODE_PAY");
                Intent intent = new Intent(getActivity(), TallatiaApiPaymentActivity.class);
                // The payment step's result comes back to this same method under
                // UPAIDAPI_REQUEST_CODE_PAY.
                startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_PAY);

            } else {
                Toast.makeText(getActivity(), R.string.resp_selector_card_not_choosen, Toast.LENGTH_LONG).show();
            }
            break;

        case TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_PAY:
            if (resultCode == Activity.RESULT_OK) {
                // Hands the payment activity's Intent on unchanged, so the caller of the hosting
                // activity receives its data with RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAsyncTaskWorking) {
                return;
            }

            if (v == mButtonTallatia) {
                // tworzenie konta i platnosc przesylkowym APK
                Intent i = new Intent(getActivity(), TallatiaApiCreateAccountActivity.class);
                startActivityForResult(i, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_REGISTER);
            } else if (v == mImageButtonSelectorMp) {
                // tworzenie konta i rejestracja Masterpass
                // platnosc przekierowaniem do MP
                PrefsTransaction currentTrans = PrefsTransaction.get(getAppContext());

                // Uses the same first-product rule as initializeProduct, so what is paid for
                // matches what is displayed.
                TallatiaApiProduct product = currentTrans.getProducts().get(0);

                // The cart holds quantity 1 of the product at its stored amount, with an empty
                // second argument.
                ShoppingCart shoppingCart =
                    new ShoppingCart(product.getItemId(), "", 1, product.getAmount());
                // The partner id is turned into a String, the currency is fixed as "PLN", and the
                // first argument is empty.
                SoapGetMasterpassSelectorData data =
                    new SoapGetMasterpassSelectorData("", String.valueOf(currentTrans.getPartnerId()), "PLN", shoppingCart);
                // The task is not kept; its outcome arrives only through the
                // mGetMasterpassSelectorListener callbacks.
                new SoapGetMasterpassSelectorTask(mGetMasterpassSelectorListener, data).execute();
            }
        }
    };

    /**
     * Startuje webview do tworzenia konta w MasterPass
     */
    private SoapGetMasterpassSelectorListener mGetMasterpassSelectorListener = new SoapGetMasterpassSelectorListener() {

        @Override
        public void onUnexpectedError() {
            // Unexpected errors, a wrong partner id and a general error status all show the same
            // selector-error toast and leave the screen as it is.
            Toast.makeText(getActivity(), R.string.resp_selector_error, Toast.LENGTH_LONG).show();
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
        public void onStatusWrongPartnerId() {
            Toast.makeText(getActivity(), R.string.resp_selector_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusOk(GetMasterpassSelectorLinkSoapEngineResponse response) {
            // The redirect URL is stored and committed before the webview starts, because the
            // Intent below carries no extras.
            String redirectUrl = response.getRedirectUrl();

            PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
            prefsTransaction.setRedirectUrl(redirectUrl);

            Log.d(TAG, "redirect url " + redirectUrl);
            prefsTransaction.commit(getAppContext());

            // startujemy aktywnosc webview
            Intent intent = new Intent(getActivity(), TallatiaApiMasterpassWebviewActivity.class);
            // The result is handled in onActivityResult under UPAIDAPI_REQUEST_CODE_MASTERPASS.
            startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_MASTERPASS);
        }

        @Override
        public void onStatusError() {
            Toast.makeText(getActivity(), R.string.resp_selector_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds no items of its own; setHasOptionsMenu is still needed so that
        // onOptionsItemSelected receives the home item.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false reports the item as unhandled, so home is ignored while the request is
        // running.
        if (mAsyncTaskWorking) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The action bar home item behaves like the back key, and the call then still falls
            // through to the superclass.
            super.getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
