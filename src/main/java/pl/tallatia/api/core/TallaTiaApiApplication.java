/*
 * Base Android application for the API layer. At startup it refuses to run when logging or test
 * cards are on in a RELEASE build. It gives subclasses helpers to build a SoapEngine from stored
 * preferences and to compose a slash-separated user-agent string. It also keeps the current card
 * list in memory for anyone holding the application object.
 */
package pl.tallatia.api.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.util.Log;

public abstract class TallaTiaApiApplication extends Application
{
	public boolean mTestCards = false;

	/**
	 * Null until setCards is called; nothing here loads it.
	 */
	private List<Card> mCards = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Both version checks are false only for ReleaseType.RELEASE, so the throw can happen only
		// there; mTestCards is read at this point, so it must already be set when this onCreate
		// runs.
		if ((Log.ON || mTestCards) && !VersionManager.isAlphaVersion() && !VersionManager.isBetaVersion())
		{
			throw new RuntimeException("Log.ON or test cards cannot be set to true in release version");
		}
	}

	protected SoapEngine createSoapEngine(String channelId, String channelPw, String salt, SoapEngine.ACCESS access)
	{
		StandardPrefs prefs = new StandardPrefs(this);

		// The platform is fixed as "android" and the version comes from package info; phone and
		// SMS token are copied from the same preferences, so the engine holds the values stored at
		// creation time.
		SoapEngine soapEngine = new SoapEngine(prefs.getTestEnvPreference(), access, "android", channelPw, salt, channelId, getApplicationVersion());
		soapEngine.setPhone(prefs.getPhone());
		soapEngine.setSmsToken(prefs.getSmsToken());

		return soapEngine;
	}

	private String getApplicationVersion() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// version stays empty
		}
		return version;
	}

	protected String loadUserAgent(String api, String packageName)
	{
		int androidVersion;
		String androidVendor;
		String androidModel;
		String androidBuild;
		String applicationVersion;

		androidVersion = Build.VERSION.SDK_INT;

		androidVendor = Build.MANUFACTURER.replace('/', '_');
		androidModel = Build.MODEL.replace('/', '_');
		androidBuild = Build.VERSION.RELEASE.replace('/', '_');

		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			applicationVersion = info.versionName.replace('/', '_');
		}
		catch (PackageManager.NameNotFoundException e) {
			applicationVersion = "";
		}

		// Slashes inside each field became underscores, so only the separators added here split
		// the string; nothing is put between api and the version. Example: api "X/", version 2.1,
		// SDK 23, vendor V, model M, release 6.0 gives "X/2.1/Android23/V/M/6.0".
		return new StringBuilder(api)
				.append(applicationVersion)
				.append("/Android").append(androidVersion)
				.append('/').append(androidVendor)
				.append('/').append(androidModel)
				.append('/').append(androidBuild)
				.toString();
	}

	public void setCards(List<Card> cards)
	{
		mCards = cards;
	}

	public List<Card> getCards()
	{
		return mCards;
	}

	public abstract String getUserAgent();

	public String getGcmSenderId() {
		return null;
	}
}
