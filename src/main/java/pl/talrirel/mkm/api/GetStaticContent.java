/*
 * Loads a piece of static text from the server by name and numeric id and stores it in the public
 * content field. get classifies the reply, and parseResponse fills content only when the status
 * code is OK.
 */
package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class GetStaticContent {

    private static final String TAG = GetStaticContent.class.getName();

    public Status status = Status.EMPTY;
    public String content = "";

    public enum Status {
	OK(1),
	FILE_NOT_FOUND(2),
	INVALID_CONTENT_ID(3),
	EMPTY(4),
	NO_CONNECTION(5);

	private static Status[] allValues = values();
	private final int code;

	Status(int code) {
	    this.code = code;
	}

	/**
	 * Codes other than 1 to 5 map to EMPTY.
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
		// On errors the server also uses "content", here for its message, which is logged and not
		// stored.
		Log.e(TAG, "Server message: " + json.getString("content"));
		return false;
	    }
	    content = json.getString("content");
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    public Status get(String name, int contentId) {
	// The id is sent as a string parameter.
	String res = Server.getRequest("mkm_get_static_content", name, contentId + "");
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
