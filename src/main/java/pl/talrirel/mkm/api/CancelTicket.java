/*
 * Requests cancellation of a ticket with a GET and records the outcome. get calls
 * Server.getRequest with the token and ticket id. A null reply maps to NO_CONNECTION and an empty
 * reply maps to EMPTY; otherwise parseResponse sets status and, on OK, reads cash_back from the
 * nested ticket object.
 */
package pl.talrirel.mkm.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class CancelTicket {

	private final static String TAG = CancelTicket.class.getName();
	
	public enum Status {
		
		OK(1),											// ok
		TICKET_UNPAID(2),								// Bilet niezaplacony
		CONTACT_REQUIRED(3),							// Wymagany kontakt
		TICKET_NOT_MATCH_REQUIREMENTS(4),				// Bilet nie spe³nia wymagañ anulowania
		ONE_USE_TICKET(5),								// Bilet jednorazowy
		INVALID_TICKET_ID(6),							// Podane ID biletu nie istnieje w bazie danych									
		INVALID_TOKEN(7),								// Nieprawid³owy token
		EMPTY(8),
		NO_CONNECTION(9);

		private static Status[] allValues = values();

		/**
		 * Unknown codes, such as 10, fall back to EMPTY.
		 */
		public static Status fromCode(int n) {
			for (Status item : allValues) {
				if (item.code == n)
					return item;
			}
			return EMPTY;
		}

		private final int code;

		Status(int code) {
			this.code = code;
		}
		
	}
	
	public Status status = Status.EMPTY;
	/**
	 * Only written on an OK reply, so it stays 0 on a fresh instance or keeps an earlier value.
	 */
	public int cashBack;

	private boolean parseResponse(String response) {
		
		JSONObject json;
		try {
			
			json = new JSONObject(response);
			// A missing or non-int "status" throws before this assignment, leaving status
			// unchanged.
			status = Status.fromCode(json.getInt("status"));
			if (status == Status.OK) {
				json = json.getJSONObject("ticket");
				cashBack = json.getInt("cash_back");
				return true;
			}
			Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
			
		return false;
		
	}

	public Status get(final String token, final String id) {

		final String ret = Server.getRequest("mkm_cancel_ticket", token, id);
		
		// PRZETWARZANIE ODPOWIEDZI
		if (ret == null)							// Blad polaczenia z serwerem
			status = Status.NO_CONNECTION;
		else if (ret.length() == 0)					// Brak zwroconych danych
			status = Status.EMPTY;
		else
			parseResponse(ret);
							
		return status;
	}
}
