/*
 * Turns a ticket-list JSON response into Ticket objects. The whole response object is given to the
 * constructor. parseTickets reads its "tickets" array and its top-level "dailyCode", then hands
 * each element with that code to parseTicket, which fills one Ticket field per private helper.
 * Keys read with get* (tickets, dailyCode, id, name, type, used) must be present, or a
 * JSONException stops the whole parse; the other keys fall back to zero, empty, false or null. The
 * Gson instance is used only to map ticket detail objects.
 */
package pl.talrirel.mkm.api.parser;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.api.GetUserTickets;
import pl.talrirel.mkm.database.Ticket;

public class TicketParser {

    /**
     * One Gson instance is reused for every ticket detail that parseTicketDetail maps.
     */
    private Gson gson = new Gson();
    private final JSONObject json;

    public TicketParser(JSONObject json) {
        this.json = json;
    }

    /**
     * Builds the list in array order. A malformed ticket throws out of the loop, so a partial list
     * is never returned.
     */
    public ArrayList<Ticket> parseTickets() throws JSONException, ParseException {
        ArrayList<Ticket> tickets = new ArrayList<>();

        JSONArray jsonTickets = json.getJSONArray("tickets");
        // Read once from the response root rather than from each ticket, so every ticket in the
        // result gets the same dailyCode.
        final int ticketDailyCode = parseTicketDailyCode(json);

        for (int i = 0; i < jsonTickets.length(); ++i) {
            final JSONObject jsonTicket = jsonTickets.getJSONObject(i);
            final Ticket ticket = parseTicket(jsonTicket, ticketDailyCode);
            tickets.add(ticket);
        }

        return tickets;
    }

    /**
     * Public, so a single ticket object can be parsed with a code the caller supplies. Ticket
     * fields not set here keep the defaults from the Ticket constructor.
     */
    public Ticket parseTicket(JSONObject jsonTicketObject, int ticketDailyCode) throws JSONException, ParseException {
        Ticket ticket = new Ticket();
        ticket.id = parseTicketId(jsonTicketObject);
        ticket.name = parseTicketName(jsonTicketObject);
        ticket.type = parseTicketType(jsonTicketObject);
        ticket.dailyCode = ticketDailyCode;
        ticket.dateBuy = parseTicketDateBuy(jsonTicketObject);
        ticket.dateStart = parseTicketDateStart(jsonTicketObject);
        ticket.dateEnd = parseTicketDateEnd(jsonTicketObject);
        ticket.cancelled = parseTicketCanceled(jsonTicketObject);
        ticket.cancellation_date = parseTicketCancellationDate(jsonTicketObject);
        ticket.cancel_possible = parseTicketCancelPossible(jsonTicketObject);
        ticket.price = parseTicketPrice(jsonTicketObject);
        ticket.hash = parseTicketHash(jsonTicketObject);
        ticket.qr = parseTicketQR(jsonTicketObject);
        ticket.explanations = parseTicketExplanations(jsonTicketObject);
        ticket.activationData = parseTicketActivationData(jsonTicketObject);
        ticket.activationMessage = parseActivationMessage(jsonTicketObject);
        ticket.used = parseTicketUsed(jsonTicketObject);
        ticket.cemetery_ticket = parseTicketCemeteryTicket(jsonTicketObject);
        ticket.messageFields = parseTicketFields(jsonTicketObject);
        ticket.ticketDetails = parseTicketDetails(jsonTicketObject);
        return ticket;
    }

    private int parseTicketId(JSONObject jsonTicket) throws JSONException {
        return jsonTicket.getInt("id");
    }

    private String parseTicketName(JSONObject jsonTicket) throws JSONException {
        return jsonTicket.getString("name");
    }

    /**
     * Maps the server's type strings to the enum. Any other string, including a different letter
     * case such as "Season", yields null rather than the REGULAR default that Ticket starts with.
     */
    private GetUserTickets.TicketType parseTicketType(JSONObject jsonTicket) throws JSONException {
        final String jsonType = jsonTicket.getString("type");
        switch (jsonType) {
            case "oneUse":
                return GetUserTickets.TicketType.REGULAR;

            case "halfPrice":
                return GetUserTickets.TicketType.REDUCED;

            case "season":
                return GetUserTickets.TicketType.SEASON_REGULAR;

            case "seasonhalfPrice":
                return GetUserTickets.TicketType.SEASON_REDUCED;

            default:
                return null;
        }
    }

    private int parseTicketDailyCode(JSONObject jsonTicket) throws JSONException {
        return jsonTicket.getInt("dailyCode");
    }

    /**
     * The value is in seconds, and optInt gives 0 for a missing key, so 0 or a negative value
     * means no date. The cast to long comes before the multiplication so the product cannot
     * overflow int: 1700000000 seconds times 1000 exceeds Integer.MAX_VALUE.
     */
    private Date parseTicketDateBuy(JSONObject jsonTicket) {
        return jsonTicket.optInt("dateBuy") > 0 ? new Date((long) jsonTicket.optInt("dateBuy") * 1000) : null;
    }

    /**
     * Same seconds-to-Date rule as the buy date; a missing or non-positive value gives null.
     */
    private Date parseTicketDateStart(JSONObject jsonTicket) {
        return jsonTicket.optInt("dateStart") > 0 ? new Date((long) jsonTicket.optInt("dateStart") * 1000) : null;
    }

