/*
 * Fetches the ticket discounts for a token and city and keeps them in the public discounts list.
 * parseResponse checks the numeric status, then walks the "discounts" object, whose keys are
 * ignored and whose values each become a Discount with id, name and value. Each call appends to
 * the list.
 */
package pl.talrirel.mkm.api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class GetTicketDiscounts {

    private static final String TAG = GetTicketDiscounts.class.getName();

    public Status status = Status.EMPTY;
    public ArrayList<Discount> discounts = new ArrayList<Discount>();

    public enum Status {
	OK(1),
	INVALID_CITY_ID(2),
	UNKNOWN_ERROR1(3),
	NO_USER(4),
	UNKNOWN_ERROR2(5),
	UNKNOWN_ERROR3(6),
	NO_TOKEN(7),
	EMPTY(8),
	NO_CONNECTION(9);

	private static Status[] allValues = values();
	private final int code;

	Status(int code) {
	    this.code = code;
	}

	public static Status fromCode(int n) {
	    for (Status status : allValues) {
		if (status.code == n) {
		    return status;
		}
	    }
	    return EMPTY;
	}
    }

    /**
     * Inner class, so each Discount belongs to the GetTicketDiscounts instance that created it.
     */
    public class Discount {
	public int id = 0;
	public String name = "";
	public int value = 0;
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
	    JSONObject objDisc = json.getJSONObject("discounts");
	    Iterator<String> it = objDisc.keys();
	    while (it.hasNext()) {
		// A missing field in any entry throws and stops the loop; entries added before it stay in
		// the list.
		JSONObject objDiscount = objDisc.getJSONObject(it.next());
		Discount item = new Discount();
		item.id = objDiscount.getInt("id");
		item.name = objDiscount.getString("name");
		item.value = objDiscount.getInt("value");
		discounts.add(item);
	    }
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    public Status get(String token, int city_id) {
	String res = Server.getRequest("mkm_get_ticket_discounts", token, city_id + "");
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
