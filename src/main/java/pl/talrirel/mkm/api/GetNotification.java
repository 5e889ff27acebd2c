/*
 * Fetches one notification's text for a token and notification id and keeps it in the public
 * message field. get maps a missing reply to NO_CONNECTION and an empty one to EMPTY; otherwise
 * parseResponse sets status from the reply's numeric code and reads "message" only on OK.
 */
package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class GetNotification {

    private static final String TAG = GetNotification.class.getName();

    public Status status = Status.EMPTY;
    public String message = "";

    public enum Status {
	OK(1), UNKNOWN_ERROR1(2), NO_NOTIFICATION_ID(3), NOTIFICATION_DOES_NOT_EXIST(4), INVALID_TOKEN(
		5), EMPTY(6), NO_CONNECTION(7);

	private static Status[] allValues = values();
	private final int code;

	Status(int code) {
	    this.code = code;
	}

	/**
	 * Linear search over the cached constants; codes outside 1 to 7 return EMPTY.
	 */
	public static Status fromCode(int n) {
	    for (Status status : allValues) {
		if (status.code == n) {
		    return status;
		}
	    }
	    return EMPTY;
	}
    }

    private boolean parseResponse(String res) {
	try {
	    JSONObject json = new JSONObject(res);
	    status = Status.fromCode(json.getInt("status"));
	    if (status != Status.OK) {
		Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
		Log.e(TAG, "Server message: " + json.getString("content"));
		return false;
	    }
	    // getString throws when "message" is absent, which returns false but leaves status at OK.
	    message = json.getString("message");
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    public Status get(String token, String notificationId) {
	String res = Server.getRequest("mkm_get_notification", token, notificationId);
	if (res == null) {
	    status = Status.NO_CONNECTION;
	} else if (res.length() == 0) {
	    status = Status.EMPTY;
	} else {
	    parseResponse(res);
	}
	return status;
    }
}
