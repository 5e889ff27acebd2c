/*
 * Rebuilds a LinearLayout as a simple list: one text row per card with its name, number and a
 * state word, then a Masterpass button last. Each call clears the layout and reads mCards again,
 * so after that list changes a new call shows the change. Taps go to the listener: a card row by
 * its authorized flag alone, the button to onMasterPassSelectorClicked.
 */
package pl.tallatia.api.mpm.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.soap.Card;

/**
 * Fills a LinearLayout with one row per card and a last row that opens the Masterpass selector.
 */
public class TallatiaApiCardsPseudoAdapter {

    private final Activity mActivity;
    private final TallatiaApiCardPseudoAdapterListener mListener;
    private final LinearLayout mLayout;
    private final ArrayList<Card> mCards;

    public TallatiaApiCardsPseudoAdapter(Activity activity, TallatiaApiCardPseudoAdapterListener listener,
                                         LinearLayout layout, ArrayList<Card> cards) {
        mActivity = activity;
        mListener = listener;
        mLayout = layout;
        mCards = cards;
    }

    public void initializeViewWithItems() {
        // Clearing first lets a second call redraw instead of appending rows.
        mLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // An empty list leaves only the Masterpass button; mCards must not be null.
        for (final Card card : mCards) {
            // Inflated with the layout for its layout params but not attached; addView below
            // attaches it.
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, mLayout, false);
            // Locked is shown before not verified; an authorized unlocked card gets an empty
            // state, so its text ends in two spaces.
            String state = card.isLocked() ? mActivity.getString(R.string.upaidapi_card_state_locked)
                    : card.isAuthorized() ? "" : mActivity.getString(R.string.upaidapi_card_state_not_verified);
            row.setText(card.getCardName() + "  " + card.getCardNumber() + "  " + state);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the authorized flag decides, so a locked but authorized card still goes
                    // to onCardSelected.
                    if (card.isAuthorized()) {
                        mListener.onCardSelected(card);
                    } else {
                        mListener.onCardAuthSelected(card);
                    }
                }
            });
            mLayout.addView(row);
        }

        Button masterpass = new Button(mActivity);
        masterpass.setText(R.string.upaidapi_masterpass);
        masterpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMasterPassSelectorClicked();
            }
        });
        mLayout.addView(masterpass);
    }
}
