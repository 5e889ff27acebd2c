/*
 * Downloads the profile edit form definition and turns it into FormField entries appended to the
 * inherited fields list. get sends a GET with the token and maps a null reply to NO_CONNECTION and
 * an empty reply to NO_REGISTER_AVAILABLE. Any other reply is handed to parseResponse. On OK,
 * every group array under "fields" yields one FormField per element. getValue, setValue and
 * isRequired then look entries up by name, acting on the first match.
 */
package pl.talrirel.mkm.api;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.FormField;
import pl.tallatia.api.util.Log;

public class EditForm extends RegistrationForm  {

	private final static String TAG = EditForm.class.getName();
	
	public enum Status {
		
		OK(1),
		EMPTY_TOKEN(2),
		NO_USER_FOR_TOKEN(3),

		NO_REGISTER_AVAILABLE(4),
		NO_CONNECTION(5);

		private static Status[] allValues = values();

		public static Status fromCode(int n) {
			for (Status item : allValues) { 
				if (item.code == n)
					return item;
			}
			// Any code without a constant, such as 9, maps to NO_REGISTER_AVAILABLE.
			return NO_REGISTER_AVAILABLE;
		}

		private final int code;

		Status(int code) {
			this.code = code;
		}
		
	}
	
	public Status status = Status.NO_REGISTER_AVAILABLE;
	
	@Override
	public Object getValue(String name) {

		// Returns the first matching field's value, or null both when the name is absent and when
		// the value itself is null.
		for (FormField f : fields) {
			if (f.name.equals(name))
				return f.value;
		}
		
		return null;
	}
	
	@Override
	public void setValue(String name, Object value) {

		// A name with no matching field is silently ignored.
		for (FormField f : fields) {
			if (f.name.equals(name)) {
				f.value = value;
				return;
			}
		}
		return;
	}
	
	@Override
	public boolean isRequired(String name) {
		// An absent name counts as not required.
		for (FormField f : fields) {
			if (f.name.equals(name))
				return f.required;
		}
		return false;
	}
	
	private boolean parseResponse(String response) {
		
		JSONObject json, f, vals;
		JSONArray array, v;
		Iterator<String> keys;
		String key;

		try {
			
			json = new JSONObject(response);
			status = Status.fromCode(json.getInt("status"));
			if (status == Status.OK) {
				
				json = json.getJSONObject("fields");
				int j=0;
				FormField fo;
				// Grupy formularza - Personal, Email, Address, Address2, 
						// Others, CustomFields, Clauses,
						// UserPhoto, IdCard, DiscountCard, LargeFamilyCard
				
				keys = json.keys();
				// Each key is a group name whose value must be an array; a non-array value throws
				// and ends parsing with false.
				while (keys.hasNext()) {
					key = keys.next();

					// PIERWSZA ITERACJA - GROUP
					
					array = json.getJSONArray(key);
					
					// DRUGA - VALUES
					for (j = 0; j < array.length(); j++) { 

						// Wyciagnij fieldsa
						f = array.getJSONObject(j);
						
						// A key outside the names below leaves fo.group as a new FormField has it;
						// "Others" and "CustomFields" both map to OTHER.
						fo = new FormField();
							
						// GRUPA
						if (key.equals("Personal"))
							fo.group = FormField.Group.PERSONAL;
						else if (key.equals("Email"))
							fo.group = FormField.Group.EMAIL;
						else if (key.equals("Address"))
							fo.group = FormField.Group.ADDRESS;
						else if (key.equals("Address2"))
							fo.group = FormField.Group.ADDRESS2;
						// Others, CustomFields, Clauses
						else if (key.equals("Others"))
							fo.group = FormField.Group.OTHER;
						else if (key.equals("CustomFields"))
							fo.group = FormField.Group.OTHER;
						else if (key.equals("Clauses"))
							fo.group = FormField.Group.CLAUSES;
						else if (key.equals("UserPhoto"))
							fo.group = FormField.Group.USERPHOTO;
						else if (key.equals("IdCard"))
							fo.group = FormField.Group.IDCARD;
						else if (key.equals("DiscountCard"))
							fo.group = FormField.Group.DISCOUNTCARD;
						else if (key.equals("LargeFamilyCard"))
							fo.group = FormField.Group.LARGEFAMILYCARD;
							
						// NAZWA
						fo.name = f.optString("name");
						// WARTOSC OPCJONALNA
						fo.value = f.opt("value");
						// opt returns JSONObject.NULL for a JSON null, whose toString is "null",
						// so it is turned into a Java null; a literal string "null" is cleared
						// too.
						if ((fo.value != null) && (fo.value.toString().equals("null")))
							fo.value = null;
						
						// TYP (zmiana stringa na enum)
						String t = f.optString("type");
						// optString gives "" rather than null for a missing type, so a missing or
						// unknown type leaves fo.type unchanged.
						if (t != null) {
							if (t.equals("text"))
								fo.type = FormField.FieldType.TEXT;
							else if (t.equals("number"))
								fo.type = FormField.FieldType.NUMBER;
							else if (t.equals("password"))
								fo.type = FormField.FieldType.PASSWORD;
							else if (t.equals("date"))
								fo.type = FormField.FieldType.DATE;
							else if (t.equals("radio"))
								fo.type = FormField.FieldType.RADIO;
							else if (t.equals("select"))
								fo.type = FormField.FieldType.LIST;
							else if (t.equals("checkbox"))
								fo.type = FormField.FieldType.CHECKBOX;
							else if (t.equals("file"))
								fo.type = FormField.FieldType.FILE;
							else if (t.equals("array"))
								fo.type = FormField.FieldType.ARRAY;
						}
						
						// Missing title or hint becomes "".
						fo.title = f.optString("title");
						fo.hint = f.optString("hint");
						
						// JEZELI NIE NULL, TO TABLICA z values
						v = f.optJSONArray("values");
						// Each choice entry must have name and title strings; otherwise getString
						// throws and parsing stops, and fields added earlier stay in the list.
						if (v != null)
						for (int k = 0; k < v.length(); k++) {
							vals = v.getJSONObject(k);
							FormField.Value val = fo.new Value();
							val.name = vals.getString("name");
							val.title = vals.getString("title");
							
							fo.values.add(val);
						}// endfor k
							
						// A missing flag reads as false.
						fo.required = f.optBoolean("required");

						// Appended rather than replaced, so calling get twice duplicates entries
						// and the lookups find the earlier copies first.
						fields.add(fo);
					}

				}
				
				return true;
			}
			Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
			// A reply without "text" throws here and is logged by the catch below; false is
			// returned either way.
			Log.e(TAG, "Server message: " + json.getString("text"));
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
			
		return false;
		
	}

	public Status get(final String token) {

		// Concatenation turns a null token into the string "null" instead of failing.
		final String ret = Server.getRequest("mkm_edit_profile_form", "" + token);
		
		// PRZETWARZANIE ODPOWIEDZI
		if (ret == null)							// Blad polaczenia z serwerem
			status = Status.NO_CONNECTION;
		else if (ret.length() == 0)					// Brak zwroconych danych
			status = Status.NO_REGISTER_AVAILABLE;
		else
			parseResponse(ret);
							
		return status;
	}
}
