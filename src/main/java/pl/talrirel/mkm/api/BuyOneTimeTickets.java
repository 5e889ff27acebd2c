package pl.talrirel.mkm.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

/**
 * Client for buying one-time tickets; results of the last call stay in the public fields.
 */
public class BuyOneTimeTickets {

	private final static String TAG = BuyOneTimeTickets.class.getName();
	
	public enum Status {
		
		OK(1),
		INVALID_POST(2),							// Nieprawid³owa zawartoœæ posta (bledny format JSONa?)
		IT_IS_NOT_ONE_TIME_TICKET(3),				// To nie jest jednorazowy bilet
		TICKET_DOES_NOT_EXIST(4),					// Podane ID biletu nie istnieje w bazie danych
		INVALID_TOKEN(5),							// B³êdny token
		NO_DISCOUNT(6),								// Bilet nie ma dostêpnych zni¿ek
		NO_PERMISSION_TO_DISCOUNT(7),				// Ten u¿ytkownik nie ma uprawnieñ do zni¿ki
		TICKETS_HAVE_NO_DISCOUNT(8),				// Ten bilet nie ma dostepnych zni¿ek
		NO_MKM_TICKETS(9),							// To nie jest bilet MKM
		PRISE_COUNT_ERROR(10),						// Nie mozna predkupic tylu biletow
		EMPTY(11),
		NO_CONNECTION(12);
		

		private static Status[] allValues = values();

		/**
		 * Unknown codes fall back to EMPTY.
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
	
	/**
	 * transactionId, amount and description change only on an OK reply, so after a failure they
	 * may still hold data from an earlier call.
	 */
	public Status status = Status.EMPTY;
	
	// DODATKOWE DANE TRANSAKCJI - Z ODPOWIEDZI
	public int transactionId = 0;
	public int amount = 0;
	public String description = "";
	
	// USTAWIENIE PRZETWORZONYCH DANYCH Z ODPOWIEDZI - PARSOWANIE ODPOWIEDZI TUTAJ DO ODBIORCY
	private boolean parsePostResponse(String response) {
		
		JSONObject json;
		try {
			
			json = new JSONObject(response);
			status = Status.fromCode(json.getInt("status"));
			if (status == Status.OK) {
				
				json = json.getJSONObject("transaction");
				
				this.transactionId = json.getInt("transactionId");
				this.amount = json.getInt("amount");
				this.description = json.getString("description");
				
				return true;
			}
			Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
			
		return false;
		
	}
	
	// TWORZENIE JSONA
	private String prepareJson(ArrayList<GetTickets.Ticket> tickets) {
		
		try {
			JSONObject json = new JSONObject();
			
			// TABLICA JSON Z LISTA BILETOW
			JSONArray tick = new JSONArray();
            JSONObject t = null; // {"id": 245, "count": 1}
            // One {"id", "count"} object per ticket, in list order; an empty list sends "tickets":
            // [] and a null list throws NullPointerException.
            for (GetTickets.Ticket tt : tickets) {
                t = new JSONObject();
                
                t.put("id", tt.id);
                t.put("count", tt.count);
				
				tick.put(t);
			}
			json.put("tickets", tick);   


			return json.toString();
		} catch (JSONException je) {
			Log.e(TAG, "EXCEPTION: " + je.getMessage());
			je.printStackTrace();
		}
		
		return null;
	}
	
	public Status send(final ArrayList<GetTickets.Ticket> tickets, final String token, final int busStopsId) {

		// Starts as null so that a failed prepareJson falls through to the NO_CONNECTION branch
		// below.
		String ret = null;
		
		String json = prepareJson(tickets);
		// A JSON build failure is reported as NO_CONNECTION, the same as a network failure.
		if (json != null)
            ret = Server.postRequest(json, "mkm_buy_one_time_tickets", token, "" + busStopsId);
		else
			status = Status.NO_CONNECTION;
        
		// PRZETWARZANIE ODPOWIEDZI
		if (ret == null)							// Blad polaczenia z serwerem
			status = Status.NO_CONNECTION;
		else if (ret.length() == 0)					// Brak zwroconych danych
			status = Status.EMPTY;
		else
			parsePostResponse(ret);
							
		// The boolean from parsePostResponse is ignored; callers have to check status.
		return status;
	}
	
	// =========================================================================
	
    public Status sendEntanceToCemetery(ArrayList<GetTickets.Ticket> tickets, final String token, final int busStopsId) {

		String ret = null;
		
		String json = prepareJson(tickets);
		// Same endpoint and request as send(), so the reply is handled the same way.
		if (json != null)
            ret = Server.postRequest(json, "mkm_buy_one_time_tickets", token, "" + busStopsId);
		else
			status = Status.NO_CONNECTION;
        
		// PRZETWARZANIE ODPOWIEDZI
		if (ret == null)							// Blad polaczenia z serwerem
			status = Status.NO_CONNECTION;
		else if (ret.length() == 0)					// Brak zwroconych danych
			status = Status.EMPTY;
		else
			parsePostResponse(ret);
							
		return status;
	}
	
}
