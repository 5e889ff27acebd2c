package pl.tallatia.api.soap;

import java.util.ArrayList;
import java.util.Date;

import pl.tallatia.api.util.TallatiaTimeUtils;

/**
 * Class represents TransactionsList response from server.
 */
public class TransactionsListSoapEngineResponse extends SoapEngineResponse
{
	/**
	 * Transactions retrieved successfully.
	 */
	public static final int STATUS_OK = 1;
	/**
	 * Session token has expired.
	 */
	public static final int STATUS_SESSION_EXPIRED = 5;
	/**
	 * No transactions.
	 */
	public static final int STATUS_LIST_EMPTY = 0;
	
	/**
	 * This field is final, so the list can be changed but never replaced.
	 */
	final ArrayList<Transaction> alTransactions = new ArrayList<Transaction>();
	/**
	 * Get transactions.
	 * @return List of {@link Transaction}.
	 */
	public ArrayList<Transaction> getTransactions() {
		return alTransactions;
	}

	/**
	 * Transaction.
	 * 
	 */
	public static class Transaction {
		/**
		 * Transaction failed.
		 */
		public static final int STATUS_FAILED = 0;
		/**
		 * Transaction succeed.
		 */
		public static final int STATUS_SUCCEED = 1;
		
		/**
		 * Package-private fields, filled either by the full constructor or directly from this
		 * package.
		 */
		int status;
		int amount; 
		String id;
		String phone;
		String cardId;
		String transactionId;
		String desc;
		String currency;
		Date created;
		
		/**
		 * Creates transaction with all fields.
		 * @param status Status of transaction.
		 * @param amount Amount.
		 * @param id Id
		 * @param phone Phone.
		 * @param cardId Card id.
		 * @param transactionId Transaction id.
		 * @param createdString Created string.
		 * @param desc Description.
		 * @param currency Currency.
		 */
		public Transaction(int status, int amount, String id, String phone, String cardId,
				String transactionId, String createdString, String desc, String currency) {
			this.status = status;
			this.amount = amount;
			this.id = id;
			this.phone = phone;
			this.cardId = cardId;
			this.transactionId = transactionId;
			this.desc = desc;
			this.currency = currency;
			// The text is parsed into a Date by TallatiaTimeUtils. Reading it back through getCreated
			// reformats it, so the text returned may differ from the input.
			setCreated(createdString);
		}

		/**
		 * Creates empty transaction.
		 */
		public Transaction() {
		}
		/**
		 * Get Id.
		 * @return Id.
		 */
		public String getId() {
			return id;
		}
		/**
		 * Get phone.
		 * @return Phone.
		 */
		public String getPhone() {
			return phone;
		}
		/**
		 * Get currency.
		 * @return Currency.
		 */
		public String getCurrency() {
			return currency;
		}
		/**
		 * Set currency.
		 * @param currency Currency.
		 */
		public void setCurrency(String currency) {
			this.currency = currency;
		}
		/**
		 * Get card id.
		 * @return Card id.
		 */
		public String getCardId() {
			return cardId;
		}
		/**
		 * Get status.
		 * 0 - Failed, 1 - Succeed.
		 * @return Status.
		 */
		public int getStatus() {
			return status;
		}
		/**
		 * Get transaction id.
		 * @return Transactions id.
		 */
		public String getTransactionId() {
			return transactionId;
		}
		/**
		 * Get amount.
		 * @return Amount.
		 */
		public int getAmount() {
			return amount;
		}
		/**
		 * Get amount as string.
		 * @return Amount value as string.
		 */
		public String getAmountAsString() {
			// amount in grosz -> return in zl
			return ((double)amount / 100) + " zl";
		}

		/**
		 * Sets created date.
		 * @param createdString Creation date as string.
		 */
		public void setCreated(String createdString) {
			this.created = TallatiaTimeUtils.convertStringToDate(createdString);
		}

		/**
		 * Get created.
		 * @return Creation date as string.
		 */
		public String getCreated() {
			// This converts the stored Date back to a string on every call. With the empty
			// constructor, created stays null until setCreated is called.
			return TallatiaTimeUtils.convertDateToString(created);
		}
		
		/**
		 * Get related data. 
		 * @return Related data.
		 */
		public RelatedData getRelatedData() {
			return relatedData;
		}

		/**
		 * No constructor or setter here assigns this field, so it is null unless code in this
		 * package sets it.
		 */
		RelatedData relatedData;
		
		/**
		 * Get description.
		 * @return Description.
		 */
		public String getDesc() {
			return desc;
		}

		/**
		 * Sets description.
		 * @param desc Description.
		 */
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
	
	/**
	 * Related data.
	 * 
	 */
	public static class RelatedData {
		
		String productName;
		String serviceProviderName;
		/**
		 * There is no unit shown for this amount, so it is not assumed to be in grosz.
		 */
		int amount;
		String barcode;
		
		/**
		 * Get product name.
		 * @return Product name.
		 */
		public String getProductName() {
			return productName;
		}

		/**
		 * Get service provider name.
		 * @return Service provider name.
		 */
		public String getServiceProviderName() {
			return serviceProviderName;
		}

		/**
		 * Get amount.
		 * @return Amount
		 */
		public int getAmount() {
			return amount;
		}

		/**
		 * Get barcode.
		 * @return Barcode.
		 */
		public String getBarcode() {
			return barcode;
		}

	}
	

}
