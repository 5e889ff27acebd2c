/*
 * Holds the fixed parameters of one purchase in a batch, plus a response slot that
 * SoapBuyGroupTask fills after calling the engine. Every purchase field is final and set only by
 * the constructor; the response is the one mutable part.
 */
package pl.tallatia.api.soap.task;

import pl.tallatia.api.soap.BuySoapEngineResponse;

public class SoapBuyGroupTaskElement {
	
	/**
	 * Starts as a fresh empty response rather than null, so reading it before the task reaches
	 * this element does not throw.
	 */
	private BuySoapEngineResponse buySoapEngineResponse = new BuySoapEngineResponse();

	private final String itemId;
	private final String data;
	private final String cardId;
	private final String cvc2;
	private final String merchant;
	private final int amount;
	/**
	 * Passed as the force argument of the first buy call; a forced retry ignores it and always
	 * uses true.
	 */
	private final boolean force;
	
	public SoapBuyGroupTaskElement(int amount, String itemId, String data, String cardId, String cvc2, String merchant, boolean force) {
		this.itemId = itemId;
		this.data = data;
		this.cardId = cardId;
		this.cvc2 = cvc2;
		this.merchant = merchant;
		this.amount = amount;
		this.force = force;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public String getData() {
		return data;
	}
	
	public String getCardId() {
		return cardId;
	}
	
	public String getCvc2() {
		return cvc2;
	}
	
	public String getMerchant() {
		return merchant;
	}
	
	public int getAmount() {
		return amount;
	}

	public boolean isForce() {
		return force;
	}

	/**
	 * Called by SoapBuyGroupTask with the final response, which after a status-10 retry is the
	 * retry's answer.
	 */
	public void setBuySoapEngineResponse(BuySoapEngineResponse buySoapEngineResponse) {
		this.buySoapEngineResponse = buySoapEngineResponse;
	}	
	
	public BuySoapEngineResponse getBuySoapEngineResponse() {
		return buySoapEngineResponse;
	}
	
}
