package pl.talrirel.mkm.api;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.Tools;
import pl.tallatia.api.util.Log;

/**
 * Client for buying a season ticket from a filled-in GetTicketForm.
 */
public class BuySeasonTicket {

	private final static String TAG = BuySeasonTicket.class.getName();
	
	public enum Status {
		
		OK(1),
		MISSING_FIELDS(2),							// Nie wszystkie wymagane pola uzupelnione
		INVALID_DATA(3),							// Nieprawid³owe dane w wysyllanym polu
		INVALID_POST(4),							// Nieprawid³owa zawartoœæ posta (bledny format JSONa?)
		IT_IS_NOT_SEASON_TICKET(5),					// To nie jest bilet sezonowy
		TICKET_DOES_NOT_EXIST(6),					// Podane ID biletu nie istnieje w bazie danych
		INVALID_TOKEN(7),							// B³êdny token
		NO_DISCOUNT(8),								// Bilet nie ma dostêpnych zni¿ek
		NO_PERMISSION_TO_DISCOUNT(9),				// Ten u¿ytkownik nie ma uprawnieñ do zni¿ki
		EMPTY(10),
		NO_CONNECTION(11);
		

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
	 * The transaction fields keep their old values unless the reply is OK.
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
				
				transactionId = json.getInt("transactionId");
				amount = json.getInt("amount");
				description = json.getString("description");
				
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
	private String prepareJson(GetTicketForm form) {
		
		Date date;
		
		try {
			JSONObject json = new JSONObject();

			// TABLICE JSON Z LISTA POL
			JSONArray items = new JSONArray();
			JSONArray ticketItems = new JSONArray();
			
			// GENERUJ KOLEJNE POLA
            JSONObject f = null; // {"name": ..., "value": ...}
            // Each field becomes {"name", "value"}; types not handled below are sent without a
            // value.
            for (GetTicketForm.Field ff : form.fields) {
                f = new JSONObject();
				
				// Name
				f.put("name", ff.name);
                
                // The value
                switch (ff.type) {
                case TEXT:
                	f.put("value", ff.value);
                	break;
                // The date string is parsed with Tools.DATE_FORMAT and sent as epoch seconds cast
                // to int, for example 1000000000000 ms becomes 1000000000.
                case DATE:
                    if (ff.value != null) {     // Jesli null, nie wysylaj
    					date = Tools.DATE_FORMAT.parse((String) ff.value);
                		f.put("value", (int) (date.getTime() / 1000L));
                    }
                	break;
                case CHECKBOX:
                    // A non-null value is assumed to be a Boolean and is sent as "true" or
                    // "false".
                    if (ff.value != null)
                		f.put("value", ((Boolean)ff.value).toString());
                	break;
                case LIST: 
                    if (ff.value != null)
                		f.put("value", ff.value);
                	break;
                default:
                	break;
                }
				
				// Fields whose group is exactly "fields" go to "fields"; everything else goes to
				// "ticketFields". A null group throws NullPointerException.
				if (ff.group.equals("fields")) {
					items.put(f);
				} else {
					ticketItems.put(f);
				}
			}
			
			json.put("fields", items);
			json.put("ticketFields", ticketItems);   
			
			return json.toString();
		} catch (JSONException je) {
			Log.e(TAG, "EXCEPTION: " + je.getMessage());
			je.printStackTrace();
		} catch (ParseException pe) {
			Log.e(TAG, "EXCEPTION: " + pe.getMessage());
			pe.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * period and id are sent as separate decimal string parameters.
	 */
	public Status send(final int period, GetTicketForm form, final String token, final int id) {

		String ret = null;
		
		String json = prepareJson(form);
		if (json != null)
            ret = Server.postRequest(json, "mkm_buy_season_ticket", token, "" + period, "" + id);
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
