/*
 * Submits a registration form to "mkm_registration" and interprets the server's verdict.
 * prepareJson splits each field name on dots to turn the flat field list into nested JSON.
 * "user.email" and "user.phone" end up as two keys inside one "user" object, and images are sent
 * as base64 JPEG data URIs. send posts that body for the given city, mapping a null reply to
 * NO_CONNECTION and an empty one to EMPTY. parseResponse sets status and, for CHECK_FORM,
 * condenses the validation errors into the single validationError string.
 */
package pl.talrirel.mkm.api;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.utils.FormField;
import pl.tallatia.api.util.Log;

public class Registration {

    private static final String TAG = Registration.class.getName();

    public enum Status {
        OK(1),
        CHECK_FORM(2),
        INVALID_CITY_ID(3),
        NO_DATA (4),
        NO_CITY_ID (5),
        EMPTY(6),
        NO_CONNECTION(7),
        ;

        private final int code;
        private static Status[] allValues = values();

        Status(int code) {
            this.code = code;
        }

        public static Status fromCode(int code){
            for (Status status : allValues) {
                if (status.code == code) {
                    return status;
                }
            }
            return Status.EMPTY;
        }
    }

    /**
     * Starts as EMPTY and is replaced by every send.
     */
    public Status status = Status.EMPTY;
    /**
     * Validation message from a CHECK_FORM reply; the JSONArray branch appends to it, so a reused
     * instance can still carry earlier text.
     */
    public String validationError = "";
    /**
     * Server's "text" from a CHECK_FORM reply; optString yields an empty string when it is absent.
     */
    public String text = "";

