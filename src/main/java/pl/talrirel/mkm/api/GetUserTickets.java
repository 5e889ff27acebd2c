/*
 * Downloads the user's tickets for a city from "mkm_get_user_tickets" and fills status, serverTime
 * and tickets from the JSON reply. get turns a null reply into NO_CONNECTION and an empty one into
 * EMPTY. Anything else goes to parseResponse, which reads the status first and stops on a non-OK
 * code. Only after that does it read the server time and delegate ticket parsing to TicketParser.
 */
package pl.talrirel.mkm.api;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.api.parser.TicketParser;
import pl.talrirel.mkm.database.Ticket;
import pl.tallatia.api.util.Log;

public class GetUserTickets {

	private static final String TAG = GetUserTickets.class.getName();

	public static enum TicketType {
		REGULAR,
		REDUCED,
		SEASON_REGULAR,
        SEASON_REDUCED,
		CARNET_REGULAR,
		CARNET_REDUCED,
		ENTRANCE_TO_CEMETERY
	}

	/**
	 * Codes are specific to this endpoint: INVALID_TOKEN is 4 here but 5 in GetTickets, so the
	 * enums are not interchangeable.
	 */
	public static enum Status {
		OK(1),
		NO_TICKETS (2),
		UNKNOWN_ERROR1 (3),
		INVALID_TOKEN (4),
		UNKNOWN_ERROR2 (5),
		UNKNOWN_ERROR3(6),
		NO_TOKEN(7),
		EMPTY(8),
        NO_CONNECTION(9);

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

    public Date serverTime = new Date();
	public ArrayList<Ticket> tickets = new ArrayList<>();

	private boolean parseResponse(String data) {
		JSONObject responseJSON;

		try {
			responseJSON = new JSONObject(data);
            status = parseStatus(responseJSON);

			// checkStatus returns true on failure, so this return is the error path; parseStatus
			// must run first because checkStatus reads the status field.
			if (checkStatus(responseJSON))
				return false;

			serverTime = parseServerTime(responseJSON);
			TicketParser parser = new TicketParser(responseJSON);
			// Replaces the list rather than appending, so the fields reflect only the latest
			// reply.
			tickets = parser.parseTickets();
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private Status parseStatus(JSONObject responseJSON) throws JSONException {
		return Status.fromCode(responseJSON.getInt("status"));
	}

	private boolean checkStatus(JSONObject responseJSON) throws JSONException {
		if (status != Status.OK) {
			Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
			Log.e(TAG, "Server message: " + responseJSON.getString("content"));
			return true;
		}

		return false;
	}

	// Server time is given in seconds
	private Date parseServerTime(JSONObject responseJSON) throws JSONException {
		// The 1000L literal makes the product a long; in int arithmetic 1,000,000,000 seconds
		// times 1000 would overflow.
		return new Date(responseJSON.getInt("serverTime") * 1000L);
	}

	public Status get(String token, int cityID) {
		String response;

		response = Server.getRequest("mkm_get_user_tickets", token, "" + cityID);
		if (response == null) {
			status = Status.NO_CONNECTION;
		} else if (response.length() == 0) {
			status = Status.EMPTY;
		} else {
			parseResponse(response);
		}

		return status;
	}
}
