/*
 * Parses the same reply as the document response but keeps a single photo. Super runs first and
 * fills the parent's own ids; this class then parses "photos" again into its own fields, which
 * getIds returns.
 */
package pl.tallatia.api.http.wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TallatiaApiHttpEngineAddReceiptPhotoResponse extends
		TallatiaApiHttpEngineAddDocumentPhotoResponse 
{
	private HashMap<String, String> hashMapPhotos;
	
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
		ids = new ArrayList<String>();
		
		// If the parent's parse already set STATUS_JSON_ERROR, this check fails and ids stays
		// empty.
		if (getStatus() == STATUS_OK)
		{
			try
			{
				JSONObject photos = mJsonObject.getJSONObject("photos");

				Iterator<?> keys = photos.keys();
				
				String id ="";
				String name="";

				// only the last photo entry is kept
				while (keys.hasNext())
				{
					JSONObject image = photos.getJSONObject((String)keys.next());

					id = image.getString("id");
					name = image.getString("name");
				}
				// The add happens after the loop, so the list holds exactly one element whenever
				// no JSONException occurs.
				hashMapPhotos.put(id, name);
				ids.add(id);
			}
			catch (JSONException e)
			{
				setStatus(STATUS_JSON_ERROR);
				e.printStackTrace();
			}
		}
	}

	@Override
	public ArrayList<String> getIds() { return ids;	}

}