    private boolean parseResponse(String data, RegistrationForm form) {
        JSONObject responseJSON;

        try {
            responseJSON = new JSONObject(data);
            status = Status.fromCode(responseJSON.getInt("status"));
            if (status != Status.OK) {
                // Only CHECK_FORM carries validation errors; every other failure code clears
                // validationError.
                if(status == Status.CHECK_FORM) {
                    text = responseJSON.optString("text");
                    JSONObject validationErrors = responseJSON.getJSONObject("validation_errors");
                    // Keys are walked in the order the JSONObject returns them, and each value is
                    // handled by its type.
                    Iterator<String> nameItr = validationErrors.keys();
                    while(nameItr.hasNext()) {
                        String outerKey = nameItr.next();
                        // A plain string message wins outright and ends the scan, so later keys
                        // are ignored.
                        if(validationErrors.get(outerKey) instanceof String) {
                            validationError = (String)validationErrors.get(outerKey);
                            break;
                        }
                        else if (validationErrors.get(outerKey) instanceof JSONObject) {
                            JSONObject jsonData = (JSONObject) validationErrors.get(outerKey);
                            Iterator<String> repeaterItr = jsonData.keys();
                            while (repeaterItr.hasNext()) {
                                String repeaterKey = repeaterItr.next();
                                JSONArray innerArray = ((JSONObject) validationErrors.get(outerKey)).getJSONArray(repeaterKey);
                                // This break only leaves the field loop; the remaining inner keys
                                // are still scanned.
                                for(FormField field : form.fields) {
                                    if(field.name.equals(outerKey + "." + repeaterKey)) {
                                        validationError = field.title + "\n" + innerArray.get(0);
                                        break;
                                    }
                                }
                            }
                        }
                        else if(validationErrors.get(outerKey) instanceof JSONArray) {
                            // Joins the messages with ", ", so ["too short", "no digit"] is
                            // appended as "too short, no digit".
                            for(int i = 0; i < ((JSONArray)validationErrors.get(outerKey)).length(); i++) {
                                if( i < ((JSONArray)validationErrors.get(outerKey)).length() -1)
                                    validationError += ((JSONArray)validationErrors.get(outerKey)).getString(i) + ", ";
                                else
                                    validationError += ((JSONArray)validationErrors.get(outerKey)).getString(i);
                            }
                        }
                    }
                }
                else { // for example wrong city id
                    validationError = "";
                }
                Log.e(TAG, "Error code: " + status + "(" + status.code + ")");
                // getString throws if the reply has no "text", which lands in the catch with
                // status already set.
                Log.e(TAG, "Server message: " + responseJSON.getString("text"));
                return false;
            }

        } catch (JSONException e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String prepareJson(RegistrationForm form) {
        HashMap<String, JSONObject> mainObjects = new HashMap<>();
        try {
            // Create each object with empty JSONObject
            for (FormField field : form.fields) {
                // All types but ARRAY read outerKey[1], so their field names must contain a dot;
                // an ARRAY field without one uses its whole name as the outer key.
                String[] outerKey = field.name.split("\\.");
                if (mainObjects.size() == 0 || !mainObjects.containsKey(outerKey[0])) {
                    JSONObject mainObj = new JSONObject();
                    mainObjects.put(outerKey[0], mainObj);
                }
                JSONObject object = mainObjects.get(outerKey[0]);

                switch (field.type) {
                    case ARRAY: { //Array for file input
                        if(field.value != null) {
                            // ARRAY and FILE values must be an ArrayList of Bitmap. A null entry
                            // is skipped but its index is still used, so images [a, null, c]
                            // become keys "0" and "2".
                            ArrayList<Bitmap> files = (ArrayList<Bitmap>) field.value;

                            for (int i = 0; i < files.size(); i++) {
                                Bitmap bitmap = files.get(i);
                                if (bitmap != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // Each image is compressed to JPEG at quality 80 before
                                    // encoding; Base64.DEFAULT wraps the output with line breaks.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                                    byte[] byteArrayImage = baos.toByteArray();

                                    String encodedImage = "data:image/jpeg;charset=utf-8;base64," + Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                                    // Images go under their list index as the key, giving an
                                    // object like {"0": "...", "1": "..."} rather than a JSON
                                    // array.
                                    object.put(i + "", encodedImage);
                                }
                            }
                        }
                        break;
                    }
                    case FILE: {
                        if(field.value != null) {
                            ArrayList<Bitmap> files = (ArrayList<Bitmap>) field.value;
                            // FILE fields expect a non-empty list and send only its first bitmap.
                            Bitmap bitmap = files.get(0);
                            if (bitmap != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                                byte[] byteArrayImage = baos.toByteArray();

                                String encodedImage = "data:image/jpeg;charset=utf-8;base64," + Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                                object.put(outerKey[1], encodedImage);
                            }
                        }
                        break;
                    }
                    case CHECKBOX: {
                        if(field.value != null) {
                            Boolean bool = (Boolean) field.value;
                            // Checkboxes are sent as the strings "1" or "0".
                            String value = bool ? "1" : "0";
                            object.put(outerKey[1], value);
                        }
                        break;
                    }
                    default: {
                        // Other types must hold a String value; null values are left out of the
                        // request.
                        if(field.value != null)
                            object.put(outerKey[1], (String) field.value);
                        break;
                    }
                }
            }

            // Fields with the same prefix already share one nested object from the map, so this
            // loop only wraps each group under its prefix.
            JSONObject json = new JSONObject();
            for (Map.Entry<String, JSONObject> entry : mainObjects.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            // Null makes send report NO_CONNECTION without contacting the server.
            return null;
        }

    }

    public Status send(int cityID, RegistrationForm form) {
        String response;
        String request;

        request = prepareJson(form);
        if (request != null) {
            // cityID is passed as the request argument, not inside the body.
            response = Server.postRequest(request, "mkm_registration", cityID + "");
            if (response == null)
                status = Status.NO_CONNECTION;
            else if (response.length() == 0)
                status = Status.EMPTY;
            else
                parseResponse(response, form);
        } else
            status = Status.NO_CONNECTION;

        return status;
    }
}
