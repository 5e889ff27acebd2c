/*
 * Screen listing the user's saved cards, built as a passive view for CardsListFragmentPresenter.
 * The presenter calls the CardsListInterface methods to toggle the progress bar, empty-state text
 * and list. The fragment sends user actions back to it: add from the toolbar, pull-to-refresh,
 * delete taps and confirmations. Cards load when the view is created, on pull-to-refresh, on
 * onRefresh from the new-card screen, and on resume when the static shouldReloadCards flag is
 * raised. The presenter is created in onCreateView, so every other method relies on that having
 * run.
 */
package pl.tallatia.cofinapp.module.ui.cardListFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.ui.base.BaseFragment;
import pl.tallatia.cofinapp.module.ui.cardNewFragment.OnRefreshCardListListener;

public class CardsListFragment extends BaseFragment implements
        CardsListFragmentPresenter.CardsListInterface,
        OnRefreshCardListListener{

    private CardsListAdapter mRvAdapter;
    /**
     * View lookups for the inflated layout, replaced each time onCreateView runs.
     */
    private ViewHolder viewHolder;
    private CardsListFragmentPresenter presenter;

    /**
     * Static, so other code can request a reload without a reference to this fragment; onResume
     * consumes the flag and resets it to false.
     */
    public static boolean shouldReloadCards;

    public static class ViewHolder {
        TextView mTvNoCardsInfo;
        ProgressBar mPbWait;
        RecyclerView mRvCardsList;
        MaterialRefreshLayout mMRlPullToRefresh;

        public ViewHolder(View v) {
            mTvNoCardsInfo = (TextView) v.findViewById(R.id.cards_list_fragm_tv_no_cards);
            mPbWait = (ProgressBar) v.findViewById(R.id.cards_list_fragm_pb);
            mRvCardsList = (RecyclerView) v.findViewById(R.id.cards_list_fragm_rv);
            mMRlPullToRefresh = (MaterialRefreshLayout) v.findViewById(R.id.cards_list_fragm_mrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cof_fragment_cards_list, container, false);
        viewHolder = new ViewHolder(view);
        // Creating the presenter here starts the first card load through onLoad, before the view
        // is even returned.
        setPresenter();
        initPullToRefresh();
        setWidgetsClickable();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is shared, so another fragment may have replaced its menu while this one was
        // hidden; it is set again on every resume.
        initToolbar();
        if(shouldReloadCards) {
            // Clearing the flag after the load request means one raised flag gives exactly one
            // reload.
            presenter.getCards();
            shouldReloadCards = false;
        }
    }

    private void initToolbar() {
        initializeToolbarForView(R.menu.cof_menu_cards_list, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // noinspection SimplifiableIfStatement
                if (id == R.id.toolbar_item_add_new_card) {
                    addNewCard();
                    return true;
                }
                return false;
            }
        }, R.string.cards_fragment_title);
    }

    private void addNewCard() {
        presenter.onAddCardPressed(this);
    }

    private void setPresenter() {
        presenter = new CardsListFragmentPresenter();
        presenter.onLoad(this);
        // onLoad has already fetched the cards, so any pending reload request is dropped to avoid
        // a second fetch on the first resume.
        shouldReloadCards = false;
    }

    private void initPullToRefresh() {
        viewHolder.mMRlPullToRefresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The presenter's onEnd callback calls onFinishRefresh, which stops this pull
                // animation.
                CardsListFragment.this.presenter.getCards();
            }
        });
    }

    @Override
    public void onRefresh() {
        initToolbar();
        presenter.getCards();
    }

    @Override
    public void showProgress() {
        viewHolder.mPbWait.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        viewHolder.mPbWait.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyDataInfo() {
        viewHolder.mTvNoCardsInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyDataInfo() {
        viewHolder.mTvNoCardsInfo.setVisibility(View.GONE);
    }

    @Override
    public void showCardsList(final ArrayList<Card> cards) {
        viewHolder.mRvCardsList.setVisibility(View.VISIBLE);
        mRvAdapter = new CardsListAdapter(cards, new CardsListAdapter.ViewHolder.AdapterOnClick() {
            @Override
            public void onDeleteClicked(int pos) {
                presenter.onDeleteCardClicked(cards.get(pos));
            }
        });
        viewHolder.mRvCardsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewHolder.mRvCardsList.setAdapter(mRvAdapter);
    }

    @Override
    public void hideCardsList() {
        viewHolder.mRvCardsList.setVisibility(View.GONE);
    }

    @Override
    public void onFinishRefresh() {
        viewHolder.mMRlPullToRefresh.finishRefresh();
    }

    @Override
    public void showDeleteCardDialog(final Card card) {
        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .positiveText(R.string.general_yes)
                .negativeText(R.string.general_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .content(R.string.cards_edit_fragment_delete_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        presenter.deleteCard(card);
                    }
                })
                .show();
    }

    private void setWidgetsClickable() {

    }
}
