/*
 * Downloads the ticket form for a city and ticket and turns its field definitions into Field
 * objects that a caller fills through getValue and setValue. parseResponse walks the "fields"
 * object: object values are parsed as fields of group "fields", and a non-object value makes it
 * read the "ticket_fields" array, each entry becoming a field of that group. parseField maps the
 * server's type names to the four FieldTypes and copies any list options.
 */
package pl.talrirel.mkm.api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.util.Log;

public class GetTicketForm {

    private static final String TAG = GetTicketForm.class.getName();

    public Status status = Status.EMPTY;
    public ArrayList<Field> fields = new ArrayList<Field>();

    public enum Status {
	OK(1),
	INVALID_CITY_ID(2),
	EMPTY(3),
	NO_CONNECTION(4);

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

    public enum FieldType {
	TEXT, DATE, CHECKBOX, LIST
    }

    public class Value {
	public String name = "";
	public String title = "";
    }

    public class Field {
	public String group = "";
	public String name = "";
	public String title = "";
	/**
	 * TEXT is the default, kept when the server's type is missing or not one of the known names.
	 */
	public FieldType type = FieldType.TEXT;
	public ArrayList<Value> values = new ArrayList<GetTicketForm.Value>();
	/**
	 * Holds the user's answer; stays null until setValue is called.
	 */
	public Object value = null;
    }

    /**
     * Returns the value of the first field with that name, or null when none matches or it is
     * unset.
     */
    public Object getValue(String name) {
	for (Field field : fields) {
	    if (field.name.equals(name)) {
		return field.value;
	    }
	}
	return null;
    }

    /**
     * Sets only the first field with that name; an unknown name changes nothing.
     */
    public void setValue(String name, Object value) {
	for (Field field : fields) {
	    if (field.name.equals(name)) {
		field.value = value;
		break;
	    }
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
	    JSONObject objFields = json.getJSONObject("fields");
	    Iterator<String> keys = objFields.keys();
	    while (keys.hasNext()) {
		String key = keys.next();
		// Any non-object entry, whatever its key, leads to reading "ticket_fields"; getJSONArray
		// throws if that key holds no array, ending the parse with false.
		if (objFields.get(key) instanceof JSONObject) {
		    parseField(objFields.getJSONObject(key), "fields");
		} else {
		    JSONArray fields = objFields.getJSONArray("ticket_fields");
		    for (int i = 0; i < fields.length(); i++) {
			parseField(fields.getJSONObject(i), "ticket_fields");
		    }
		}
	    }
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    private void parseField(JSONObject objField, String group) throws JSONException {
	Field field = new Field();
	field.group = group;
	field.name = objField.getString("name");
	field.title = objField.getString("title");
	// optString yields an empty string for a missing type, which matches no branch below.
	String fType = objField.optString("type");
	if (fType != null) {
	    // Email and zip code use the plain text type, so "zipcode" becomes TEXT.
	    if (fType.equals("textAlpha") || fType.equals("email") || fType.equals("zipcode")) {
		field.type = FieldType.TEXT;
	    } else if (fType.equals("date")) {
		field.type = FieldType.DATE;
	    } else if (fType.equals("selectOne")) {
		field.type = FieldType.LIST;
	    } else if (fType.equals("checkbox")) {
		field.type = FieldType.CHECKBOX;
	    }
	}
	// "values" may be absent; each option present keeps its server name and its title.
	JSONArray values = objField.optJSONArray("values");
	if (values != null) {
	    for (int j = 0; j < values.length(); j++) {
		JSONObject objVal = values.getJSONObject(j);
		Value val = new Value();
		val.name = objVal.getString("name");
		val.title = objVal.getString("title");
		field.values.add(val);
	    }
	}
	// Fields are appended in reply order, so parsing into the same instance twice duplicates them.
	fields.add(field);
    }

    public Status get(int city_id, int ticket_id) {
	String res = Server.getRequest("mkm_get_ticket_form", city_id + "", ticket_id + "");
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
