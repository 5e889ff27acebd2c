package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

/**
 * Class for downloading registration info.
 */
public class RegistrationInfo {
	/** Logger tag. */
	private static final String TAG = RegistrationInfo.class.getName();

	/** Request status. */
	public Status status = Status.EMPTY;
	/** Info content. */
	public String content = "";

	/**
	 * Analyze data from server.
	 * 
	 * @param data Data from server.
	 * @return TRUE if correct.
	 */
	private boolean parseResponse(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);

			// status
			status = Status.fromCode(jsonObject.getInt("status"));

			// error
			if (status != Status.OK) {
				Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
				// On error the server message is read from "content". If it is missing, getString
				// throws and the catch below returns false.
				Log.e(TAG, "Server message: " + jsonObject.getString("content"));
				return false;
			}			
			
			// content
			content = jsonObject.getString("content");
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Download registration info.
	 * 
	 * @param infoId Info ID.
	 * @param infoType Info type.
	 * @return Request status.
	 */
	public Status get(int infoId, String infoType) {
		// For example, infoId 3 and type "x" request "mkm_registration_info/3/x/".
		String response = Server.getRequest("mkm_registration_info", "" + infoId, infoType);
		if (response == null) {
			status = Status.NO_CONNECTION;
		} else if (response.length() == 0) {
			status = Status.EMPTY;
		} else {
			// The parse result is ignored; status alone reports the outcome.
			parseResponse(response);
		}

		return status;
	}

	/**
	 * Request status.
	 */
	public static enum Status {

		/** Successful response. */
		OK(1),
		/** Undefined info. */
		UNDEFINED_INFO(2),
		/** Invalid city ID. */
		INVALID_CITY_ID(3),
		/** Empty response. */
		EMPTY(4),
		/** No connection with server. */
		NO_CONNECTION(5);

		/** Field for "values()" method. */
		private static Status[] allValues = values();
		/** Related status code. */
		private final int code;

		/**
		 * Constructor.
		 * 
		 * @param code Related status code.
		 */
		private Status(int code) {
			this.code = code;
		}

		/**
		 * Get Status enum corresponding to the specified code.
		 * 
		 * @param code Status code.
		 * @return Status enum corresponding to the specified code.
		 */
		public static Status fromCode(int code) {
			for (Status status : allValues) {
				if (status.code == code) {
					return status;
				}
			}

			return EMPTY;
		}
	};
}
