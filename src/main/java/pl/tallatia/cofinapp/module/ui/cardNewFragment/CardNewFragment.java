/*
 * Shows the add-card form, wires its widgets to a presenter, and displays the dialogs the
 * presenter asks for. onCreateView inflates the layout, binds the widgets into a ViewHolder,
 * creates the presenter and hands it this fragment through onLoad, then attaches one shared click
 * listener. Hint icons open an info dialog with a fixed message, while the date field and save
 * button forward to the presenter. The presenter and holder are assigned only in onCreateView, so
 * the click handler and the verify dialog callback depend on the view having been created first.
 */
package pl.tallatia.cofinapp.module.ui.cardNewFragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.ui.base.BaseFragment;
import pl.tallatia.cofinapp.module.utils.CardNumberWatcherFixed;

/**
 * Card new Fragment - Add new card view.
 */
public class CardNewFragment extends BaseFragment implements CardNewFragmentPresenter.CardEditInterface,
        OnBackPressedListener {

    /**
     * Reassigned on every onCreateView, so it always refers to the widgets of the most recently
     * inflated view.
     */
    public ViewHolder viewHolder;
    /**
     * Holds only the latest info dialog; showing another replaces the reference, so hideInfoDialog
     * dismisses only that newest one.
     */
    private MaterialDialog mInfoDialog;
    /**
     * Same rule as the info dialog: only the last verify dialog shown is reachable for dismissal.
     */
    private MaterialDialog mVerifyDialog;
    private OnRefreshCardListListener onRefreshCardListListener;
    private CardNewFragmentPresenter presenter;


    /**
     * One listener serves every clickable widget and finds the source by reference comparison with
     * the holder fields; a view matching none of them is ignored.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == viewHolder.mIvHintCvc) {
                showInfoDialog(R.string.cards_new_fragment_dialog_hint_cvc);
            } else if (v == viewHolder.mIvHintDate) {
                showInfoDialog(R.string.cards_new_fragment_dialog_hint_date);
            } else if (v == viewHolder.mIvHintName) {
                showInfoDialog(R.string.cards_new_fragment_dialog_hint_name);
            } else if (v == viewHolder.mIvHintNumber) {
                showInfoDialog(R.string.cards_new_fragment_dialog_hint_number);
            } else if (v == viewHolder.mEtExpiryDate) {
                // The date field is made non-focusable in setWidgetsClickable, so a tap arrives
                // here as a click and the presenter decides how the date is entered.
                presenter.onDateFieldPressed();
            } else if (v == viewHolder.mBtnSave) {
                presenter.onSaveClicked();
            }
        }
    };

    public CardNewFragment() {
    }

    @Override
    public boolean onBackPressedClick() {
        // The listener is set only through setupListener; if it was never called no refresh is
        // requested on back press. Returning false leaves the back navigation itself to
        // the caller.
        if (onRefreshCardListListener != null) {
            onRefreshCardListListener.onRefresh();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cof_fragment_card_new, container, false);
        // The holder must exist before the next two calls, because the presenter callbacks and the
        // click listener read its fields.
        viewHolder = new ViewHolder(view);

        // The presenter is created before any listener is attached, so no click can reach a null
        // presenter.
        setPresenter();
        setWidgetsClickable();
        return view;
    }

    /**
     * Replaces any earlier listener; passing null clears it, so a later back press requests no
     * refresh.
     */
    public void setupListener(OnRefreshCardListListener listener) {
        this.onRefreshCardListListener = listener;
    }

    private void setPresenter() {
        presenter = new CardNewFragmentPresenter();
        presenter.onLoad(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is reconfigured on every resume, so returning to this fragment restores its
        // own menu and title.
        changeToolbar();
    }

    @Override
    public void showVerifyDialog() {
        // With cancelable false, a back press or outside tap does not close the dialog, so the
        // user leaves through the OK callback, which asks the presenter to load the single card.
        mVerifyDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.cards_new_fragment_verify_dialog_message)
                .theme(Theme.LIGHT)
                .positiveText(R.string.general_ok_capital)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction
                            which) {
                        presenter.getSingleCard();
                    }
                })
                .show();
    }

    @Override
    public void hideVerifyDialog() {
        try {
            // Any exception from dismiss is swallowed, including the one from a null field when no
            // verify dialog has been shown, so calling hide before show does not throw.
            mVerifyDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void showInfoDialog(int messageResId) {
        mInfoDialog = new MaterialDialog.Builder(getActivity())
                .content(messageResId)
                .theme(Theme.LIGHT)
                .positiveText(R.string.general_ok_capital)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                            DialogAction which) {
                        // The OK button dismisses the dialog explicitly and triggers nothing else.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void hideInfoDialog() {
        try {
            // As with the verify dialog, hiding before any info dialog exists is caught and
            // ignored.
            mInfoDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private void changeToolbar() {
        initializeToolbarForView(R.menu.cof_menu_card_new, new Toolbar.OnMenuItemClickListener
                () {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The switch has only a default branch, so every menu item click returns
                        // false, reporting the event as not consumed.
                        switch (item.getItemId()) {
                            default:
                                return false;
                        }
                    }
                }, R.string.cards_new_fragment_title);
    }

    private void setWidgetsClickable() {
        viewHolder.mEtExpiryDate.setFocusable(false);
        viewHolder.mEtExpiryDate.setOnClickListener(onClick);
        viewHolder.mEtCardNumber.addTextChangedListener(new CardNumberWatcherFixed(viewHolder.mEtCardNumber));
        viewHolder.mIvHintNumber.setOnClickListener(onClick);
        viewHolder.mIvHintCvc.setOnClickListener(onClick);
        viewHolder.mIvHintDate.setOnClickListener(onClick);
        viewHolder.mIvHintName.setOnClickListener(onClick);
        viewHolder.mBtnSave.setOnClickListener(onClick);
    }

    /**
     * Looks up each widget once by id from the inflated view; the casts assume the layout declares
     * these widget types. The card name and CVC fields are bound here but receive no listener in
     * this fragment.
     */
    public static class ViewHolder {
        Button mBtnSave;
        EditText mEtCardName;
        EditText mEtCardNumber;
        EditText mEtExpiryDate;
        EditText mEtCvc;
        ImageView mIvHintNumber;
        ImageView mIvHintCvc;
        ImageView mIvHintDate;
        ImageView mIvHintName;

        public ViewHolder(View view) {
            this.mEtCardName = (EditText) view.findViewById(R.id
                    .cof_card_new_fragm_et_card_name);
            this.mEtCardNumber = (EditText) view.findViewById(R.id
                    .cof_card_new_fragm_et_card_number);
            this.mEtExpiryDate = (EditText) view.findViewById(R.id
                    .cof_card_new_fragm_et_date);
            this.mEtCvc = (EditText) view.findViewById(R.id
                    .cof_card_new_fragm_et_cvc);
            this.mIvHintCvc = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_cvc);
            this.mIvHintDate = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_date);
            this.mIvHintName = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_name);
            this.mIvHintNumber = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_number);
            this.mBtnSave = (Button) view.findViewById(R.id.cof_card_new_fragm_btn_add_card);
        }
    }
}
