package pl.talrirel.mkm.api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.FormField;
import pl.tallatia.api.util.Log;

/**
 * Class for downloading registration form.
 */
public class RegistrationForm {
	/** Logger tag. */
	private static final String TAG = RegistrationForm.class.getName();

	/** Request status. */
	public Status status = Status.EMPTY;
	/** List of fields. */
	public ArrayList<FormField> fields = new ArrayList<FormField>();

	/** Flag for address 2. */
	public boolean isAddress2Set = false;

	/**
	 * Get field value.
	 * 
	 * @param name Field name.
	 * @return Field value.
	 */
	public Object getValue(String name) {
		// Returns the value of the first field with this name, so a later field with the same name
		// is never reached. Null means either no such field or a field whose value is null.
		for (FormField field : fields) {
			if (field.name.equals(name)) {
				return field.value;
			}
		}

		return null;
	}

	/**
	 * Set field value.
	 * 
	 * @param name Field name.
	 * @param value New field value.
	 */
	public void setValue(String name, Object value) {
		// Only the first field with this name is updated. An unknown name is ignored without any
		// signal.
		for (FormField field : fields) {
			if (field.name.equals(name)) {
				field.value = value;
				break;
			}
		}
	}

	/**
	 * Get field required status.
	 * 
	 * @param name Field name.
	 * @return TRUE if field is required.
	 */
	public boolean isRequired(String name) {
		// An unknown name reads as not required.
		for (FormField field : fields) {
			if (field.name.equals(name)) {
				return field.required;
			}
		}

		return false;
	}

