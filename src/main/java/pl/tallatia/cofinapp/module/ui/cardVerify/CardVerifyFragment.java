/*
 * Shows the card verification form and passes the toolbar's verify action to
 * CardVerifyFragmentPresenter, which checks the CVC and runs the 3DS calls. onCreateView inflates
 * the layout, binds its views into ViewHolder and only then creates the presenter, because the
 * presenter reads viewHolder and mCard straight from this fragment. The presenter calls back
 * through showInfoDialog and the base fragment's toast and progress methods. The toolbar menu and
 * title are set again on every resume.
 */
package pl.tallatia.cofinapp.module.ui.cardVerify;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.ui.base.BaseFragment;

public class CardVerifyFragment extends BaseFragment implements CardVerifyFragmentPresenter.CardVerifyListener {

    /**
     * Created anew in each onCreateView, so a recreated view gets a fresh presenter with no
     * transaction.
     */
    private CardVerifyFragmentPresenter presenter;

    public ViewHolder viewHolder;

    /**
     * The presenter dereferences this card's id when save is clicked and again in the initialize
     * callback, so it must hold a card before the verify item is tapped.
     */
    public Card mCard;

    /**
     * Each showInfoDialog call replaces this reference, so hideInfoDialog can close only the most
     * recently opened dialog.
     */
    private MaterialDialog mInfoDialog;

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Views are compared by identity, and only the CVC hint icon opens a dialog; a click
            // from any other view does nothing.
            if (view == viewHolder.mIvHintCvc) {
                showInfoDialog(R.string.cards_new_fragment_dialog_hint_cvc);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cof_fragment_card_new, container, false);
        viewHolder = new ViewHolder(view);
        // Must follow the ViewHolder creation, because the presenter's validation reads mEtCvc
        // from viewHolder.
        setPresenter();
        return view;
    }

    /**
     * Define presenter object in this method. Pass view object to presenter
     */
    private void setPresenter() {
        presenter = new CardVerifyFragmentPresenter();
        presenter.onLoad(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so coming back from a later screen that set its own menu puts
        // the verify item and title back.
        changeToolbar();
    }


    @Override
    public void showInfoDialog(int contentResId) {
        // The OK button dismisses the dialog itself, so the caller does not need to close it.
        mInfoDialog = new MaterialDialog.Builder(getActivity())
                .content(contentResId)
                .theme(Theme.LIGHT)
                .positiveText(R.string.general_ok_capital)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void hideInfoDialog() {
        // Any exception is swallowed, including the one raised when no dialog has been shown yet
        // and mInfoDialog is still null.
        try {
            mInfoDialog.dismiss();
        } catch (Exception ex) {

        }
    }

    private void changeToolbar(){
        initializeToolbarForView(R.menu.cof_menu_card_verify, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the verify item is consumed; returning false for any other id leaves that
                // item to other handlers.
                if (item.getItemId() == R.id.toolbar_item_verify_card) {
                    presenter.onSaveClicked();
                    return true;
                }
                return false;
            }
        }, R.string.cards_new_fragment_title_verify);
    }

    /**
     * Holds the form's views, looked up once per inflated layout; the presenter reads mEtCvc from
     * here for both validation and the transaction.
     */
    public class ViewHolder {

        ImageView mIvHintName, mIvHintNumber, mIvHintCvc, mIvHintDate;
        EditText mEtCardName, mEtCardNumber, mEtExpiryDate, mEtCvc;
        RelativeLayout mRlCvcContainer;

        public ViewHolder(View view) {
            mEtCardName = (EditText) view.findViewById(R.id.cof_card_new_fragm_et_card_name);
            mEtCardNumber = (EditText) view.findViewById(R.id.cof_card_new_fragm_et_card_number);
            mEtExpiryDate = (EditText) view.findViewById(R.id.cof_card_new_fragm_et_date);
            mEtCvc = (EditText) view.findViewById(R.id.cof_card_new_fragm_et_cvc);

            mIvHintCvc = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_cvc);
            mIvHintDate = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_date);
            mIvHintName = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_name);
            mIvHintNumber = (ImageView) view.findViewById(R.id.cof_card_new_fragm_iv_hint_number);
            mRlCvcContainer = (RelativeLayout) view.findViewById(R.id.cof_card_new_fragm_rl_cvc);
        }

    }
}
