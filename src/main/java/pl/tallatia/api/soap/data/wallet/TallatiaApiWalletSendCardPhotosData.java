/*
 * Holds the front and back photo files of a card and the card's id in final fields. The
 * constructor sets them once and the getters read them back; nothing checks the arguments.
 */
package pl.tallatia.api.soap.data.wallet;

import java.io.File;

public class TallatiaApiWalletSendCardPhotosData
{

    private final File cardFront;
    private final File cardBack;
    private final String cardId;

    public TallatiaApiWalletSendCardPhotosData(final File cardFront, final File cardBack, final String cardId)
    {
        this.cardFront = cardFront;
        this.cardBack = cardBack;
        this.cardId = cardId;
    }

    public File getCardBack()
    {
        return cardBack;
    }

    public File getCardFront()
    {
        return cardFront;
    }

    public String getCardId()
    {
        return cardId;
    }
}
