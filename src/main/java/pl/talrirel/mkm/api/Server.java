package pl.talrirel.mkm.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Tools;
import pl.tallatia.api.util.Log;

/** Class for downloading data from server. */
public class Server {
	/** Logger tag. */
	private static final String TAG = Server.class.getName();

	/** System OS name. */
	private static final String SYSTEM_OS = "android";
	/** Connection timeout [ms]. */
	private static final int CONNECT_TIMEOUT = 30000;
	/** Read timeout [ms]. */
	private static final int READ_TIMEOUT = 30000;

	/** English language flag. */
	public static final boolean LANG_EN = false;

	/**
	 * Send request to server.
	 * 
	 * @param uri Path on server and list of parameters.
	 * @return Server response.
	 */
	public static String getRequest(String... uri) {
		try {
			if (!Tools.isNetworkAvailable()) {
				return null;
			}

			String stringUri = "";
			for (int i = 0; i < uri.length; i++) {
				// The first element is the path and is used as is; every later element is encoded
				// as one path segment. Each is followed by "/", so ("user", "a b") gives
				// "user/a%20b/".
				stringUri += (i == 0 ? uri[i] : encodeParam(uri[i])) + "/";
			}

			URL url = new URL(ConfigManager.getApiUrl() + stringUri);
			// parameters are not logged, they may contain credentials
			Log.i(TAG, "Url: " + ConfigManager.getApiUrl() + (uri.length > 0 ? uri[0] + "/" : ""));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Language", Locale.getDefault().getLanguage());
			conn.setRequestProperty("X-Platform", SYSTEM_OS);			
			conn.setDoInput(true);
			conn.connect();
			
			Log.i("Lang", conn.getRequestProperty("Language"));
			Log.i("X-Platform", conn.getRequestProperty("X-Platform"));

			int responseCode = conn.getResponseCode();
			Log.d(TAG, "Response code: " + responseCode + "; Message: " + conn.getResponseMessage());

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				String response = readString(inputStream);

				inputStream.close();

				return response;
			}
		} catch (ProtocolException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}

		// Returns "" on a non-200 response or an I/O error, but null when there is no network, so
		// callers can tell the two apart.
		return "";
	}

	/**
	 * Posts data to server.
	 * 
	 * @param postData Data to post.
	 * @param uri Path on server and list of parameters.
	 * @return Server response.
	 */
	public static String postRequest(String postData, String... uri) {
		// A null body returns null before the network is checked, so no dialog is shown.
		if (postData == null) {
			return null;
		}
		
		// convert post string to byte array
		byte[] postBytes = new byte[0];
		// If UTF-8 encoding fails, the empty array is kept and an empty body is sent.
		try {
			postBytes = postData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			if (!Tools.isNetworkAvailable()) {
				// Unlike getRequest, a missing network also shows an alert to the user.
				Tools.showAlertDialog(R.string.no_connection);
				return null;
			}

			String stringUri = "";
			for (int i = 0; i < uri.length; i++) {
				// Same path building and encoding as in getRequest.
				stringUri += (i == 0 ? uri[i] : encodeParam(uri[i])) + "/";
			}

			URL url = new URL(ConfigManager.getApiUrl() + stringUri);
			// parameters are not logged, they may contain credentials
			Log.i(TAG, "Url: " + ConfigManager.getApiUrl() + (uri.length > 0 ? uri[0] + "/" : ""));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Language", Locale.getDefault().getLanguage());
			conn.setRequestProperty("X-Platform", SYSTEM_OS);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			
			Log.i("Lang", conn.getRequestProperty("Language"));
			Log.i("X-Platform", conn.getRequestProperty("X-Platform"));
			
			OutputStream os = conn.getOutputStream();
			os.write(postBytes);
			os.close();

			// The response code is read only after the body has been written and the stream
			// closed.
			int responseCode = conn.getResponseCode();
			Log.d(TAG, "Response code: " + responseCode + "; Message: " + conn.getResponseMessage());

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				String response = readString(inputStream);

				inputStream.close();

				return response;
			}
		} catch (ProtocolException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Encode single request parameter as URL path segment.
	 * 
	 * @param param Parameter value.
	 * @return Encoded parameter.
	 */
	private static String encodeParam(String param) throws UnsupportedEncodingException {
		// URLEncoder produces form encoding, where a space becomes "+", which a path would keep as
		// a literal plus, so it is turned into "%20". A null parameter becomes the segment "null".
		return URLEncoder.encode(String.valueOf(param), "UTF-8").replace("+", "%20");
	}

	/**
	 * Get string content from input stream.
	 * 
	 * @param inputStream Input stream.
	 * @return Input stream content.
	 */
	private static String readString(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			// readLine drops line breaks, so a response with several lines is joined without
			// separators.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Download image from specified server path.
	 * 
	 * @param serverPath Path to image on server.
	 * @return Image bitmap or null.
	 */
	public static Bitmap getImageFromUrl(String serverPath) {
		try {
			URL url = new URL(ConfigManager.getServerUrl() + serverPath);
			// decodeStream returns null when the data cannot be decoded as an image.
			return BitmapFactory.decodeStream((InputStream) url.getContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
