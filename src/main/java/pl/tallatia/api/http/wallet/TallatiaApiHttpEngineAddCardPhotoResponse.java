/*
 * Adds card-specific operation status codes to the base response; parsing is inherited unchanged,
 * so only the "status" field is read.
 */
package pl.tallatia.api.http.wallet;

public class TallatiaApiHttpEngineAddCardPhotoResponse extends
		TallatiaApiHttpEngineResponse {
	
	public static final int STATUS_BAD_IMAGE = 3;
	public static final int STATUS_CARD_BLOCKED = 4;
	public static final int STATUS_NO_YOURS_CARD = 6;
	
	@Override
	protected void initializeJsonContent(String content) 
	{
		super.initializeJsonContent(content);
	}

}
