/*
 * Holds one mutable global release type, BETA unless reassigned; both checks compare against it,
 * so RELEASE makes both false.
 */
package pl.tallatia.api.core;

public class VersionManager
{
	public static ReleaseType sRelease = ReleaseType.BETA;

	public enum ReleaseType {
		ALPHA, BETA, RELEASE;
	}

	public static boolean isAlphaVersion(){
		return (sRelease == ReleaseType.ALPHA);
	}

	public static boolean isBetaVersion(){
		return (sRelease == ReleaseType.BETA);
	}
}
