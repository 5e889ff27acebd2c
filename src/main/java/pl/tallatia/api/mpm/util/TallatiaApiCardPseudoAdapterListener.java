package pl.tallatia.api.mpm.util;

import pl.tallatia.api.soap.Card;

/**
 * Events of the rows of {@link TallatiaApiCardsPseudoAdapter}.
 */
public interface TallatiaApiCardPseudoAdapterListener {

    /**
     * The Masterpass row, the last one after the cards, was tapped.
     */
    void onMasterPassSelectorClicked();

    /**
     * A verified card was tapped.
     */
    void onCardSelected(Card card);

    /**
     * A card not yet verified was tapped.
     */
    void onCardAuthSelected(Card card);
}
