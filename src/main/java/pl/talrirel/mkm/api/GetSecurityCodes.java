/*
 * Downloads the user's security codes and turns each into a SecurityCode with full start and end
 * dates. The server sends dates as day.month only, so parseResponse places each in the current or
 * next year relative to today's month and sets the end one day after the given day. Each call
 * appends to the public codes list.
 */
package pl.talrirel.mkm.api;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.database.SecurityCode;
import pl.talrirel.mkm.utils.Tools;
import pl.tallatia.api.util.Log;

public class GetSecurityCodes {

    private static final String TAG = GetSecurityCodes.class.getName();

    public Status status = Status.EMPTY;
    public ArrayList<SecurityCode> codes = new ArrayList<SecurityCode>();

    public enum Status {
	OK(1),
	UNKNOWN_ERROR1(2),
	UNKNOWN_ERROR2(3),
	UNKNOWN_ERROR3(4),
	INVALID_TOKEN(5),
	UNKNOWN_ERROR4(6),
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

    private boolean parseResponse(String res) {
	try {
	    JSONObject json = new JSONObject(res);
	    status = Status.fromCode(json.getInt("status"));
	    if (status != Status.OK) {
		Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
		Log.e(TAG, "Server message: " + json.getString("content"));
		return false;
	    }
	    JSONArray jsonCodes = json.getJSONArray("codes");
	    for (int i = 0; i < jsonCodes.length(); i++) {
		JSONObject objCode = jsonCodes.getJSONObject(i);
		// The reply's array index is passed to the SecurityCode constructor.
		SecurityCode code = new SecurityCode(i);
		code.code = objCode.getString("code");
		String start_date[] = objCode.getString("start_date").split("\\.");
		String end_date[] = objCode.getString("end_date").split("\\.");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar months start at 0, so one is added to compare with the server's 1-based month.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Dates arrive as "day.month" without a year; a start month already past means next year
		if (Integer.parseInt(start_date[1]) < month) {
		    // Read in March (month 3), a start of "10.01" has month 1 < 3, so it becomes 10
		    // January of next year.
		    code.dateStart = Tools.DATE_FORMAT.parse((year + 1) + "-" + start_date[1] + "-" + start_date[0]);
		} else {
		    code.dateStart = Tools.DATE_FORMAT.parse(year + "-" + start_date[1] + "-" + start_date[0]);
		}
		// The end date moves to next year when the start does, or when its month comes before the
		// start month, for example start "20.12" and end "05.01" read in December.
		if (Integer.parseInt(start_date[1]) < month
			|| Integer.parseInt(end_date[1]) < Integer.parseInt(start_date[1])) {
		    code.dateEnd = Tools.DATE_FORMAT.parse((year + 1) + "-" + end_date[1] + "-" + end_date[0]);
		    Calendar endCalendar = Calendar.getInstance();
		    endCalendar.setTimeInMillis(code.dateEnd.getTime());
		    // One day is added to the end, so an end of "05.01" becomes 6 January.
		    endCalendar.add(Calendar.DAY_OF_MONTH, 1);
		    code.dateEnd = endCalendar.getTime();
		} else {
		    // Same-year case: read in March, start "10.04" and end "20.05" both stay in this year,
		    // and the end moves to 21 May.
		    code.dateEnd = Tools.DATE_FORMAT.parse(year + "-" + end_date[1] + "-" + end_date[0]);
		    Calendar endCalendar = Calendar.getInstance();
		    endCalendar.setTimeInMillis(code.dateEnd.getTime());
		    endCalendar.add(Calendar.DAY_OF_MONTH, 1);
		    code.dateEnd = endCalendar.getTime();
		}
		codes.add(code);
	    }
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	} catch (ParseException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    public Status get(String token) {
	String res = Server.getRequest("mkm_get_security_codes", token);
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
