/*
 * Maps a SoapEngine.ACCESS value to the access name sent to the server.
 */
package pl.tallatia.api.soap;

public class SoapEngineUtils {

	public static String getAccessString(SoapEngine.ACCESS access) {
		// WALLET and BPH keep "wallet"; values not listed get "internal".
		String ret = "wallet";		// default wallet
		switch (access) {
		case WALLET: 
			break;
		case BPH: 
			break;
		case SDK: 
			ret = "sdk"; 
			break;
		case MOBILE: 
			ret = "mobile"; 
			break;
		default: 
			ret = "internal"; 
			break;
		}
		
		return ret;
	}
		
}
