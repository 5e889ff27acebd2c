package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

/**
 * Class for setting a new password (account recovery).
 */
public class SetPassword {
	/** Logger tag. */
	private static final String TAG = SetPassword.class.getName();

	/** Request status. */
	public Status status = Status.EMPTY;
	/** Response content. */
	public String text = "";

	/**
	 * Analyze data from server.
	 * 
	 * @param data Data from server.
	 * @return True if no error occured.
	 */
	private boolean parseResponse(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);

			// status
			status = Status.fromCode(jsonObject.getInt("status"));

			// error
			if (status != Status.OK) {
				Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
				// Error replies carry the message under "content", while success replies carry it
				// under "text".
				Log.e(TAG, "Server message: " + jsonObject.getString("content"));
				return false;
			}

			// success
			text = jsonObject.getString("text");
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Set password (account recovery).
	 * 
	 * @param otp Temporary password verification token.
	 * @param password New password.
	 * @return Request status.
	 */
	public Status get(String otp, String password) {
		// The path is "mkm_set_password/<otp>/<password>/". Unlike the other recovery requests, no
		// city ID is sent.
		String response = Server.getRequest("mkm_set_password", otp, password);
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
		/** Invalid token. */
		INVALID_TOKEN(2),
		/** Empty response. */
		EMPTY(3),
		/** No connection with server. */
		NO_CONNECTION(4);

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

			// Any code outside 1..4 is reported as EMPTY, including the server's own failure codes
			// if they change.
			return EMPTY;
		}
	};
}
