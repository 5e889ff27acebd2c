/*
 * Asks the server for a session token for a given identifier and keeps the result in the public
 * status and token fields. get sorts the reply into no connection, empty or parsed, and
 * parseResponse reads "token" only when the status is OK.
 */
package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class GetCofToken {

    private static final String TAG = GetCofToken.class.getName();

    public Status status = Status.EMPTY;
    public String token = "";

    public enum Status {
	    OK(1),
	    UNKNOWN_ERROR1(2),
	    UNKNOWN_ERROR2(3),
	    UNKNOWN_ERROR3(4),
	    UNKNOWN_ERROR4(5),
	    UNKNOWN_ERROR5(6),
	    EMPTY(7),
	    NO_CONNECTION(8);

	private static Status[] allValues = values();
	private final int code;

	Status(int code) {
	    this.code = code;
	}

	/**
	 * Unknown numeric codes fall back to EMPTY.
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
		// getString throws if "content" is missing, sending the reply to the catch.
		Log.e(TAG, "Server message: " + json.getString("content"));
		return false;
	    }
	    token = json.getString("token");
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    public Status get(String cof_id) {
	String res = Server.getRequest("mkm_cof_get_user_session", cof_id);
	if (res == null) {
	    status = Status.NO_CONNECTION;
	} else if (res.length() == 0) {
	    status = Status.EMPTY;
	} else {
	    // When "status" itself cannot be read, status keeps its earlier value, EMPTY for a fresh
	    // instance.
	    parseResponse(res);
	}
	return status;
    }

}
