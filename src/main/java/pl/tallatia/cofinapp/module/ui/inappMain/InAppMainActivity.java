/*
 * Hosts a WebView that runs an in-app payment or card-pairing flow, and decides how the flow ends
 * by inspecting the URL at the start of each page load. onCreate builds the view holder, creates
 * the presenter and hands it this activity, and configures the WebView. It then reads the payment
 * and mode from the intent extras and asks the presenter to start either checkout or pairing. The
 * presenter drives the screen back through the interface methods: loading URLs, and showing or
 * hiding the pre-checkout and pairing-refused dialogs. Card and address picks from the list
 * dialogs go back to the presenter. Each exit in this class goes through finishModuleWithEvent,
 * which notifies the module interface before finishing.
 */
package pl.tallatia.cofinapp.module.ui.inappMain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.models.AddressesItem;
import pl.tallatia.cofinapp.module.api.models.CardsItem;
import pl.tallatia.cofinapp.module.api.models.InAppPayment;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeConnectedCheckoutResponse;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.ui.base.BaseActivity;

public class InAppMainActivity extends BaseActivity implements InAppMainActivityPresenter.InAppMainActivityInterface {

    private InAppMainActivityPresenter presenter;
    /**
     * Stays true for 2000 ms after a first back press; a second press inside that window closes
     * the module.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * While true, a callback URL with success status is no longer taken as checkout completion,
     * and page loads are checked for pairing values instead. Starts false and is set through
     * setListenForPairingValues.
     */
    boolean listenForPairingValues = false;

    public ViewHolder viewHolder;
    /**
     * Only the WebView and toolbar are looked up in the constructor. The three dialog fields stay
     * null until preparePrecheckoutDialogView fills them from the dialog's layout rather than the
     * activity's.
     */
    public static class ViewHolder {
        WebView mWvContent;
        Toolbar toolbar;
        EditText mEtDialogAddress, mEtDialogCard;
        RelativeLayout mRlChangeAddress;

        public ViewHolder(Activity root) {
            mWvContent = (WebView) root.findViewById(R.id.inapp_wv_content);
            toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        }
    }


    public static final String KEY_MODE = "mode_key";
    /**
     * Not final, so it can be reassigned; every URL check in onPageStarted reads its current
     * value.
     */
    public static String INAPP_CALLBACK_URL = "http://callbackurl";
    /**
     * Read from the KEY_MODE extra; it is 0 if that extra is absent.
     */
    public int inAppMode;
    /**
     * Values of the KEY_MODE extra. MODE_PAYMENT and MODE_PAYMENT_WITH_CONNECTOR start checkout;
     * any other value, including 0, starts pairing.
     */
    public static final int MODE_PAYMENT = 1;
    public static final int MODE_CONNECTOR = 2;
    public static final int MODE_PAYMENT_WITH_CONNECTOR = 3;

    public static final String KEY_PAYMENT = "payment_key";

    /**
     * The address list dialog is stored here as well, so this field holds whichever list dialog
     * was built last.
     */
    public MaterialDialog mDialogCardsList;
    public MaterialDialog mPrecheckoutDialog;
    public MaterialDialog mDialogPairingRefused;

