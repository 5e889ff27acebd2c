/*
 * Carries the regulations check: whether the terms must be accepted and the regulations address,
 * both kept as strings.
 */
package pl.tallatia.api.soap;

/**
 * Class represents CheckRegulations response from server.
 */
public class CheckRegulationsSoapEngineResponse extends SoapEngineResponse {
	String acceptTos;
	String regulationsUrl;

	public String getAcceptTos() {
		return acceptTos;
	}

	public String getRegulationsUrl() {
		return regulationsUrl;
	}
}
