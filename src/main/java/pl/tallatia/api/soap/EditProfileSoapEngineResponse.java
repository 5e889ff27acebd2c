package pl.tallatia.api.soap;

/**
 * Class represents the editProfile response from server; only the status is read.
 */
public class EditProfileSoapEngineResponse extends SoapEngineResponse {
}