	/**
	 * Analyze data from server.
	 * 
	 * @param data Data from server.
	 * @return TRUE if correct.
	 */
	private boolean parseResponse(String data) {
		// Parsed fields are appended to the existing list, which is never cleared here. Fields
		// added before a JSONException stay in the list.
		try {
			JSONObject jsonObject = new JSONObject(data);

			// status
			status = Status.fromCode(jsonObject.getInt("status"));

			// error
			if (status != Status.OK) {
				Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
				Log.e(TAG, "Server message: " + jsonObject.getString("text"));
				return false;
			}

			// fields
			FormField formField = null;
			// Status is already OK at this point. A missing "fields" object or a malformed entry
			// below returns false while status stays OK.
			JSONObject fieldsObject = jsonObject.getJSONObject("fields");
			String fieldsGroupName;
			// Fields are appended group by group in key iteration order. Within a group the array
			// order is kept.
			Iterator<String> it = fieldsObject.keys();
			while (it.hasNext()) {
				fieldsGroupName = it.next();
				JSONArray fieldsArray = fieldsObject.getJSONArray(fieldsGroupName);

				for (int i = 0; i < fieldsArray.length(); i++) {
					JSONObject fieldObject = fieldsArray.getJSONObject(i);
					formField = new FormField();

					// group
					if (fieldsGroupName.equals("Personal")) {
						formField.group = FormField.Group.PERSONAL;
					} else if (fieldsGroupName.equals("Email")) {
						formField.group = FormField.Group.EMAIL;
					} else if (fieldsGroupName.equals("Address")) {
						formField.group = FormField.Group.ADDRESS;
					} else if (fieldsGroupName.equals("Address2")) {
						formField.group = FormField.Group.ADDRESS2;
					} else if (fieldsGroupName.equals("Others")) {
						formField.group = FormField.Group.OTHER;
					} else if (fieldsGroupName.equals("CustomFields")) {
						formField.group = FormField.Group.OTHER;
					} else if (fieldsGroupName.equals("Clauses")) {
						formField.group = FormField.Group.CLAUSES;
					} else if (fieldsGroupName.equals("UserPhoto")) {
						formField.group = FormField.Group.USERPHOTO;
					} else if (fieldsGroupName.equals("IdCard")) {
						formField.group = FormField.Group.IDCARD;
					} else if (fieldsGroupName.equals("DiscountCard")) {
						formField.group = FormField.Group.DISCOUNTCARD;
					} else if (fieldsGroupName.equals("LargeFamilyCard")) {
						formField.group = FormField.Group.LARGEFAMILYCARD;
					}

					// name
					formField.name = fieldObject.optString("name");

					// type
					String typeName = fieldObject.optString("type");
					// A missing or unrecognised type matches no branch and leaves type as
					// FormField initialises it. "select" maps to LIST, not to a SELECT type.
					if (typeName != null) {
						if (typeName.equals("text")) {
							formField.type = FormField.FieldType.TEXT;
						} else if (typeName.equals("number")) {
							formField.type = FormField.FieldType.NUMBER;
						} else if (typeName.equals("password")) {
							formField.type = FormField.FieldType.PASSWORD;
						} else if (typeName.equals("date")) {
							formField.type = FormField.FieldType.DATE;
						} else if (typeName.equals("radio")) {
							formField.type = FormField.FieldType.RADIO;
						} else if (typeName.equals("select")) {
							formField.type = FormField.FieldType.LIST;
						} else if (typeName.equals("checkbox")) {
							formField.type = FormField.FieldType.CHECKBOX;
						} else if (typeName.equals("file")) {
							formField.type = FormField.FieldType.FILE;
						} else if (typeName.equals("array")) {
							formField.type = FormField.FieldType.ARRAY;
						}
					}

					formField.title = fieldObject.optString("title");
					formField.hint = fieldObject.optString("hint");

					// "values" is optional. Each entry must have both "name" and "title", or
					// getString throws and the whole form parse fails.
					JSONArray valuesArray = fieldObject.optJSONArray("values");
					if (valuesArray != null) {
						for (int j = 0; j < valuesArray.length(); j++) {
							JSONObject valueJsonObject = valuesArray.getJSONObject(j);
							// Value is an inner class, so each option is created through the field
							// that owns it.
							FormField.Value value = formField.new Value();
							value.name = valueJsonObject.getString("name");
							value.title = valueJsonObject.getString("title");

							formField.values.add(value);
						}
					}

					// A missing "required" key reads as false.
					formField.required = fieldObject.optBoolean("required");

					fields.add(formField);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Download registration form.
	 * 
	 * @param formId Form ID.
	 * @return Request status.
	 */
	public Status get(int formId) {
		// For example, formId 12 requests "mkm_registration_form/12/".
		String response = Server.getRequest("mkm_registration_form", "" + formId);
		// Null means no network was available. An empty string means a non-200 reply or an I/O
		// failure.
		if (response == null) {
			status = Status.NO_CONNECTION;
		} else if (response.length() == 0) {
			status = Status.EMPTY;
		} else {
			// The boolean result is not used; callers see only the status set during parsing.
			parseResponse(response);
		}

		return status;
	}

	/**
	 * Request status.
	 */
	public static enum Status {

		/** Successful response. */
		OK(1),
		/** Undefined form. */
		UNDEFINED_FORM(2),
		/** Invalid city ID. */
		INVALID_CITY_ID(3),
		/** Empty response. */
		EMPTY(4),
		/** No connection with server. */
		NO_CONNECTION(5);

		/** Field for "values()" method. */
		private static Status[] allValues = values();
		/** Related status code. */
		private final int code;

		/**
		 * Constructor.
		 * 
		 * @param code Related status code.
		 */
		private Status(int code) {
			this.code = code;
		}

		/**
		 * Get Status enum corresponding to the specified code.
		 * 
		 * @param code Status code.
		 * @return Status enum corresponding to the specified code.
		 */
		public static Status fromCode(int code) {
			// allValues is built once, so values() does not create a new array on each lookup.
			// Unknown codes fall back to EMPTY.
			for (Status status : allValues) {
				if (status.code == code) {
					return status;
				}
			}

			return EMPTY;
		}
	};
}