    /**
     * Same seconds-to-Date rule; a missing or non-positive value gives null.
     */
    private Date parseTicketDateEnd(JSONObject jsonTicket) {
        return jsonTicket.optInt("dateEnd") > 0 ? new Date((long) jsonTicket.optInt("dateEnd") * 1000) : null;
    }

    private boolean parseTicketCanceled(JSONObject jsonTicket) {
        return jsonTicket.optBoolean("cancelled");
    }

    /**
     * optString returns "" for a missing key and "null" for a JSON null, so both mean no
     * cancellation date. Any other text must match the pattern, read in the default time zone, or
     * a ParseException propagates out of parseTickets.
     */
    private Date parseTicketCancellationDate(JSONObject jsonTicket) throws ParseException {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return !jsonTicket.optString("cancellation_date").isEmpty() && !jsonTicket.optString("cancellation_date").equals("null")
                ? dateFormat.parse(jsonTicket.optString("cancellation_date")) : null;
    }

    /**
     * Two spellings of the key are accepted. "cancelPossible" wins when it is non-zero; otherwise
     * "cancel_possible" is used. The result is 0 when both are 0 or absent.
     */
    private int parseTicketCancelPossible(JSONObject jsonTicket) {
        int cancelPossible = jsonTicket.optInt("cancelPossible");
        return cancelPossible == 0 ? jsonTicket.optInt("cancel_possible") : cancelPossible;
    }

    /**
     * The price may arrive as a string or a number and is kept as an integer count of hundredths,
     * which Ticket.getStringPrice formats: "350" becomes 350 and is shown as "3,50 zł". A missing
     * key gives 0.
     */
    private int parseTicketPrice(JSONObject jsonTicket) {
        return !jsonTicket.optString("price").isEmpty() ? Integer.valueOf(jsonTicket.optString("price")) : 0;
    }

    private String parseTicketHash(JSONObject jsonTicket) {
        return jsonTicket.optString("hash");
    }

    private String parseTicketQR(JSONObject jsonTicket) {
        return jsonTicket.optString("qr");
    }

    /**
     * A present key returns its text; an absent key returns the empty string.
     */
    private String parseTicketExplanations(JSONObject jsonTicket) {
        return jsonTicket.has("explanations") ? jsonTicket.optString("explanations") : "";
    }

    private String parseTicketActivationData(JSONObject jsonTicket) {
        return jsonTicket.optString("activation_data");
    }

    private String parseTicketActivationMessage(JSONObject jsonTicket) {
        return jsonTicket.optString("activationMessage");
    }

    /**
     * optString returns a JSON null as the text "null", which is turned back into a real null
     * here, while a missing key stays "".
     */
    private String parseActivationMessage(JSONObject jsonTicket) {
        final String activationMessage = parseTicketActivationMessage(jsonTicket);
        return activationMessage.equals("null") ? null : activationMessage;
    }

    private boolean parseTicketUsed(JSONObject jsonTicket) throws JSONException {
        return jsonTicket.getBoolean("used");
    }

    /**
     * An absent key means false. A present key must hold a boolean, or a string getBoolean
     * accepts, or a JSONException is thrown.
     */
    private boolean parseTicketCemeteryTicket(JSONObject jsonTicket) throws JSONException {
        return jsonTicket.has("cemetery_ticket") && jsonTicket.getBoolean("cemetery_ticket");
    }

    /**
     * Collects the "hint" of each entry under "fields", in order. A missing "fields" array gives
     * an empty list, and a JSON null hint is skipped. An entry without a hint key adds "", since
     * optString returns that.
     */
    private ArrayList<String> parseTicketFields(JSONObject jsonTicket) throws JSONException {
        ArrayList<String> tempFields = new ArrayList<>();

        JSONArray jsonFields = jsonTicket.optJSONArray("fields");
        if (jsonFields != null) {
            for (int i = 0; i < jsonFields.length(); ++i) {
                JSONObject jsonField = jsonFields.getJSONObject(i);
                final String hint = jsonField.optString("hint");

                if (!hint.equals("null")) {
                    tempFields.add(hint);
                }
            }
        }

        return tempFields;
    }
    
    /**
     * Any JSONException, such as a missing "ticketDetails" key or a non-object element, is printed
     * and yields Collections.emptyList(). That list is immutable, so callers must not add to it.
     */
    private List<Ticket.TicketDetail> parseTicketDetails(final JSONObject json) {
        try {
            final JSONArray array = json.getJSONArray("ticketDetails");
            final List<Ticket.TicketDetail> ticketDetails = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                final JSONObject jsonTicketDetail = array.getJSONObject(i);
                final Ticket.TicketDetail ticketDetail = parseTicketDetail(jsonTicketDetail);
                ticketDetails.add(ticketDetail);
            }
            return ticketDetails;
        } catch (JSONException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Passes the element through its JSON text so Gson fills TicketDetail's label, type and value
     * fields by name.
     */
    private Ticket.TicketDetail parseTicketDetail(final JSONObject json) {
        return gson.fromJson(json.toString(), Ticket.TicketDetail.class);
    }
}
