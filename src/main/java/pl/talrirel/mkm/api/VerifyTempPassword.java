package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.ConfigManager;
import pl.tallatia.api.util.Log;

/**
 * Class for verification of temporary password for account recovery.
 */
public class VerifyTempPassword {
	/** Logger tag. */
	private static final String TAG = VerifyTempPassword.class.getName();

	/** Request status. */
	public Status status = Status.EMPTY;
	/** One time password verification token. */
	public String token = "";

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
				// If "content" is missing, getString throws and the catch returns false. Status
				// still holds the error code set above.
				Log.e(TAG, "Server message: " + jsonObject.getString("content"));
				return false;
			}

			// token
			token = jsonObject.getString("token");
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Download temporary password verification token.
	 * 
	 * @param email User e-mail adress.
	 * @param otp One time password.
	 * @return Request status.
	 */
	public Status get(String email, String otp) {
		// The path is "mkm_verify_otp/<email>/<otp>/<cityId>/". Both values are inserted into the
		// path as given.
		String response = Server.getRequest("mkm_verify_otp", email, otp, ConfigManager.getCityIdToString());
		if (response == null) {
			status = Status.NO_CONNECTION;
		} else if (response.length() == 0) {
			status = Status.EMPTY;
		} else {
			// The token is set only when status is OK. Otherwise it keeps its previous value,
			// which starts as "".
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
		/** Invalid e-mail address. */
		INVALID_EMAIL(2),
		/** Invalid one time password. */
		INVALID_ONE_TIME_PASSWORD(3),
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

			// Any code outside 1..5 is reported as EMPTY.
			return EMPTY;
		}
	};
}
