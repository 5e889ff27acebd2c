/*
 * Maps a content Uri to a file path by querying the MediaStore DATA column and reading it from the
 * first row of the cursor, which is then closed.
 */
package pl.tallatia.api.http.wallet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class HttpEngineUtil {

	private static final String TAG = HttpEngine.class.getSimpleName();
	
	public static String getRealPathFromURI(Uri contentUri, ContentResolver contentResolver) 
	{
		 String[] proj = { MediaStore.Images.Media.DATA };
			
		Cursor cursor = contentResolver.query(contentUri, proj, null, null,
				null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor
				.getColumnIndex(proj[0]));
		cursor.close();
		return path;
	}
	
}
