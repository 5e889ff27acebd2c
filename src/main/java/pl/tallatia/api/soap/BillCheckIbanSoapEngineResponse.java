package pl.tallatia.api.soap;

/**
 * Class represents the billCheckIban response from server; only the status is read.
 */
public class BillCheckIbanSoapEngineResponse extends SoapEngineResponse {
}
