/*
 * Holds the bill-by-barcode reply: amounts, whether the amount may be zero or edited, product and
 * provider names, VAT rate, service id and ctn.
 */
package pl.tallatia.api.soap;

/**
 * Class represents BillByBarcode response from server.
 */
public class BarcodeSoapEngineResponse extends SoapEngineResponse {
	int amount;
	boolean canZero;
	boolean amountEditable;
	String productName;
	String serviceProviderName;
	int totalAmount;
	int priceVatPercentage;
	int serviceId;
	int ctn;
}
