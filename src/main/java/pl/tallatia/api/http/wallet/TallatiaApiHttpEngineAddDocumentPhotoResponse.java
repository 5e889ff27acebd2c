/*
 * Extends the base response so that, when the status is STATUS_OK, it reads each entry of the
 * "photos" object, collects its id and maps ids to names.
 */
package pl.tallatia.api.http.wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TallatiaApiHttpEngineAddDocumentPhotoResponse extends
		TallatiaApiHttpEngineResponse {
	
	private HashMap<String, String> hashMapPhotos;
	
	public static final int STATUS_BAD_IMAGE = 3;
	
	private ArrayList<String> ids = null; 
	
	@Override
	protected void initializeJsonContent(String content) 
	{
		super.initializeJsonContent(content);
		
		// "photos": { 
		//	.		   "name": nazwa przyjętego pliku 
		//			   "id" : identyfikator dokumentu
		//		 }
		
		hashMapPhotos = new HashMap<String, String>();
		// Both collections are replaced on every parse, so ids is null only before the first call;
		// on a non-OK status it stays empty.
		ids = new ArrayList<>();
		
		if (getStatus() == STATUS_OK)
		{
			try
			{
				JSONObject images = mJsonObject.getJSONObject("photos");

				Iterator<?> keys = images.keys();

				while (keys.hasNext())
				{
					String key = (String) keys.next();

					JSONObject image = images.getJSONObject(key);

					String id = image.getString("id");
					String name = image.getString("name");
					hashMapPhotos.put(id, name);
					ids.add(id);
				}
			}
			catch (JSONException e)
			{
				// Ids read before the malformed entry stay in the list, even though the status now
				// reports a JSON error.
				setStatus(STATUS_JSON_ERROR);
				e.printStackTrace();
			}
		}
	}

	public ArrayList<String> getIds() { return ids;	}
}
