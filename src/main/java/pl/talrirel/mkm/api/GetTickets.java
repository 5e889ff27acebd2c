/*
 * Fetches a page of tickets for a city from the server's "mkm_get_tickets" endpoint and parses the
 * JSON reply into Ticket objects. Each get overload builds a different argument list for
 * Server.getRequest. Each maps a null reply to NO_CONNECTION and an empty one to EMPTY, and
 * otherwise hands the text to parseResponse. The outcome is held in the public status and tickets
 * fields, and get also returns status. Parsed tickets are appended, so reusing one instance for
 * several pages collects them all in one list.
 */
package pl.talrirel.mkm.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class GetTickets {

    private static final String TAG = GetTickets.class.getName();

    /**
     * Server result codes; the numbers must match what the server sends in "status".
     */
    public enum Status {
        OK (1),
        NO_TICKETS (2),
        UNKNOWN_ERROR1 (3),
        INVALID_CITY_ID (4),
        INVALID_TOKEN (5),
        UNKNOWN_ERROR2 (6),
        NO_TOKEN (7),
        EMPTY(8),
        NO_CONNECTION(9),
        ;

        private final int code;
        private static Status[] allValues = values();
        Status(int code) {
            this.code = code;
        }

        /**
         * Linear search over the cached values array; a code not listed, e.g. 42, yields EMPTY
         * rather than an exception.
         */
        public static Status fromCode(int code){
            for (Status status : allValues) {
                if (status.code == code) {
                    return status;
                }
            }
            return EMPTY;
        }
    }

    public Status status = Status.EMPTY;
    public ArrayList<Ticket> tickets = new ArrayList<>();


    public class Ticket {
        public int id = 0;
        public String name = "";
        public int price = 0;
        public int count = 0;
        public String period = "";
        public String explanations = "";
    }


    /**
     * Returns true only when status is OK and every ticket parsed; the get methods ignore the
     * boolean and return status instead. On a non-OK status the "content" message is logged and no
     * tickets are read.
     */
    private boolean parseResponse(String data) {
        try {
            JSONObject responseJSON = new JSONObject(data);
            status = Status.fromCode(responseJSON.getInt("status"));
            if (status != Status.OK) {
                Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
                Log.e(TAG, "Server message: " + responseJSON.getString("content"));
                return false;
            }
            JSONArray ticketsJSON = responseJSON.getJSONArray("tickets");
            for (int i = 0; i < ticketsJSON.length(); i++) {
                JSONObject ticketJSON = ticketsJSON.getJSONObject(i);
                Ticket ticket = new Ticket();
                ticket.id = ticketJSON.getInt("id");
                ticket.name = ticketJSON.getString("name");
                ticket.price = ticketJSON.getInt("price");
                // explanations and period are optional in the reply and default to empty strings
                // when absent.
                ticket.explanations = ticketJSON.optString("explanations", "");
                ticket.period = ticketJSON.optString("period", "");
                tickets.add(ticket);
            }
        } catch (JSONException e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends the explanations and period flags as "1" or "0".
     */
    public Status get(String token, int cityID, int page, boolean expl, boolean period) {
        String response;
        response = Server.getRequest("mkm_get_tickets", token, "" + cityID, "" + page, expl ? "1" : "0", period ? "1" : "0");
        if (response == null) {
            status = Status.NO_CONNECTION;
        } else if (response.length() == 0) {
            status = Status.EMPTY;
        } else {
            parseResponse(response);
        }
        return status;
    }

    /**
     * Sends an explicit page size in place of the period flag.
     */
    public Status get(String token, int cityID, int page, int perPage, boolean expl) {
        String response;
        response = Server.getRequest("mkm_get_tickets", token, "" + cityID, "" + page, String.valueOf(perPage), expl ? "1" : "0");
        if (response == null) {
            status = Status.NO_CONNECTION;
        } else if (response.length() == 0) {
            status = Status.EMPTY;
        } else {
            parseResponse(response);
        }
        return status;
    }


    public Status get(String token, int cityID, int page) {
        String response;

        // Page size is fixed at 10 here.
        response = Server.getRequest("mkm_get_tickets", token, "" + cityID, "" + page, "10");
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
