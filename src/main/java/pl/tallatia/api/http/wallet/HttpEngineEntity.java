/*
 * Builds multipart request bodies for photo uploads. Each photo first goes through resizeBitmap,
 * which downscales it, writes it as JPEG into a new file in the app cache directory and returns
 * that file. That file then becomes one part of the body. The two-photo builders add the second
 * part only when photo2 is non-null, and buildViewPhotoEntity returns an empty builder.
 */
package pl.tallatia.api.http.wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpEngineEntity {

	/**
	 * Every part is created with this media type and added without part headers.
	 */
	private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
	private static final String MIME_TYPE_IMAGE = "image/jpg";
	
	public static MultipartBuilder buildViewPhotoEntity(Context c) {
		return new MultipartBuilder();
	}
	
	public static MultipartBuilder buildAddDocumentPhotoEntity(Context context, File photo, File photo2, int imageSize) 
	{
		MultipartBuilder mRequestBody = new MultipartBuilder();
		RequestBody reqBody2;
		
		File file = resizeBitmap(context, photo, "aw", imageSize);
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
		mRequestBody.addPart(requestBody);
		
		if (photo2 != null) 
		{
			// The second photo gets a tag different from the first, because both are resized
			// within the same second and would otherwise get the same file name.
			File file2 = resizeBitmap(context, photo2, "re", imageSize);
			reqBody2 = RequestBody.create(MEDIA_TYPE_MARKDOWN, file2);
			mRequestBody.addPart(reqBody2);
		}
		
		return mRequestBody;
	}

	public static MultipartBuilder buildAddCardPhotoEntity(Context context, File photo, File photo2, int imageSize)
	{
		MultipartBuilder mRequestBody = new MultipartBuilder();
		RequestBody reqBody2;

		File file = resizeBitmap(context, photo, "aw", imageSize);
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
		mRequestBody.addPart(requestBody);

		if (photo2 != null)
		{
			// Tag differs from "aw" for the same reason as in buildAddDocumentPhotoEntity.
			File file2 = resizeBitmap(context, photo2, "rw", imageSize);
			reqBody2 = RequestBody.create(MEDIA_TYPE_MARKDOWN, file2);
			mRequestBody.addPart(reqBody2);
		}

		return mRequestBody;
	}
	
	
	public static MultipartBuilder buildAddReceiptPhotoEntity(Context context, File photo, int imageSize) 
	{
		MultipartBuilder mRequestBody = new MultipartBuilder();

		File file = resizeBitmap(context, photo, "aw", imageSize);

		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
		mRequestBody.addPart(requestBody);
		
		return mRequestBody;
	}

	private static File resizeBitmap(Context c, File photo, String tag, int imageSize)
	{

		Bitmap imageBitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());

		double scale;
		int imageWidth = imageBitmap.getWidth();
		int imageHeight = imageBitmap.getHeight();
		int maxImageSize = imageWidth > imageHeight ? imageWidth : imageHeight;

		// Only images whose longer side exceeds imageSize are scaled, keeping the aspect ratio:
		// 4000x3000 with imageSize 1024 gives scale 0.256 and 1024x768; an 800x600 image stays as
		// decoded.
		if (maxImageSize > imageSize)
		{
			scale = (double) imageSize / (double) maxImageSize;
			imageWidth = (int)(imageWidth * scale);
			imageHeight = (int)(imageHeight * scale);
			imageBitmap = Bitmap.createScaledBitmap(imageBitmap, imageWidth, imageHeight, true);
		}

		int[] pixels = new int[imageWidth * imageHeight];
		imageBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		File root;

		root = c.getCacheDir();
		File file = null;
		
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		// Names are unique only per second and tag; a second call with the same tag within the
		// same second reuses the name and overwrites the earlier file.
		file = new File(root, "upaidwallet_" + date + tag + ".wlt");

		FileOutputStream fOut = null;
		try
		{
			file.createNewFile();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			fOut = new FileOutputStream(file);

			fOut.write(bitmapdata);
			fOut.flush();
		}
		catch (IOException e)
		{
			// I/O failures become an unchecked AssertionError, which the Exception handlers in
			// HttpEngine do not catch.
			throw new AssertionError();
		}
		finally
		{
			try
			{
				fOut.close();
				// The bitmap is recycled here, so it must not be used after this point; only the
				// written file is returned.
				imageBitmap.recycle();
			}
			catch (IOException e)
            {
				throw new AssertionError();
            }
		}

		return file;
	}

}
