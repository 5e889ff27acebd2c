/*
 * Keeps process-wide static references to one SoapEngine, an HttpEngine built on it, a
 * StandardPrefs and the last card list given to setCards. initializeTallatiaSoapEngine builds the
 * engines and copies the stored phone and SMS token into the new SoapEngine. setCards and
 * getUserCards work independently of initialization.
 */
package pl.tallatia.api.soap.engine;

import android.content.Context;

import java.util.ArrayList;

import pl.tallatia.api.http.wallet.HttpEngine;
import pl.tallatia.api.mpm.R;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.SoapEngine;

/**
 * Static holder shared across the app; the getters return null until initializeTallatiaSoapEngine has
 * run.
 */
public class TallatiaApiEngine {

	private static SoapEngine soapEngine;
	private static HttpEngine httpEngine;
	private static StandardPrefs prefs;
	
	private static ArrayList<Card> cards;
	
	public static void initializeTallatiaSoapEngine(Context context, boolean testMode, SoapEngine.ACCESS access,
			String os, String partnerId, String merchant, String application, String version) {

		// The static test host is assigned before the SoapEngine is built, so the value is already
		// in place while its constructor runs.
		SoapEngine.sTestHost = context.getString(R.string.upaidapi_test_soap_host);
		soapEngine = new SoapEngine(testMode, access, os, partnerId, merchant, application, version);
		// Calling initialize again replaces both engines and the prefs, while any references
		// obtained earlier still point to the old objects.
		httpEngine = new HttpEngine(context, soapEngine);

		prefs = new StandardPrefs(context);

		// Restores the phone and SMS token saved in prefs so that the new engine starts with them.
		soapEngine.setPhone(prefs.getPhone());
		soapEngine.setSmsToken(prefs.getSmsToken());

	}

	public static SoapEngine getSoapEngine() {
		return soapEngine;
	}

	public static HttpEngine getHttpEngine() {
		return httpEngine;
	}
	
	public static void setCards(ArrayList<Card> cards) {
		TallatiaApiEngine.cards = cards;
	}
	
	public static ArrayList<Card> getUserCards() {
		return cards;
	}

}
