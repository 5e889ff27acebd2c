/*
 * Carries the result of an image download: HttpEngine stores the open response stream, and a
 * caller may decode it into a Bitmap kept alongside.
 */
package pl.tallatia.api.http.wallet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class TallatiaApiHttpEngineDownloadImageResponse extends TallatiaApiHttpEngineResponse 
{
	private InputStream inputStream;

	public void setInputStream(InputStream iStream)
	{
		inputStream = iStream;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	/**
	 * The argument is unused; decoding consumes the stored stream, so setInputStream must come
	 * first and the stream can be decoded only once.
	 */
	public void initializeBitmap(String content)
	{
		mBitmap = BitmapFactory.decodeStream(inputStream);
	}
	
	
	/**
	 *  Empty response
	 */
	public TallatiaApiHttpEngineDownloadImageResponse() 
	{
		super();
	}
	
	private Bitmap mBitmap;
	
	public void setBitmap(Bitmap bitmap) 
	{
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() 
	{
		return mBitmap;
	}
}
