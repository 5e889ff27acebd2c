/*
 * Sends photo downloads and uploads to a file host. Its base URL is kept in the static URL_HOST,
 * which every instance shares and which setFilesManagerUrl must set before any request. Paths
 * carry the SoapEngine's current session token. Document and card uploads first run beforeRequest,
 * which tries an autologin, and they send nothing when that fails or the session has expired; the
 * receipt upload and both downloads skip that step. Exceptions caught in each method become the
 * response's connection status, and the server's JSON sets its operation status.
 */
package pl.tallatia.api.http.wallet;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.util.Log;

public class HttpEngine {

	private static final String TAG = HttpEngine.class.getSimpleName();
	public static String URL_HOST;
	private final Context mContext;
	private final SoapEngine mSoapEngine;
	
	public HttpEngine(Context context, SoapEngine soapEngine) {
		mContext = context;
		mSoapEngine = soapEngine;
	}

	/**
	 * Base url
	 */
	public static void setFilesManagerUrl(String url)
	{
		URL_HOST = url;
	}

	/**
	 * Builds URL_HOST + "view/" + token + "/" + imageId: host "H/", token T and id 9 give
	 * "H/view/T/9". No slash is added before "view", so URL_HOST has to end with one.
	 */
	public TallatiaApiHttpEngineDownloadImageResponse viewPhoto(String imageId)
	{
	    TallatiaApiHttpEngineDownloadImageResponse res = new TallatiaApiHttpEngineDownloadImageResponse();

		StringBuilder sb = new StringBuilder();
		sb.append(URL_HOST).append("view").append("/").append(mSoapEngine.getSessionToken()).append("/").append(imageId);
	    
		try 
		{
			Log.d("viewPhoto", "downloading image from " + sb.toString());
			
			OkHttpClient client = new OkHttpClient();
			// Only this download sets 20-second connect and read timeouts; viewPhotoUrl and
			// addCardPhoto use the client defaults.
			client.setConnectTimeout(20, TimeUnit.SECONDS);
			client.setReadTimeout(20, TimeUnit.SECONDS);
			
			Request request = new Request.Builder()
					.url(sb.toString())
					.build();
			
			InputStream is = imageStream(client.newCall(request)
					.execute());
			
			// The stream is the still-open response body; the caller owns it and must read and
			// close it, or the connection stays held.
			res.setInputStream(is);
			res.setStatus(TallatiaApiHttpEngineResponse.STATUS_OK);
	    } 
		catch (SocketTimeoutException e) 
		{
	        res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
	    }
		catch (Exception e)
		{
			res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
		}
	    return res;
	}

	/** The body of a successful response; an error status throws, so its body is not taken for an image. */
	private static InputStream imageStream(Response response) throws IOException {
		if (!response.isSuccessful()) {
			// Closing the body releases the connection before throwing; the caller then records
			// the IOException as CONNECTION_ERROR.
			response.body().close();
			throw new IOException("HTTP " + response.code());
		}
		return response.body().byteStream();
	}

	/**
	 * Fetches an absolute URL as given, without URL_HOST or a session token; errors are recorded
	 * as in viewPhoto.
	 */
	public TallatiaApiHttpEngineDownloadImageResponse viewPhotoUrl(String imageUrl)
	{
		TallatiaApiHttpEngineDownloadImageResponse res = new TallatiaApiHttpEngineDownloadImageResponse();

		try
		{
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(imageUrl)
					.build();

			InputStream is = imageStream(client.newCall(request)
					.execute());

			res.setInputStream(is);
			res.setStatus(TallatiaApiHttpEngineResponse.STATUS_OK);
		}
		catch (SocketTimeoutException e)
		{
			res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
		}
		catch (Exception e)
		{
			res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
		}
		return res;
	}

	public TallatiaApiHttpEngineAddReceiptPhotoResponse addReceiptPhoto(File file, int imageSize)
	{
		TallatiaApiHttpEngineAddReceiptPhotoResponse res = new TallatiaApiHttpEngineAddReceiptPhotoResponse();
		
		StringBuilder sb = new StringBuilder();
		// No autologin check runs first; the relative path goes to HttpRequestEngine.postData, and
		// the receipt response parses the reply, keeping one photo id.
		sb.append("addReceiptPhoto").append("/").append(mSoapEngine.getSessionToken());

		try {
			res.initializeJsonContent(HttpRequestEngine.postData(sb.toString(), HttpEngineEntity.buildAddReceiptPhotoEntity(mContext, file, imageSize).build()));
		} 
		catch (SocketTimeoutException e) 
		{
	        res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
	    }
		catch (Exception e1)
		{
			res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
		}
		return res;
	}

