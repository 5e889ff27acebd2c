/*
 * Logs a user in by posting email, password, registration id and the configured city id as JSON to
 * "mkm_login". On success it stores the returned session token in token. get builds the body with
 * prepareJson and sends it, mapping a null reply to NO_CONNECTION and an empty one to EMPTY.
 * Otherwise parseResponse sets status from the server's code. token stays empty unless the server
 * answers OK with a "token" field.
 */
package pl.talrirel.mkm.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.ConfigManager;
import pl.tallatia.api.util.Log;

public class Login {

    private static final String TAG = Login.class.getName();

	public enum Status {
        OK(1),
		ACCOUNT_INACTIVE(2),
		ACCOUNT_REJECTED(3),
		INVALID_USERNAME(4),
        INVALID_PASSWORD(5),
		NO_TOKEN(6),
        EMPTY(7),
        NO_CONNECTION(8);

		private final int code;
		private static Status[] allValues = values();

		Status(int code) {
			this.code = code;
		}

		public static Status fromCode(int code){
			for (Status status : allValues) {
				if (status.code == code) {
					return status;
				}
			}
            return Status.EMPTY;
		}
	}

	public Status status = Status.EMPTY;
	public String token = "";

	private boolean parseResponse(String data) {
		JSONObject responseJSON;

		try {
			responseJSON = new JSONObject(data);
            // Unknown codes become EMPTY via fromCode.
            status = Status.fromCode(responseJSON.getInt("status"));
			// Failure replies carry a "content" message instead of a token; if that key is missing
			// a JSONException is logged and status keeps the parsed code.
			if (status != Status.OK) {
                Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
                Log.e(TAG, "Server message: " + responseJSON.getString("content"));
				return false;
			}
			token = responseJSON.getString("token");
		} catch (JSONException e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private String prepareJson(String userName, String password, String registrationToken, Context context) {
		JSONObject requestJSON;
		try {
			requestJSON = new JSONObject();
			requestJSON.put("email", userName);
			requestJSON.put("password", password);
			requestJSON.put("registration_id", registrationToken);
			requestJSON.put("city_id", ConfigManager.getCityId());
		} catch (JSONException e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			// Null tells get that no request body could be built.
			return null;
		}

		return requestJSON.toString();
	}

	public Status get(String userName, String password, String registrationToken, Context context) {
		String response;
		String request;

		request = prepareJson(userName, password, registrationToken, context);
		// A body that could not be built is reported with the same NO_CONNECTION status as a
		// missing reply.
		if (request != null) {
			// The city id is sent both inside the body and as the request argument.
			response = Server.postRequest(request,"mkm_login", "" + ConfigManager.getCityId());
			if (response == null) {
				status = Status.NO_CONNECTION;
			} else if (response.length() == 0) {
				status = Status.EMPTY;
			} else {
				parseResponse(response);
			}
		} else
			status = Status.NO_CONNECTION;

		return status;
	}
}
