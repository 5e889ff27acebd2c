/*
 * Declares an empty wallet task class that has no fields or methods.
 */
package pl.tallatia.api.soap.task.wallet;

public class TallatiaApiWalletCardsListTask { }