	public TallatiaApiHttpEngineAddDocumentPhotoResponse addDocumentPhoto(File photo, File photo2, int imageSize) 
	{
		TallatiaApiHttpEngineResponse res = beforeRequest();
		TallatiaApiHttpEngineAddDocumentPhotoResponse response = new TallatiaApiHttpEngineAddDocumentPhotoResponse();
		
		// Proceeds only when autologin raised no connection error and the session is still valid;
		// otherwise both statuses from beforeRequest are copied to the result unchanged.
		if (res.getConnectionStatus() == TallatiaApiHttpEngineResponse.CONNECTION_OK
				&& res.getStatus() != TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED) {
			StringBuilder sb = new StringBuilder();
			
			
			sb.append("addDocumentPhoto").append("/").append(mSoapEngine.getSessionToken());
			
			try 
			{
				response.initializeJsonContent(HttpRequestEngine.postData(sb.toString(), HttpEngineEntity.buildAddDocumentPhotoEntity(mContext, photo, photo2, imageSize).build()));
			} 
			catch (SocketTimeoutException e) 
			{
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
				e.printStackTrace();
			}
			catch (Exception e)
			{
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
				e.printStackTrace();
			}
			finally {
				try {
				photo.getCanonicalFile().delete();
				if (photo2 != null) photo2.getCanonicalFile().delete();
				} catch (IOException e) {e.printStackTrace();}
			}
		}
		else 
		{
			response.setConnectionStatus(res.getConnectionStatus());
			response.setStatus(res.getStatus());
		} 
		return response;
	}

	public TallatiaApiHttpEngineAddCardPhotoResponse addCardPhoto(
			String cardId, File photo, File photo2, int imageSize)
	{
		TallatiaApiHttpEngineResponse res = beforeRequest();
		TallatiaApiHttpEngineAddCardPhotoResponse response = new TallatiaApiHttpEngineAddCardPhotoResponse();

		// Same gate as addDocumentPhoto, written as an early return.
		if (res.getConnectionStatus() != TallatiaApiHttpEngineResponse.CONNECTION_OK
				|| res.getStatus() == TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED) {
			response.setConnectionStatus(res.getConnectionStatus());
			response.setStatus(res.getStatus());
			return response;
		}

		StringBuilder sb = new StringBuilder();

		sb.append("addCardPhoto");
		sb.append("/").append(mSoapEngine.getSessionToken());
		sb.append("/").append(cardId);

		try
		{
			OkHttpClient client = new OkHttpClient();

			final RequestBody requestBody = HttpEngineEntity.buildAddCardPhotoEntity(mContext, photo, photo2, imageSize).build();

			// The full URL is built here as URL_HOST + "addCardPhoto/" + token + "/" + cardId,
			// while the other uploads hand a relative path to HttpRequestEngine.
			Request request = new Request.Builder()
					.url(URL_HOST + sb)
					.post(requestBody)
					.build();

			Response httpResponse = client.newCall(request)
					.execute();

			// The body is parsed whatever the HTTP code; a body that is not JSON leaves
			// STATUS_JSON_ERROR.
			response.initializeJsonContent(httpResponse.body().string());
		}
		catch (SocketTimeoutException e)
		{
			response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
		}
		catch (Exception e1)
		{
			response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
		}

		return response;
	}

	
	/**
	 * Outcomes: autologin true gives CONNECTION_OK with STATUS_NO_STATUS, false gives
	 * CONNECTION_OK with STATUS_SESSION_EXPIRED, and any exception gives CONNECTION_ERROR with
	 * STATUS_NO_STATUS.
	 */
	private TallatiaApiHttpEngineResponse beforeRequest() {
		TallatiaApiHttpEngineResponse res = new TallatiaApiHttpEngineResponse();
		
	    if (Log.ON)
	    {
	        Log.d(TAG, "Checking autologin");
	    }
	    
	    try 
	    {
	    	if (!mSoapEngine.sendAutoLogin()) {
	    		res.setStatus(TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED);
	    		
    			if (Log.ON)
    			{
    				Log.d(TAG, "Session expired");
    			}
	    	}
	    	res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_OK);
		}
	    catch (Exception e) 
		{
			res.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
			res.setStatus(TallatiaApiHttpEngineResponse.STATUS_NO_STATUS);
		}

	    if (Log.ON)
	    {
	        Log.d(TAG, "autologin response status " + res.getConnectionStatus());
	    }
	    return res;
	}
}
