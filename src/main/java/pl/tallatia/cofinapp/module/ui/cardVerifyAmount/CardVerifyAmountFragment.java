/*
 * Screen where the user types an amount to verify a card. onCreateView builds the view holder,
 * creates the presenter and registers itself with it, reads the Card and Transaction3DS arguments,
 * and then wires the button. The button and the toolbar's verify item both call
 * presenter.onSaveClicked. That method reads this fragment's public layout and mCard fields, so
 * the arguments must be loaded before any click. The presenter calls back through showInfoDialog
 * and hideInfoDialog.
 */
package pl.tallatia.cofinapp.module.ui.cardVerifyAmount;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.ui.base.BaseFragment;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.Transaction3DS;

public class CardVerifyAmountFragment extends BaseFragment implements CardVerifyAmountFragmentPresenter.CardVerifyAmountListener {

    /**
     * Public so the presenter can reach the amount field. It is assigned in onCreateView and is
     * null before that.
     */
    public ViewHolder layout;

    /**
     * The presenter reads the card id from here when it sends the amount.
     */
    public Card mCard;
    public boolean mRequireAmount = false;

    private CardVerifyAmountFragmentPresenter presenter;
    private MaterialDialog mInfoDialog;
    private Transaction3DS mTransaction3DS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cof_fragment_card_verification_amount, container, false);

        layout = new ViewHolder(view);
        // The presenter must exist before prepareWidgets attaches a click listener that calls it.
        setPresenter();

        getData();
        prepareWidgets();

        return view;
    }

    private void setPresenter() {
        presenter = new CardVerifyAmountFragmentPresenter();
        presenter.onLoad(this);
    }

    private void getData() {
        // getArguments() must be non-null. If "verify_card" is missing, mCard becomes null and the
        // presenter fails later at mCard.getId().
        mCard = (Card) getArguments().getSerializable("verify_card");
        mTransaction3DS = (Transaction3DS) getArguments().getSerializable("transaction");
    }

    private void prepareWidgets() {
        layout.mBtnVerifyCard.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSaveClicked();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so the menu and title are set again
        // each time the screen returns to the front.
        changeToolbar();
    }

    private void changeToolbar() {
        initializeToolbarForView(R.menu.cof_menu_card_verify, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The verify item does the same as the button. Other items return false, so they
                // are not consumed here.
                if ( item.getItemId() == R.id.toolbar_item_verify_card )
                {
                    presenter.onSaveClicked();
                    return true;
                }
                return false;
            }
        }, R.string.cards_new_fragment_title_verify);
    }

    @Override
    public void showInfoDialog(int messageResId) {
        // Each call replaces mInfoDialog, so hideInfoDialog can close only the most recent dialog.
        mInfoDialog = new MaterialDialog.Builder( getActivity() )
                .content(messageResId)
                .theme(Theme.LIGHT)
                .positiveText(R.string.general_ok_capital)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void hideInfoDialog() {
        // mInfoDialog is null until showInfoDialog has run. The catch makes that case, and any
        // failure in dismiss, a no-op.
        try {
            mInfoDialog.dismiss();
        } catch ( Exception e ) {}
    }


    /**
     * Package-private fields let the presenter in the same package read mEtAmount directly.
     */
    public static class ViewHolder {

        EditText mEtAmount;
        Button mBtnVerifyCard;

        public ViewHolder(View view) {
            mEtAmount = (EditText) view.findViewById(R.id.card_verify_amount_fragm_et_freezed_amount);
            mBtnVerifyCard = (Button) view.findViewById(R.id.card_verify_amount_fragm_btn_accept);
        }
    }
}
