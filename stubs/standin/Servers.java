package standin;

/**
 * Starts every stand-in server on 127.0.0.1 (the README's one command): the MKM server (18080), the
 * SOAP payment server of pl.tallatia.api (18081) and the card-on-file server (18082).
 */
public class Servers {

	public static void main(String[] args) throws Exception {
		MkmServer.main(args);
		SoapPaymentServer.start(18081);
		System.out.println("SOAP payment server stand-in: http://127.0.0.1:18081/");
		CofServer.main(args);
	}
}
