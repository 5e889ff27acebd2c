/*
 * Shows a payment amount taken from the launching intent and lets the user pick a stored card, add
 * a card or accept the payment. Each user action is passed to CofMainActivityPresenter, which
 * answers through the show/hide callbacks implemented here. onCreate sizes the window, binds
 * views, creates the presenter, fills in the amount and then asks the presenter for cards. The
 * static reloadCards flag lets other code request a card refresh, which runs the next time this
 * window gains focus. CardVerify3ds fragments attached here report successful 3DS authentication
 * back through this activity to the presenter.
 */
package pl.tallatia.cofinapp.module.ui.cofMain;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.models.Payment;
import pl.tallatia.cofinapp.module.api.utils.Logs;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.ui.base.BaseActivity;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.CardVerify3ds;
import pl.tallatia.cofinapp.module.ui.cofMain.authentication.callback.Finalize3DSCallback;
import pl.tallatia.cofinapp.module.utils.PriceFormatter;

public class CofMainActivity extends BaseActivity implements CofMainActivityPresenter.CofMainActivityInterface, Finalize3DSCallback {

    /**
     * The launching intent must carry a Serializable Payment under this key, because
     * prepareDataAndView reads it with no null check.
     */
    public static final String KEY_PAYMENT = "payment_key";
    public ViewHolder viewHolder;
    private CofMainActivityPresenter presenter;
    public Payment mPayment;
    private PriceFormatter priceFormatter;

    private MaterialDialog mDialogCardsList;

    /**
     * Static, so it is shared by every instance and can be set from anywhere; onWindowFocusChanged
     * clears it before triggering a reload.
     */
    public static boolean reloadCards;

