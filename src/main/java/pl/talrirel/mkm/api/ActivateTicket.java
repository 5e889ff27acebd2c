/*
 * Sends a ticket activation request as a JSON POST and keeps the outcome in public fields on the
 * instance. post stores the activation data, builds the body with prepareJson and sends it through
 * Server.postRequest. A null reply becomes NO_CONNECTION and an empty reply becomes EMPTY; any
 * other reply goes to parseResponse, which sets status and, on OK, the validity dates and qr.
 * Fields that are not overwritten keep values from earlier calls on a reused instance.
 */
package pl.talrirel.mkm.api;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class ActivateTicket {

	private final static String TAG = ActivateTicket.class.getName();
	
	public enum Status {
		
		OK(1),
		TICKET_UNPAID(2),						// Bilet niezaplacony
		UNKNOWN_ERROR1(3),						// Nieznany bƒd³
		TICKET_ALREADY_USED(4),					// Bilet ju¿ by³ u¿ywany
		SEASON_TICKET(5),						// To jest bilet sezonowy
		INVALID_TICKET_ID(6),					// Podane ID biletu nie istnieje w bazie danych								
		INVALID_TOKEN(7),						// Nieprawid³owy token
		EMPTY(8),
		NO_CONNECTION(9),
		NOT_WEEKEND(11);						// Nie jest weekend

		private static Status[] allValues = values();

		/**
		 * Linear search over the cached values; a code with no constant, such as 10, falls back to
		 * EMPTY.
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
	public String activationData;

	public Date dateStart = null;
	public Date dateEnd = null;
	public String qr = "";
	
	/**
	 * Yields 0 until a successful activation has set dateStart.
	 */
	public long getDateStartMillis() {
		if (dateStart != null)
			return dateStart.getTime();
		else return 0;
	}
	
	public long getDateEndMillis() {
		if (dateEnd != null)
			return dateEnd.getTime();
		else return 0;
	}
	
	/**
	 * Utworz JSON activationData do zadania POST
	 * {"activation_data": 181718919}
	 * 
	 */
	private String prepareJson(String activationData) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("activation_data", activationData);
			
			return json.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		
		return null;
	}
	
	private boolean parseResponse(String response) {
		
		JSONObject json;
		try {
			
			json = new JSONObject(response);
			// If "status" is missing or not an int, the exception skips this assignment and status
			// keeps its previous value.
			status = Status.fromCode(json.getInt("status"));
			if (status == Status.OK) {
				json = json.getJSONObject("ticket");
				// The server sends seconds and Date wants milliseconds; the 1000L forces long
				// arithmetic, since 3,000,000 s times an int 1000 would exceed the int maximum of
				// 2147483647.
				dateStart = new Date(json.getInt("dateStart") * 1000L); 
				dateEnd = new Date(json.getInt("dateEnd") * 1000L); 
				qr = json.getString("qr");
				return true;
			}
			Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
			
		return false;
		
	}

	public Status post(final String token, final String id, final String activationData) {
		this.activationData = activationData;

		final String ret = Server.postRequest(prepareJson(activationData), "mkm_activate_ticket", token, id);
        
		// PRZETWARZANIE ODPOWIEDZI
		if (ret == null)							// Blad polaczenia z serwerem
			status = Status.NO_CONNECTION;
		else if (ret.length() == 0)					// Brak zwroconych danych
			status = Status.EMPTY;
		else
			parseResponse(ret);
							
		// After a parse exception this is whatever status held before the call.
		return status;
	}
}
