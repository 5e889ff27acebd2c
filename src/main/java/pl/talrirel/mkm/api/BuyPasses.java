package pl.talrirel.mkm.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

/**
 * Client for buying passes; it matches BuyOneTimeTickets except for the endpoint name.
 */
public class BuyPasses  {

	private final static String TAG = BuyPasses.class.getName();
	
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
		 * Unknown codes map to EMPTY.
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
	 * Transaction fields are updated only when the reply status is OK.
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
            // A null tickets list throws NullPointerException, which is not caught here.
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
	
	/**
	 * busStopsId is sent as its decimal string form.
	 */
	public Status send(final ArrayList<GetTickets.Ticket> tickets, final String token, final int busStopsId) {

		String ret = null;
		
		String json = prepareJson(tickets);
		// A JSON build failure is reported as NO_CONNECTION.
		if (json != null)
            ret = Server.postRequest(json, "mkm_buy_passes", token, "" + busStopsId);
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
