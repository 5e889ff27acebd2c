/*
 * Drives CardsListFragment: it asks ApiEngine for the card list and for hard deletion of a card,
 * and turns the listener callbacks into calls on the fragment's show and hide methods. A load runs
 * onStart (hide list and empty text, show spinner), then success or one of the error toasts, then
 * onEnd (stop pull-to-refresh and spinner). A successful delete shows a confirmation dialog and
 * starts a fresh load, so the list is rebuilt from the server.
 */
package pl.tallatia.cofinapp.module.ui.cardListFragment;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.DeleteCardHardListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.GetCardsListener;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetCardsResponse;
import pl.tallatia.cofinapp.module.ui.base.BasePresenter;
import pl.tallatia.cofinapp.module.ui.cardNewFragment.CardNewFragment;
import pl.tallatia.cofinapp.module.ui.cardNewFragment.OnRefreshCardListListener;

public class CardsListFragmentPresenter extends BasePresenter<CardsListFragment> {

    @Override
    public void onLoad(CardsListFragment view) {
        super.onLoad(view);
        getCards();
    }

    public void getCards() {
        ApiEngine.getCards(getCardsListener);
    }

    protected void onDeleteCardClicked(final Card card) {
        getView().showDeleteCardDialog(card);
    }

    protected void deleteCard(Card card) {
        // The card id is sent in its string form.
        ApiEngine.deleteCardHard(card.getId().toString(), deleteCardHardListener);
    }

    /**
     * Pushes the new-card screen onto the back stack under "newCard" and hands it the listener, so
     * that screen can ask this list to refresh through onRefresh.
     */
    void onAddCardPressed(OnRefreshCardListListener listener) {
        CardNewFragment fragment = new CardNewFragment();
        getView().startNewFragment(fragment, true, "newCard", null);
        fragment.setupListener(listener);
    }

    private GetCardsListener getCardsListener = new GetCardsListener() {
        @Override
        public void onSuccess(GetCardsResponse response) {
            // A null list and an empty list both count as no cards; for example, a response with
            // zero cards shows only the empty-state text, and the list stays hidden from onStart.
            boolean areCardsPresent = response.getCards() != null && response.getCards().size() >= 1;
            if (areCardsPresent) {
                getView().hideEmptyDataInfo();
                getView().showCardsList(response.getCards());
            } else {
                getView().showEmptyDataInfo();
            }
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onCantFindUser() {
            getView().showConfirmToast("Cant find user");
        }

        @Override
        public void onStart() {
            getView().hideCardsList();
            getView().hideEmptyDataInfo();
            getView().showProgress();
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
            getView().onFinishRefresh();
            getView().hideProgress();
        }
    };

    private DeleteCardHardListener deleteCardHardListener = new DeleteCardHardListener() {
        @Override
        public void onSuccess() {
            getView().showSimpleDialog(R.string.cards_fragment_title, R.string.resp_cards_list_edit_ok);
            // Reloads so the deleted card disappears, which runs the full onStart, result, onEnd
            // cycle of the list load.
            getCards();
        }

        @Override
        public void onStart() {
            // Deletion uses the blocking progress dialog rather than the inline spinner, and onEnd
            // removes it.
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String message) {
            getView().showConfirmToast("Error: " + message);
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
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
     * Everything the presenter needs from its view; the show and hide calls come in pairs so that
     * onStart can reset the screen before each load.
     */
    public interface CardsListInterface {
        public void showProgress();
        public void showEmptyDataInfo();
        public void showCardsList(ArrayList<Card> cardsList);
        public void hideProgress();
        public void hideEmptyDataInfo();
        public void hideCardsList();
        public void onFinishRefresh();
        public void showDeleteCardDialog(Card card);
    }
}