    /**
     * Values after calculation size of current activity
     */
    private int windowHeightPx;
    private int windowWidthPx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cof_main_activity);
        prepareContentSize();

        viewHolder = new ViewHolder(this);
        setPresenter();
        priceFormatter = new PriceFormatter();
        prepareDataAndView();

        // Card loading starts only after the views and presenter are ready, since the presenter's
        // callbacks toggle containers held by viewHolder.
        presenter.getCards();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only CardVerify3ds fragments get this activity as listener; other fragments are ignored.
        if (fragment instanceof CardVerify3ds) {
            CardVerify3ds f = (CardVerify3ds) fragment;
            f.setListener(this);
        }
    }

    @Override
    public void on3DSVerificationOk(String authenticationId) {
        presenter.onFinalize3dsOk(authenticationId);
    }

    public int getWindowWidthPx() {
        return windowWidthPx;
    }

    public int getWindowHeightPx() {
        return windowHeightPx;
    }

    /**
     * The window gets the full display width and 95% of the display height, for example 1920 px
     * tall gives (int) 1824.0 = 1824. The values are cached for the public getters.
     */
    private void prepareContentSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (metrics.heightPixels * 0.95);
        lp.width = metrics.widthPixels;
        getWindow().setAttributes(lp);

        windowHeightPx = lp.height;
        windowWidthPx = lp.width;
    }

    private void setPresenter() {
        presenter = new CofMainActivityPresenter();
        presenter.onLoad(this);
    }

    private void prepareDataAndView()
    {
        prepareToolbar();
        // getExtras() and the payment are assumed non-null; a missing extra fails here.
        mPayment = (Payment) getIntent().getExtras().getSerializable(KEY_PAYMENT);

        // The amount string must parse as an integer, otherwise NumberFormatException is thrown
        // while the screen is being created.
        int correctAmountInt = Integer.parseInt(mPayment.getAmount());
        String correctAmout = priceFormatter.formatPenniesToZl(Integer.valueOf(mPayment.getAmount()));

        viewHolder.mTvAmount.setText(" " + correctAmout + " " + mPayment.getCurrency());
        viewHolder.mIvCvcInfo.setOnClickListener(onClick);

        // The card name field is made non-focusable, so a tap fires the click listener (which
        // opens card selection) rather than bringing up the keyboard.
        viewHolder.mEtCardName.setFocusable(false);
        viewHolder.mEtCardName.setOnClickListener(onClick);


        viewHolder.mBtnAddCard.setOnClickListener(onClick);
        viewHolder.mBtnAccept.setOnClickListener(onClick);
    }

    private void prepareToolbar() {
        setSupportActionBar(viewHolder.toolbar);
        // Any exception here, such as a null support action bar, is swallowed, which leaves the
        // toolbar partly configured.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            viewHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            initToolbarForView(R.menu.cof_menu_main, new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.toolbar_item_cards_list) {
                        CofInAppModule.startCofCardsListView(CofMainActivity.this);
                    }
                    // Returning false reports the item as not consumed, even after the cards list
                    // screen has been started.
                    return false;
                }
            }, R.string.cof_main_activity_title);

        } catch (Exception ignore) {
        }
    }

    private Toolbar initToolbarForView(int menu, Toolbar.OnMenuItemClickListener listener, Integer title) {
        // Clearing first keeps repeated calls from onResume and onBackPressed from stacking
        // duplicate menu items.
        viewHolder.toolbar.getMenu().clear();
        viewHolder.toolbar.inflateMenu(menu);
        viewHolder.toolbar.setOnMenuItemClickListener(listener);
        if (title != null) {
            viewHolder.toolbar.setTitle(title);
        }
        return viewHolder.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        prepareToolbar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both operands are plain booleans, so the non-short-circuit & behaves like &&. The flag
        // is cleared before reloading, so one request causes one reload.
        if (reloadCards & hasFocus) {
            reloadCards = false;
            presenter.getCards();
        }
        Logs.e("Has focus " + hasFocus);
    }

    public Toolbar getToolbar() {
        return viewHolder.toolbar;
    }

    @Override
    public void hideNoCardsContainer() {
        viewHolder.mLlNoCardsContainer.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void showNoCardsContainer() {
        viewHolder.mLlNoCardsContainer.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void hideCardsContainer() {
        viewHolder.mLlAcceptContainer.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void showCardsContainer() {
        viewHolder.mLlAcceptContainer.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void showCardsListDialog(ArrayList<Card> cards) {
        // A fresh dialog is built on each call and replaces the previous reference.
        mDialogCardsList = new MaterialDialog.Builder(this)
                .title(R.string.accept_view_fragment_cards_choose_card)
                .titleColorRes(R.color.cof_theme_color)
                .customView(R.layout.cof_dialog_linear_layout, false)
                .build();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dialog takes 80% of the display width and 70% of its height, for example 1080x1920
        // gives 864x1344.
        mDialogCardsList.getWindow().setLayout((int) (metrics.widthPixels*0.8), (int) (metrics.heightPixels*0.7));


        LinearLayout container = (LinearLayout)mDialogCardsList.getCustomView().findViewById(R.id.dialog_list_ll_container);
        prepareCardsListInDialog(container, cards);
    }

    private void prepareCardsListInDialog(LinearLayout container, ArrayList<Card> cards) {
        // Old rows are removed so that repeated calls do not duplicate cards.
        container.removeAllViews();
        mDialogCardsList.show();

        // An empty list shows the dialog with no rows.
        for (final Card card: cards) {
            final View row = getLayoutInflater().inflate(R.layout.cof_item_cards_list, null);

            TextView tvCardName = (TextView) row.findViewById(R.id.item_card_list_tv_card_name);
            row.findViewById(R.id.item_card_list_v_delimiter).setVisibility(View.VISIBLE);
            tvCardName.setText(card.getDescription());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a row hands that card to the presenter and closes the dialog.
                    presenter.setPaymentCard(card);
                    hideCardsListDialog();
                }
            });
            container.addView(row);
        }
    }

    @Override
    public void hideCardsListDialog() {
        // Dismiss errors are ignored, which covers a call made before any dialog was built, when
        // mDialogCardsList is still null.
        try{
            mDialogCardsList.dismiss();
        } catch(Exception e){

        }
    }

    @Override
    public void showPaymentSuccessDialog() {
        showSimpleDialog(R.string.cof_main_activity_title, R.string.accept_view_fragment_pending_ok);
    }

    @Override
    public void hidePaymentSuccessDialog() {
        hideSimpleDialog();
    }

    /**
     * One shared listener routes clicks by comparing the view's identity with the views held in
     * viewHolder.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == viewHolder.mBtnAccept) {
                presenter.onAcceptPressed();
            } else if (v == viewHolder.mBtnAddCard) {
                presenter.onAddCardPressed();
            } else if (v == viewHolder.mEtCardName) {
                presenter.onCardPressed();
            } else if (v == viewHolder.mIvCvcInfo) {
                // The CVC icon shows a hint dialog locally instead of going through the presenter.
                showSimpleDialog(R.string.cof_main_activity_hint_cvc, R.string.cards_new_fragment_dialog_hint_cvc);

            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cof_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showPaymentSuccesfullDialog() {
        // Confirming dismisses the dialog and then goes back, which closes this screen when no
        // fragment is on the back stack.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .positiveText(R.string.general_ok_capital)
                .content(R.string.cof_main_activity_success_dialog_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // When exactly one fragment entry remains, the pop below brings back this activity's own
        // content, so the main toolbar is restored beforehand.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            prepareToolbar();
        super.onBackPressed();
    }

    /**
     * Looks up each view once by id from an activity whose layout is already set; the fields are
     * package-visible and read directly by the activity.
     */
    public static class ViewHolder {
        TextView mTvAmount;
        EditText mEtCardName;
        Button mBtnAccept;
        Button mBtnAddCard;

        LinearLayout mLlAcceptContainer;
        LinearLayout mLlNoCardsContainer;

        EditText mEtCvc;
        ImageView mIvCvcInfo;
        Toolbar toolbar;

        public ViewHolder(Activity view) {
            mTvAmount = (TextView) view.findViewById(R.id.cof_main_activity_tv_ammount);
            mEtCardName = (EditText) view.findViewById(R.id.cof_main_activity_et_card_name);
            mBtnAccept = (Button) view.findViewById(R.id.cof_main_activity_btn_accept_payment);
            mBtnAddCard = (Button) view.findViewById(R.id.cof_main_activity_btn_add_card);

            mLlAcceptContainer = (LinearLayout) view.findViewById(R.id.cof_main_activity_ll_accept_container);
            mLlNoCardsContainer = (LinearLayout) view.findViewById(R.id.cof_main_activity_ll_no_cards_container);

            mEtCvc = (EditText) view.findViewById(R.id.cof_main_activity_et_cvc);
            mIvCvcInfo = (ImageView) view.findViewById(R.id.cof_main_activity_iv_cvc_question);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        }
    }
}
