/*
 * Shows the user's stored payment cards and lets them pick one, verify one, add one or start the
 * selector flow. Picking a card, or a successful result from the selector webview, finishes the
 * host activity. The list is always rebuilt from the cards saved in PrefsTransaction. A
 * SoapCardsListTask started in onCreateView saves fresh cards there and rebuilds the view.
 * mAsyncTaskWorking, set by the selector request's start and end callbacks, blocks card taps and
 * menu items while that request runs. Results from launched activities come back through
 * onActivityResult, which either finishes the host or rebuilds the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAddActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiMasterpassWebviewActivity;
import pl.tallatia.api.mpm.util.TallatiaApiCardPseudoAdapterListener;
import pl.tallatia.api.mpm.util.TallatiaApiCardsPseudoAdapter;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.GetMasterpassSelectorLinkSoapEngineResponse;
import pl.tallatia.api.soap.ShoppingCart;
import pl.tallatia.api.soap.data.SoapGetMasterpassSelectorData;
import pl.tallatia.api.soap.listener.SoapCardsListListener;
import pl.tallatia.api.soap.listener.SoapGetMasterpassSelectorListener;
import pl.tallatia.api.soap.task.SoapCardsListTask;
import pl.tallatia.api.soap.task.SoapGetMasterpassSelectorTask;
import pl.tallatia.api.util.Log;

public class TallatiaApiCardListFragment extends TallatiaApiBaseFragment {

    private static final String TAG = TallatiaApiCardListFragment.class.getSimpleName();

    // vars

    // local
    private ArrayList<Card> mCards;
    /**
     * True only between onTaskStart and onTaskEnd of the selector request. While it is set, card
     * callbacks and menu items are ignored, so no second request or navigation starts mid-request.
     * The card list refresh never changes it.
     */
    private boolean mAsyncTaskWorking = false;


    // pseudo adapter for cards view
    private TallatiaApiCardsPseudoAdapter mCardsPseudoAdapter;

    // views
    private LinearLayout mLinearLayoutCards;

    // listeners and tasks

    // listener for events from TallatiaApiCardsPseudoAdapter
    private TallatiaApiCardPseudoAdapterListener mCardPseudoAdapterListener =
            new TallatiaApiCardPseudoAdapterListener() {
                @Override
                public void onMasterPassSelectorClicked() {
                    // All three adapter callbacks use this same busy guard before acting.
                    if (mAsyncTaskWorking) {
                        return;
                    }
                    startMasterpassSelector();
                }

                @Override
                public void onCardSelected(Card card) {
                    if (mAsyncTaskWorking) {
                        return;
                    }
                    selectCard(card);
                }

                @Override
                public void onCardAuthSelected(Card card) {
                    if (mAsyncTaskWorking) {
                        return;
                    }
                    startCardVerify(card);
                }
            };

    /**
     * onTaskStart and onTaskEnd bracket the busy flag and the progress indicator. The three
     * failure callbacks all show the same selector error toast and leave the list as it is.
     */
    private SoapGetMasterpassSelectorListener getMasterpassSelectorListener =
            new SoapGetMasterpassSelectorListener() {

                @Override
                public void onUnexpectedError() {
                    Toast.makeText(getActivity(), R.string.resp_selector_error,
                            Toast.LENGTH_LONG).show();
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
                    Toast.makeText(getActivity(), R.string.resp_selector_error,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStatusOk(GetMasterpassSelectorLinkSoapEngineResponse response) {

                    // The redirect URL is saved and committed before the webview activity starts,
                    // because the intent carries no extras. Its result returns to onActivityResult
                    // under the selector request code.
                    String redirectUrl = response.getRedirectUrl();
                    PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
                    prefsTransaction.setRedirectUrl(redirectUrl);
                    Log.d(TAG, "redirect url " + redirectUrl);
                    prefsTransaction.commit(getAppContext());

                    Intent intent = new Intent(getActivity(),
                            TallatiaApiMasterpassWebviewActivity.class);
                    startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_MASTERPASS);
                }

                @Override
                public void onStatusError() {
                    Toast.makeText(getActivity(), R.string.resp_selector_error,
                            Toast.LENGTH_LONG).show();
                }
            };

    /**
     * Only the two success callbacks act; the others are empty. A failed refresh therefore leaves
     * the list built from the previously stored cards and shows no progress.
     */
    private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskEnd() {

        }

        @Override
        public void onUnexpectedError() {

        }

        @Override
        public void onStatusOk(ArrayList<Card> cardArrayList) {
            updateCardList(cardArrayList);
        }

        @Override
        public void onStatusListEmpty() {
            // An empty response becomes an empty list, so the stored cards are overwritten and the
            // rebuilt view shows the empty-list toast.
            ArrayList<Card> cardArrayList = new ArrayList<Card>();
            updateCardList(cardArrayList);
        }

        @Override
        public void onStatusSessionExpired() {

        }

        private void updateCardList(ArrayList<Card> cards) {
            // Returns without saving anything once the fragment is detached, since getActivity()
            // would be null.
            if (getActivity() == null) {
                return;
            }
            PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
            // Saved before the rebuild, because initCardsView reads the cards back from prefs
            // rather than taking them as a parameter.
            prefsTransaction.setCards(cards);
            prefsTransaction.commit(getAppContext());

            Log.d(TAG, "update cards list view");

            // Posted with runOnUiThread so the views are rebuilt on the UI thread, whichever
            // thread delivers the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initCardsView();
                }
            });
        }
    };

    // methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.upaidapi_fragment_card_list, container, false);
        setHasOptionsMenu(true);
        // Must run before initCardsView, which hands mLinearLayoutCards to the adapter as the
        // container for card rows.
        findViews(view);
        // Shows the already stored cards at once; the refresh below replaces them when the server
        // answers.
        initCardsView();

        setTextViewPhone((TextView) view.findViewById(R.id.upaidapi_fragment_textview_phone));

        // update cards list
        SoapCardsListTask soapCardsListTask = new SoapCardsListTask(mCardsListListener);
        soapCardsListTask.execute();

        return view;
    }

    private void findViews(View layout) {
        mLinearLayoutCards =
                (LinearLayout) layout
                        .findViewById(R.id.upaidapi_fragment_cardlist_linearlayout_cards);
    }

    /**
     * Rebuilds the card rows from the cards in prefs, creating a new adapter on each call. A null
     * stored list becomes an empty one, so the adapter always gets a list and the empty-list toast
     * shows when there are zero cards.
     */
    private void initCardsView() {
        Log.d(TAG, "initCardsView");
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());

        mCards = new ArrayList<>();
        mCards = prefsTransaction.getCards();
        if (mCards == null) {
            mCards = new ArrayList<Card>();
        }
        mCardsPseudoAdapter =
                new TallatiaApiCardsPseudoAdapter(getBaseActivity(), mCardPseudoAdapterListener,
                        mLinearLayoutCards, mCards);
        mCardsPseudoAdapter.initializeViewWithItems();
        Log.d(TAG, "get cards " + mCards.size());
        if (mCards != null && mCards.size() == 0) {
            Toast.makeText(getAppContext(), R.string.upaidapi_card_listy_empty,
                    Toast.LENGTH_LONG).show();
        }
    }

    // handles finishing some activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "request " + requestCode + " result " + resultCode);

        // user added card by masterpass wizard
        if (requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_MASTERPASS
                && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK from the selector request finishes with RESULT_OK. The logout check
            // below applies to any request code. Every other outcome, such as an added or verified
            // card or a cancel, falls through to rebuilding the list from prefs.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        // finish the activity chain
        else if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT) {
            // Passes the logout code on so this activity's caller receives the same result.
            getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
            getActivity().finish();
        }
        // initialize view so user may see his added card
        else {
            Log.d(TAG, "onActivityResult - initializing card adapter");
            initCardsView();
        }
    }

    /**
     * Builds a one-item cart from the first stored product, with quantity 1 and that product's
     * amount. It sends the cart with the partner id as a string and a fixed currency string. The
     * product list must hold at least one entry. The response is handled by
     * getMasterpassSelectorListener.
     */
    private void startMasterpassSelector() {
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
        // create single product cart
        TallatiaApiProduct product = prefsTransaction.getProducts().get(0);
        ShoppingCart cart =
                new ShoppingCart(product.getItemId(), "", 1, product.getAmount());

        // create data holder
        SoapGetMasterpassSelectorData data =
                new SoapGetMasterpassSelectorData("",
                        String.valueOf(prefsTransaction.getPartnerId()),
                        "PLN", cart);

        // call soap method
        SoapGetMasterpassSelectorTask task =
                new SoapGetMasterpassSelectorTask(getMasterpassSelectorListener, data);
        task.execute();
    }

    private void startCardVerify(Card card) {
        // Authorized cards need no verification, so a tap on one does nothing; locked cards only
        // get a toast.
        if (card.isAuthorized()) {
            return;
        }
        if (card.isLocked()) {
            Toast.makeText(getActivity(), R.string.upaidapi_card_is_locked, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Log.d(TAG, "card verification view starting");

        Intent intent = new Intent(getActivity(), TallatiaApiCardAddActivity.class);
        // The boolean extra marks verify mode for the add activity. The card itself goes through
        // prefs, committed before launch, and the result returns under the verify request code.
        intent.putExtra("intent_extra_card_verify", true);
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
        prefsTransaction.setCardToVerify(card);
        prefsTransaction.commit(getAppContext());
        startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_VERIFY);
    }

    private void selectCard(Card card) {
        // Locked cards cannot be chosen.
        if (card.isLocked()) {
            Toast.makeText(getActivity(), R.string.upaidapi_card_is_locked, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
        // The chosen card is handed on only through prefs, committed before the host finishes with
        // RESULT_OK.
        prefsTransaction.setCard(card);
        prefsTransaction.commit(getAppContext());

        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    // menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.upaidapi_menu_cardlist, menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false while the selector request runs swallows add and home taps.
        if (mAsyncTaskWorking) {
            return false;
        }
        int itemId = item.getItemId();
        // adding card
        if (itemId == R.id.upaidapi_menu_add) {
            Intent intent = new Intent(getActivity(), TallatiaApiCardAddActivity.class);
            startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD);
        } else if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