    /**
     * Its amount, currency and shop name fill the pre-checkout dialog.
     */
    public InAppPayment mPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_webview);
        // Built after setContentView so that its lookups find the inflated views instead of
        // returning null.
        viewHolder = new ViewHolder(InAppMainActivity.this);
        // The presenter must exist before prepareDataAndView runs, because that method wires
        // WebView callbacks that call the presenter and starts the flow through it.
        setPresenter();
        prepareDataAndView();

    }

    private void setPresenter() {
        presenter = new InAppMainActivityPresenter();
        presenter.onLoad(this);
    }

    private void prepareDataAndView() {
        prepareToolbar();
        WebSettings webSettings = viewHolder.mWvContent.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Wide viewport plus overview mode lays the page out at its declared width and zooms it
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        // setMixedContentMode only exists from API 21, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        viewHolder.mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so the spinner goes away once a load passes 60, for
                // example at 61, before onPageFinished also hides it.
                if (newProgress > 60)
                    hideWebViewProgressDialog();
            }
        });


        viewHolder.mWvContent.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The SSL handler is passed to show3DSDialogInfo and is neither proceeded
                        // nor cancelled here.
                        show3DSDialogInfo(InAppMainActivity.this, handler);
                    }


                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The branches are checked in order at every navigation start. A callback
                        // URL with success status finishes checkout through the presenter, but
                        // only when not listening for pairing values. Cancel closes the module,
                        // and failure reports an unknown error and then closes. Each branch first
                        // hides the WebView so the callback page is not shown.
                        if (url.contains(INAPP_CALLBACK_URL) && url.contains("mpstatus=success") && !isListenForPairingValues()) {
                            viewHolder.mWvContent.setVisibility(View.INVISIBLE);
                            presenter.finishConnectedCheckout(url);
                        } else if (url.contains(INAPP_CALLBACK_URL) && url.contains("mpstatus=cancel")) {
                            viewHolder.mWvContent.setVisibility(View.INVISIBLE);
                            finishModuleWithEvent();

                        } else if (url.contains(INAPP_CALLBACK_URL) && url.contains("mpstatus=failure")) {
                            viewHolder.mWvContent.setVisibility(View.INVISIBLE);
                            CofInAppModule.mInAppModuleInterface.onUnknownError();
                            finishModuleWithEvent();

                        } else {
                            // Reached for every other URL. A failure to show the spinner is
                            // swallowed so the pairing checks below still run.
                            try {
                                showWebViewProgressDialog();
                            } catch (Exception e) {
                            }

                            // A callback URL that lacks either pairing value counts as a refused
                            // pairing, but only while listening and outside
                            // MODE_PAYMENT_WITH_CONNECTOR. For example, in MODE_CONNECTOR with
                            // listening on, a callback URL with success status but no pairing
                            // token skips the first branch and lands here.
                            if (url.contains(INAPP_CALLBACK_URL) && !url.contains("pairing_verifier") && !url.contains("pairing_token") && inAppMode != MODE_PAYMENT_WITH_CONNECTOR && listenForPairingValues) {
                                viewHolder.mWvContent.setVisibility(View.INVISIBLE);
                                CofInAppModule.mInAppModuleInterface.onPairingFailure();
                                showPairingRefusedDialog();
                            } else if ((url.contains("pairing_verifier") && url.contains("pairing_token") || url.contains("masterpass_callback_url=http")) && isListenForPairingValues()) {
                                viewHolder.mWvContent.setVisibility(View.INVISIBLE);
                                presenter.onPairingValuesFound(url);
                            } else {
                                super.onPageStarted(view, url, favicon);

                            }
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Also covers loads that never passed 60 percent progress, so the spinner
                        // never outlives a finished page.
                        hideWebViewProgressDialog();
                        super.onPageFinished(view, url);
                    }
                }
        );

        // Requires the starting intent to carry extras; getExtras() is dereferenced directly.
        mPayment = (InAppPayment) getIntent().getExtras().getSerializable(KEY_PAYMENT);
        inAppMode = getIntent().getExtras().getInt(KEY_MODE);
        // For example, mode 3 starts checkout, while mode 2 or a missing mode (read as 0) starts
        // pairing.
        if (inAppMode == MODE_PAYMENT || inAppMode == MODE_PAYMENT_WITH_CONNECTOR) {
            presenter.startCheckout(mPayment);
        } else {
            presenter.startPairing(mPayment);
        }
    }


    public boolean isListenForPairingValues() {
        return listenForPairingValues;
    }

    @Override
    public void loadPageFromUrl(String url) {
        // Each load passes through onPageStarted above, so its URL goes through the same status
        // and pairing checks.
        viewHolder.mWvContent.loadUrl(url);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public InAppMainActivity setListenForPairingValues(boolean listenForPairingValues) {
        this.listenForPairingValues = listenForPairingValues;
        return this;
    }

    @Override
    public void showPrecheckoutDialog(final PostInitializeConnectedCheckoutResponse response) {
        // Dismissing or cancelling this dialog closes the module. The buy click removes both
        // listeners first, so a later dismissal, for example through hidePrecheckoutDialog, does
        // not close the module.
        mPrecheckoutDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.inapp_acceptation_dialog, true)
                .theme(Theme.LIGHT)
                .build();
        preparePrecheckoutDialogView(mPrecheckoutDialog.getCustomView(), response);
        mPrecheckoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finishModuleWithEvent();
            }
        });
        mPrecheckoutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finishModuleWithEvent();
            }
        });
        mPrecheckoutDialog.show();
    }

    @Override
    public void hidePrecheckoutDialog() {
        // If no pre-checkout dialog was ever built, the field is null and the resulting exception
        // is swallowed, so the call does nothing.
        try {
            mPrecheckoutDialog.dismiss();
        } catch (Exception e) {
        }

    }

    @Override
    public void showPairingRefusedDialog() {
        // Any dismissal of this dialog, including through the OK button, closes the module.
        mDialogPairingRefused = new MaterialDialog.Builder(this).content(R.string.inaap_pairing_refused_dialog_content)
                .positiveText(R.string.general_ok_capital)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishModuleWithEvent();
                    }
                })
                .theme(Theme.LIGHT)
                .build();
        mDialogPairingRefused.show();
    }

    private void preparePrecheckoutDialogView(View view, final PostInitializeConnectedCheckoutResponse response) {
        TextView tvAmount = (TextView) view.findViewById(R.id.inapp_accept_dialog_tv_amount);
        TextView tvShop = (TextView) view.findViewById(R.id.inapp_accept_dialog_tv_shop);
        final Button mBuy = (Button) view.findViewById(R.id.inapp_accept_dialog_btn_buy);
        viewHolder.mEtDialogAddress = (EditText) view.findViewById(R.id.inapp_accept_dialog_et_address_name);
        viewHolder.mEtDialogCard = (EditText) view.findViewById(R.id.inapp_accept_dialog_et_card_name);
        viewHolder.mRlChangeAddress = (RelativeLayout) view.findViewById(R.id.inapp_accept_dialog_rl_change_address);
        // The amount is parsed as an integer in hundredths of the currency unit. For example,
        // "1999" shows as " 19.99 " followed by the currency, and "1000" shows as " 10.0 ". A
        // non-numeric amount throws NumberFormatException.
        tvAmount.setText(" " + (float) ((1.0 * Integer.parseInt(mPayment.getAmount())) / 100.0) + " " + mPayment.getCurrency());
        tvShop.setText(mPayment.getShopName());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all three views and tells them apart by identity.
                if (view == mBuy) {
                    // Cleared before the presenter is called so that closing the dialog during the
                    // purchase does not end the module.
                    mPrecheckoutDialog.setOnDismissListener(null);
                    mPrecheckoutDialog.setOnCancelListener(null);
                    presenter.onBuyClicked(response, mBuy);
                } else if (view == viewHolder.mEtDialogAddress) {
                    showAddressesListDialog(response.getAddresses());
                } else if (view == viewHolder.mEtDialogCard) {
                    showCardsListDialog(response.getCards());
                }
            }
        };
        // The address row is made visible and clickable only when the response lists at least one
        // address; otherwise it keeps the visibility set in the layout.
        if (response.getAddresses().size() > 0) {
            viewHolder.mRlChangeAddress.setVisibility(View.VISIBLE);
            viewHolder.mEtDialogAddress.setOnClickListener(clickListener);
            // Made non-focusable so that a tap fires the click listener and opens the list instead
            // of the keyboard.
            viewHolder.mEtDialogAddress.setFocusable(false);
        }
        mBuy.setOnClickListener(clickListener);
        // The card field is always wired, whether or not the address list is empty.
        viewHolder.mEtDialogCard.setOnClickListener(clickListener);
        viewHolder.mEtDialogCard.setFocusable(false);
    }

    public void showCardsListDialog(ArrayList<CardsItem> sourceList) {
        mDialogCardsList = new MaterialDialog.Builder(this)
                .title(R.string.accept_view_fragment_cards_choose_card)
                .titleColorRes(R.color.cof_theme_color)
                .customView(R.layout.cof_dialog_linear_layout, false)
                .build();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog takes 80% of the screen width and 70% of its height; on a 1080x1920 display
        // that is 864x1344 pixels.
        int width = (int) (displayMetrics.widthPixels * 0.80);
        int height = (int) (displayMetrics.heightPixels * 0.70);
        mDialogCardsList.getWindow().setLayout(width, height);
        prepareCardsListInDialog((LinearLayout) mDialogCardsList.getCustomView().findViewById(R.id.dialog_list_ll_container), sourceList);
    }

    private void prepareCardsListInDialog(LinearLayout containerLayout, ArrayList<CardsItem> sourceList) {
        // Rows are cleared and the dialog is shown before filling it, so an empty source list
        // yields a visible dialog with no rows.
        containerLayout.removeAllViews();
        mDialogCardsList.show();
        for (final CardsItem current : sourceList) {
            // Inflated with no parent, so the item layout's root layout parameters are not
            // applied; addView below supplies defaults.
            View view = getLayoutInflater().inflate(R.layout.cof_item_cards_list, null);
            TextView tvCardName = (TextView) view.findViewById(R.id.item_card_list_tv_card_name);
            View delimiter = view.findViewById(R.id.item_card_list_v_delimiter);
            delimiter.setVisibility(View.VISIBLE);
            // Each row shows the card alias and its last four digits, joined by " - ".
            tvCardName.setText(current.getCardAlias() + " - " + current.getLastFour());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pick goes to the presenter, and the dialog then closes through the
                    // shared field.
                    presenter.setPaymentCard(current);
                    mDialogCardsList.dismiss();
                }
            });
            containerLayout.addView(view);
        }
    }

    public void showAddressesListDialog(ArrayList<AddressesItem> sourceList) {
        // Reuses the card dialog layout and the mDialogCardsList field, so dismissing a row closes
        // this dialog.
        mDialogCardsList = new MaterialDialog.Builder(this)
                .title(R.string.accept_view_fragment_choose_address)
                .titleColorRes(R.color.cof_theme_color)
                .customView(R.layout.cof_dialog_linear_layout, false)
                .build();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.80);
        int height = (int) (displayMetrics.heightPixels * 0.70);
        mDialogCardsList.getWindow().setLayout(width, height);
        prepareAddressesListInDialog((LinearLayout) mDialogCardsList.getCustomView().findViewById(R.id.dialog_list_ll_container), sourceList);
    }

    private void prepareAddressesListInDialog(LinearLayout containerLayout, ArrayList<AddressesItem> sourceList) {
        containerLayout.removeAllViews();
        mDialogCardsList.show();
        for (final AddressesItem current : sourceList) {
            View view = getLayoutInflater().inflate(R.layout.cof_item_cards_list, null);
            TextView tvCardName = (TextView) view.findViewById(R.id.item_card_list_tv_card_name);
            View delimiter = view.findViewById(R.id.item_card_list_v_delimiter);
            delimiter.setVisibility(View.VISIBLE);
            // Each address row shows the city followed by the first address line, reusing the
            // card-row layout.
            tvCardName.setText(current.getCity() + " " + current.getLine1());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.setPaymentAddress(current);
                    mDialogCardsList.dismiss();
                }
            });
            containerLayout.addView(view);
        }
    }

    public void setBuyClickable() {
        // Checkout with pairing shows no pre-checkout dialog, so there is no button to turn on.
        if (mPrecheckoutDialog == null) {
            return;
        }
        // The button is looked up again from the dialog view, because the reference in
        // preparePrecheckoutDialogView was local.
        Button mBuy = (Button) mPrecheckoutDialog.getCustomView().findViewById(R.id.inapp_accept_dialog_btn_buy);
        mBuy.setClickable(true);
    }

    private void prepareToolbar() {
        // Must come before getSupportActionBar, which otherwise has no action bar to return.
        setSupportActionBar(viewHolder.toolbar);
        // Any exception in the steps below is swallowed, leaving the remaining toolbar setup
        // undone without stopping onCreate.
        try {


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            viewHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // The handler returns false for every item, so no menu click is consumed.
            initToolbarForView(R.menu.inapp_menu_main, new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return false;
                }
            }, R.string.cof_main_activity_title);
        } catch (Exception e) {
        }

    }

    public Toolbar getToolbar() {
        return viewHolder.toolbar;
    }

    private Toolbar initToolbarForView(int menuResId, Toolbar.OnMenuItemClickListener clickListener, Integer stringResId) {
        // The menu is cleared first so that repeated calls do not stack duplicate items.
        viewHolder.toolbar.getMenu().clear();
        viewHolder.toolbar.inflateMenu(menuResId);
        viewHolder.toolbar.setOnMenuItemClickListener(clickListener);
        if (stringResId != null) {
            viewHolder.toolbar.setTitle(stringResId);
        }
        // The toolbar is left GONE after being set up.
        viewHolder.toolbar.setVisibility(View.GONE);
        return viewHolder.toolbar;
    }

    public void finishModuleWithEvent() {
        // The module interface is told before finish(), so the event fires even though the
        // activity is going away.
        CofInAppModule.mInAppModuleInterface.onModuleClosed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The module-wide token is reset every time this activity is destroyed.
        CofInAppModule.INAPP_TOKEN = "";
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 ms only shows the toast, a press at 1500 ms closes the module,
        // and a press at 2500 ms shows the toast again.
        if (doubleBackToExitPressedOnce) {
            finishModuleWithEvent();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.inapp_toast_click_to_exit), Toast.LENGTH_SHORT).show();

        // Created on the main thread, so the reset runs there after 2000 ms, clearing the flag for
        // the next press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
