/*
 * Common result of a file-host call. It holds a connection status with HTTP-style codes and an
 * operation status read from the server's JSON. A new instance starts as CONNECTION_OK with
 * STATUS_NO_STATUS, and subclasses call this parse first, then read mJsonObject when the status is
 * STATUS_OK.
 */
package pl.tallatia.api.http.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public class TallatiaApiHttpEngineResponse {
	
	/**
	 * Status połączenia
	 */
	public static final int CONNECTION_OK = 200;
	public static final int CONNECTION_TIMEOUT = 408;
	public static final int CONNECTION_ERROR = 500;
	
	/**
	 * Status operacji
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_OPERATION_FAILED = 2;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_JSON_ERROR = 100;
	public static final int STATUS_NO_STATUS = -1;
	
	
	public int mStatus;
	public int mConnectionStatus;
	protected JSONObject mJsonObject;
	
	public TallatiaApiHttpEngineResponse() {
		mStatus = STATUS_NO_STATUS;
		mConnectionStatus = CONNECTION_OK;
	}

	protected void initializeJsonContent(String content) 
	{
		try
		{
			mJsonObject = new JSONObject(content);
			
			// mJsonObject is set before the status is read, so subclasses can use it once the
			// status is OK; a non-numeric status makes parseInt throw NumberFormatException, which
			// is not a JSONException and leaves this method.
			setStatus(Integer.parseInt(mJsonObject.getString("status")));
		} 
		catch (JSONException e)
		{
			setStatus(STATUS_JSON_ERROR);
		}
	}
	
	public void setConnectionStatus(int connectionStatus) 
	{
		mConnectionStatus = connectionStatus;
	}

	public void setStatus(int status)
	{
		mStatus = status;
	}

	public int getConnectionStatus() 
	{
		return mConnectionStatus;
	}
	
	public int getStatus() 
	{
		return mStatus;
	}

}
