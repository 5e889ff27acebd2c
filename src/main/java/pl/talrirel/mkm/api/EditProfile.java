/*
 * Sends profile edits to the server and reads the reply. send flattens the form's "group.key"
 * fields into one JSON object per group, encoding picked bitmaps as JPEG data URIs, and posts it
 * to the edit-profile action. parseResponse then maps the numeric status and, on invalid data,
 * picks one validation message to show. The outcome is kept in the public status, message and
 * validationError fields and also copied into an EditResult, so one instance holds the state of
 * its last send.
 */
package pl.talrirel.mkm.api;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.FormField;
import pl.tallatia.api.util.Log;

public class EditProfile {

    private static final String TAG = Registration.class.getName();

    public Status status = Status.EMPTY;
    public String message = "";
    public String validationError = "";

    public enum Status {
	OK(1),
	EMPTY_TOKEN(2),
	NO_USER_FOR_TOKEN(3),
	NO_REGISTER_AVAILABLE(4),
	NO_DATA(5),
	INVALID_DATA(6),
	NO_CONNECTION(7),
	EMPTY(8);

	private static Status[] allValues = values();
	private final int code;

	Status(int code) {
	    this.code = code;
	}

	/**
	 * Maps the server's numeric status to a constant by linear search over the cached values; an
	 * unknown code such as 0 or 9 yields EMPTY.
	 */
	public static Status fromCode(int n) {
	    for (Status status : allValues) {
		if (status.code == n) {
		    return status;
		}
	    }
	    return EMPTY;
	}
    }

    private boolean parseResponse(String res, EditForm form) {
	try {
	    JSONObject json = new JSONObject(res);
	    // getInt throws when "status" is missing or not numeric; that lands in the catch and
	    // returns false, leaving status at its earlier value.
	    status = Status.fromCode(json.getInt("status"));
	    if (status != Status.OK) {
		if (status == Status.INVALID_DATA) {
		    JSONObject errors = json.getJSONObject("validation_errors");
		    Iterator<String> keys = errors.keys();
		    while (keys.hasNext()) {
			String key = keys.next();
			// A plain string error is taken as the whole message and ends the search; otherwise
			// the value is an object mapping field keys to message arrays.
			if (errors.get(key) instanceof String) {
			    validationError = (String) errors.get(key);
			    break;
			}
			JSONObject obj = errors.getJSONObject(key);
			Iterator<String> keys2 = obj.keys();
			while (keys2.hasNext()) {
			    String key2 = keys2.next();
			    JSONArray arr = obj.getJSONArray(key2);
			    for (FormField field : form.fields) {
				// Form field names are "group.key", so an error under "user" then "email" matches
				// the field "user.email" and shows its title above the first message; each later
				// match overwrites the earlier one.
				if (field.name.equals(key + "." + key2)) {
				    validationError = field.title + "\n" + arr.get(0);
				    break;
				}
			    }
			}
		    }
		} else {
		    validationError = "";
		}
		Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
		Log.e(TAG, "Server message: " + json.getString("text"));
		return false;
	    }
	    // optString gives an empty string when "text" is absent.
	    message = json.optString("text");
	    return true;
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    private String prepareJson(EditForm form) {
	try {
	    // Field names have the form "group.key"; values are grouped into one JSON object per group
	    HashMap<String, JSONObject> objs = new HashMap<String, JSONObject>();
	    for (FormField field : form.fields) {
		// names[0] picks the group object; names[1], used below, is the key inside it.
		String[] names = field.name.split("\\.");
		if (objs.size() == 0 || !objs.containsKey(names[0])) {
		    JSONObject obj = new JSONObject();
		    objs.put(names[0], obj);
		}
		Bitmap bitmap = null;
		ByteArrayOutputStream byteArrayOutputStream;
		byte[] byteArray;
		String encoded;
		JSONObject obj = objs.get(names[0]);
		switch (field.type) {
		case FILE:
		    if (field.value != null) {
			try {
			    // A FILE value is a list whose first element is the picked bitmap; any other value
			    // is skipped after the stack trace.
			    bitmap = (Bitmap) ((ArrayList<Object>) field.value).get(0);
			} catch (ClassCastException e) {
			    e.printStackTrace();
			}
			if (bitmap != null) {
			    byteArrayOutputStream = new ByteArrayOutputStream();
			    // JPEG at quality 80, then Base64 behind a data URI prefix that names the image
			    // type.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
			    byteArray = byteArrayOutputStream.toByteArray();
			    encoded = "data:image/jpeg;charset=utf-8;base64,";
			    encoded += Base64.encodeToString(byteArray, Base64.DEFAULT);
			    obj.put(names[1], encoded);
			}
		    }
		    
		    break;
		case ARRAY:
		    // As for FILE, only picked bitmaps are sent; the server's own value (the photo paths),
		    // left when a photo step loaded nothing, is left out.
		    if (field.value instanceof ArrayList) {
			ArrayList<Bitmap> arr = (ArrayList<Bitmap>) field.value;
			for (int i = 0; i < arr.size(); i++) {
			    bitmap = arr.get(i);
			    if (bitmap != null) {
				byteArrayOutputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
				byteArray = byteArrayOutputStream.toByteArray();
				encoded = "data:image/jpeg;charset=utf-8;base64,";
				encoded += Base64.encodeToString(byteArray, Base64.DEFAULT);
				// Keys are list positions, so a null bitmap leaves a gap: [null, bmp] sends only
				// key "1".
				obj.put(i + "", encoded);
			    }
			}
		    }
		    
		    break;
		case CHECKBOX:
		    if (field.value != null) {
			Boolean value = (Boolean) field.value;
			// Checkboxes go out as the strings "1" or "0".
			obj.put(names[1], (value ? "1" : "0"));
		    }
		    
		    break;
		default:
		    if (field.value != null) {
			obj.put(names[1], field.value);
		    }
		    break;
		}
	    }
	    // Copies the groups into one top-level object, such as {"user":{...},"address":{...}}.
	    JSONObject objs2 = new JSONObject();
	    for (Map.Entry<String, JSONObject> e : objs.entrySet()) {
		objs2.put(e.getKey(), e.getValue());
	    }
	    return objs2.toString();
	} catch (JSONException e) {
	    Log.e(TAG, "EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return null;
    }

    public class EditResult {
	private String message;
	private Status status;

	public String getMessage() {
	    return message;
	}

	public void setMessage(String message) {
	    this.message = message;
	}

	public Status getStatus() {
	    return status;
	}

	public void setStatus(Status status) {
	    this.status = status;
	}

    }

    /**
     * Builds the payload, posts it with the token, and turns a null, empty or parsed reply into a
     * status; the message is set on the result only for OK, so other results carry a null message.
     */
    public EditResult send(String token, EditForm form, boolean update) {
	String data = prepareJson(form);
	EditResult result = new EditResult();
	if (data != null) {
	    String res = Server.postRequest(data, "mkm_edit_profile", token + "");
	    if (res == null) {
		status = Status.NO_CONNECTION;
	    } else if (res.length() == 0) {
		status = Status.EMPTY;
	    } else {
		parseResponse(res, form);
	    }
	    result.setStatus(status);
	    if (status == Status.OK) {
		result.setMessage(message);
	    }
	    return result;
	} else {
	    // A payload that could not be built is reported as NO_CONNECTION as well.
	    status = Status.NO_CONNECTION;
	    result.setStatus(status);
	    return result;
	}
    }
}
