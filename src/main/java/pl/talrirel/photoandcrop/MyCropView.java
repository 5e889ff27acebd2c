package pl.talrirel.photoandcrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MyCropView extends View implements RotationGestureDetector.OnRotationGestureListener {
	
	private Bitmap bitmap;

	private Paint paint; // will be used for drawing bitmap
	private Paint cropPaint; // for drawing crop view frame
	private Paint handlePaint; // for drawing handle
	private Path cropPath; // for drawing crop view frame
	private RectF rect; // bounds of bitmap (rotated in onDraw)
	private float handleX, handleY; // coordinates of resize handle (right bottom of crop frame)
	
	private Matrix matrix;
	
	private float rotation; // rotation angle
	private float oldRotationAngle; // rotation angle remembered before new rotation start

	// Despite the names, right and bottom hold the crop width and height as fractions of the
	// displayed bitmap, not edge positions; left + right and top + bottom must stay within 1.
	private RectF mViewBounds;  // Proportions of the crop view (left, top, width, height) <0, 1>
	// When non-zero, resizing recomputes bottom from right, and loading or setting a ratio resets
	// the bounds to match it.
	private float aspectRatio; // height to width ratio of the crop view, 0 means free
	
	private CropState cropState;
	private PointF cropPoint; // crop point for rect movement
	
	private float handleSize;
	private RotationGestureDetector rotationGestureDetector;
	
	// Recomputed in every onDraw, so touch handling and crop() use the scale of the last drawn
	// frame.
	private float mScaleFactor; // used to convert origin bitmap size (and rect) to drawn size

	private boolean isCropEnabled;

	private OnCropViewImageOperationsListener listener;
	
	public MyCropView(Context context) {
		super(context);
		init();
	}

	public MyCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		aspectRatio = 0f;
		cropState = CropState.NONE;
		rotationGestureDetector = new RotationGestureDetector(this);
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);
		rect = new RectF();
		mViewBounds = new RectF(0.2f, 0.2f, 0.6f, 0.6f);
		cropPath = new Path();
		cropPaint = new Paint();
		cropPaint.setStrokeWidth(dpToPx(1)); // converting dp to px
		cropPaint.setPathEffect(null);
		cropPaint.setColor(Color.WHITE);
		cropPaint.setStyle(Paint.Style.STROKE);
		handlePaint = new Paint();
		handlePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);
		handlePaint.setStyle(Paint.Style.FILL);
		handleSize = dpToPx(12);
		isCropEnabled = true;
		cropPoint = new PointF();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// rect and mScaleFactor are only updated past this point, so touch handling before the
		// first real draw sees stale values.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) return; // exit method when no bitmap loaded or view has no size
		
		matrix.reset();
		
		// setting bounds of unrotated bitmap
		rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight()); // rect - bounds of original bitmap
		// Rotating about the origin is enough here, because only the size of the rotated bounds is
		// needed and not their position.
		matrix.postRotate(rotation);
		matrix.mapRect(rect); // getting bounds of rotated rect
		matrix.reset();
		
		// bitmap will be displayed at view size, and will be centered on view
		
		float viewWidth = getWidth(), viewHeight = getHeight();
		float viewCenterX = viewWidth / 2, viewCenterY = viewHeight / 2;
		float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
		float rotatedBitmapWidth = rect.width(), rotatedBitmapHeight = rect.height();
		float bitmapCenterX = bitmapWidth / 2, bitmapCenterY = bitmapHeight / 2;
		
		float xRatio = viewWidth / rotatedBitmapWidth;
		float yRatio = viewHeight / rotatedBitmapHeight;
		// Taking the smaller ratio fits the whole rotated bitmap inside the view; for a 2000x1000
		// bounds in a 1000x1000 view the ratios are 0.5 and 1, so 0.5 is used.
		mScaleFactor = xRatio < yRatio ? xRatio : yRatio; // Scale to fit whole rotated bitmap into view
		
		matrix.setTranslate(-bitmapCenterX, -bitmapCenterY); // move bitmap center to origin before rotating
		matrix.postRotate(rotation);
		matrix.postTranslate(viewCenterX, viewCenterY);
		// The scale is applied last, about the view center, so the bitmap stays centered after
		// rotating and moving.
		matrix.postScale(1.0f * mScaleFactor, 1.0f * mScaleFactor, viewCenterX, viewCenterY);
		
		canvas.drawBitmap(bitmap, matrix, paint);
		
		if (isCropEnabled) {
			drawCropViewBounds(canvas);
			drawHandle(canvas);
		}
	}
	
	private void drawCropViewBounds(Canvas canvas) {
		float actualWidth = rect.width() * mScaleFactor; // size of bitmap visible on screen
		float actualHeight = rect.height() * mScaleFactor; // size of bitmap visible on screen
		
		cropPath.reset();
		// The displayed bitmap is centered, so half the unused view space is added before the
		// fractional offset.
		float left = (getWidth() - actualWidth) / 2 + mViewBounds.left * actualWidth;
		float top = (getHeight() - actualHeight) / 2 + mViewBounds.top * actualHeight;
		
		cropPath.moveTo(left, top);
		float right = left + mViewBounds.right * actualWidth;
		cropPath.lineTo(right, top);
		float bottom = top + mViewBounds.bottom * actualHeight;
		handleX = right;
		handleY = bottom;
		cropPath.lineTo(right, bottom);
		// Walks back to the start corner so the path closes at the same point it began.
		left = right - mViewBounds.right * actualWidth;
		cropPath.lineTo(left, bottom);
		top = bottom - mViewBounds.bottom * actualHeight;
		cropPath.close();
		
		canvas.drawPath(cropPath, cropPaint);

	}
	
	private void drawHandle(Canvas canvas) {
		canvas.drawCircle(handleX, handleY, handleSize, handlePaint);
	}
	
	private int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > targetHeight || width > targetWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while (halfHeight / inSampleSize >= targetHeight && halfWidth / inSampleSize >= targetWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	private Bitmap getBitmap(Uri uri, int targetWidth, int targetHeight) {
		Bitmap b = null;
		
		try {
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, and the stream is opened again because
			// decoding used it up.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			if (in != null) in.close();

			options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
			options.inJustDecodeBounds = false;
			in = getContext().getContentResolver().openInputStream(uri);
			b = BitmapFactory.decodeStream(in, null, options);
			options.inBitmap = null;
			if (in != null) in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return b;
	}

	/**
	 * Method loads bitmap async. 
	 * @param uri Image Uri.
	 * @param listener Listener of occurred operations on view.
	 */
	public void loadBitmapAsync(final Uri uri, final OnCropViewImageOperationsListener listener) {
		this.listener = listener;
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Get screen size to calculate inSampleSize
				WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				
				// Decoded off the UI thread; the field, the ratio bounds and the listener call are
				// handed to the UI thread, which draws and handles touches, and a redraw is asked.
				final Bitmap loaded = getBitmap(uri, size.x, size.y);
				post(new Runnable() {
					@Override
					public void run() {
						bitmap = loaded;

						// Ratio bounds need the bitmap size, so a ratio set before loading finished
						// is applied here.
						if (aspectRatio != 0f) {
							setCropViewBoundsForRatio();
						}
						invalidate();
						listener.bitmapLoaded(MyCropView.this, bitmap);
					}
				});
			}
		});
	}

	@Override
	public float getRotation() {
		return rotation;
	}
	
	@Override
	public void setRotation(float rotation) {
		this.rotation = rotation;
		invalidate();
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// This uses xdpi, the physical horizontal density, instead of the density bucket, so sizes
		// follow the real screen dpi.
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	if (event.getPointerCount() == 1) {
    		// getAction() is not masked, so pointer events with an index appear here only as plain
    		// ACTION_DOWN, MOVE and UP values.
    		int action = event.getAction();
            switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            	if (cropState == CropState.NONE && isCropEnabled) {
	            		// The handle is checked first, so a touch on the handle that also lies
	            		// inside the frame resizes instead of moving.
	            		if (isTouchingHandle(event.getX(), event.getY())) {
	            			cropState = CropState.RESIZE;
	            			cropPoint.x = event.getX();
	            			cropPoint.y = event.getY();
	            		}
	            		else if (isInsideCropView(event.getX(), event.getY())) {
	            			cropState = CropState.MOVE;
	                		cropPoint.x = event.getX();
	                		cropPoint.y = event.getY();
	            		}
	            	}
	            	break;
	            case MotionEvent.ACTION_MOVE:
	            	if (isCropEnabled) {
		            	switch (cropState) {
			            	case RESIZE:
			            		resizeCropRect(event.getX(), event.getY());
			            		break;
			            	case MOVE:
			            		moveCropRect(event.getX(), event.getY());
			            		break;
		            	}
	            	}
	            	break;
	            case MotionEvent.ACTION_UP:
	            	cropState = CropState.NONE;
		    		
		    		// Turning crop mode back on and saving the gesture angle as a negative value
		    		// lets the next rotation continue from the current angle instead of jumping.
		    		if (!isCropEnabled) {
		    			isCropEnabled = true;
		    			oldRotationAngle = -rotationGestureDetector.getAngle();
		    			invalidate();
		    		}
	            	break;
            }
    	}
    	else {
    		// Two or more pointers switch to rotation and hide the crop frame until the fingers
    		// are lifted.
    		isCropEnabled = false;
    		if (event.getAction() == MotionEvent.ACTION_UP) {
    			oldRotationAngle = -rotationGestureDetector.getAngle();
    			isCropEnabled = true;
    		}
    		rotationGestureDetector.onTouchEvent(event);
    	}
    	
		return true;
	}
    
    private void moveCropRect(float x, float y) {
    	// scaled bitmap size at it is seen on screen
    	float actualBitmapWidth = rect.width() * mScaleFactor; 
		float actualBitmapHeight = rect.height() * mScaleFactor; 
		// old coordinates of crop rect edges
		float oldRight = mViewBounds.right;
		float oldLeft = mViewBounds.left;
		float oldBottom = mViewBounds.bottom;
		float oldTop = mViewBounds.top;
		
		// touch movement in screen coordinates
		float deltaX = x - cropPoint.x;
		float deltaY = y - cropPoint.y;
		// moving rect side coordinates in bitmap proportions <1, 0>
		mViewBounds.left += deltaX / actualBitmapWidth;
		mViewBounds.top += deltaY / actualBitmapHeight;
		// saving current touch coordinates
		cropPoint.x = x;
		cropPoint.y = y;
		

		// To prevent rect from going out of bitmap bounds
		mViewBounds.left = Math.max(0, mViewBounds.left);
		mViewBounds.top = Math.max(0, mViewBounds.top);
		// The size is kept, so the offset is clamped to 1 minus the size to keep the frame on the
		// bitmap.
		mViewBounds.left = Math.min(1 - mViewBounds.right, mViewBounds.left);
		mViewBounds.top = Math.min(1 - mViewBounds.bottom, mViewBounds.top);

		invalidate();
    }
    
    private void resizeCropRect(float x, float y) {
    	// scaled bitmap size at it is seen on screen
		float actualBitmapWidth = rect.width() * mScaleFactor; 
		float actualBitmapHeight = rect.height() * mScaleFactor; 
		
		// height to width ratio of the displayed bitmap
		float rectBitmapRatio = actualBitmapHeight / actualBitmapWidth;
		// touch movement in screen coordinates
		float deltaX = x - cropPoint.x;
		float deltaY = y - cropPoint.y;
		// moving rect side coordinates in bitmap proportions <1, 0>
		mViewBounds.right += deltaX / actualBitmapWidth;
		mViewBounds.bottom += deltaY / actualBitmapHeight;
		// saving current touch coordinates
		cropPoint.x = x;
		cropPoint.y = y;
		
		mViewBounds.right = Math.max(0, mViewBounds.right); // Right minimum x value
		mViewBounds.bottom = Math.max(0, mViewBounds.bottom); // Bottom minimum y value
		// The size is clamped against the current offset, which stays fixed while resizing.
		mViewBounds.right = Math.min(1 - mViewBounds.left, mViewBounds.right);
		mViewBounds.bottom = Math.min(1 - mViewBounds.top, mViewBounds.bottom);
		
		if (aspectRatio != 0) {
			// The fractions are converted to screen pixels through the displayed bitmap's own
			// ratio; with aspectRatio 1, a 2:1 wide bitmap (ratio 0.5) and width 0.3 gives height
			// 0.6. A height past the bitmap is clamped and the width follows it.
			mViewBounds.bottom = mViewBounds.right * aspectRatio / rectBitmapRatio;
			if (mViewBounds.bottom > 1 - mViewBounds.top) {
				mViewBounds.bottom = 1 - mViewBounds.top;
				mViewBounds.right = mViewBounds.bottom * rectBitmapRatio / aspectRatio;
			}
		}
		
		invalidate();
    }
    
    private boolean isInsideCropView(float x, float y) {
    	float actualWidth = rect.width() * mScaleFactor; // size of bitmap visible on screen
		float actualHeight = rect.height() * mScaleFactor; // size of bitmap visible on screen

		// coordinates of view frame (left, top), when it is not rotated
		float left = (getWidth() - actualWidth) / 2 + mViewBounds.left * actualWidth;
		float top = (getHeight() - actualHeight) / 2 + mViewBounds.top * actualHeight;
		
		RectF r = new RectF(left, top, left + mViewBounds.right * actualWidth, top + mViewBounds.bottom * actualHeight);
		
		return r.contains(x, y);
    }
    
    private boolean isTouchingHandle(float x, float y) {
    	RectF r = new RectF(handleX - handleSize, handleY - handleSize, 
    			handleX + handleSize, handleY + handleSize);
    	
    	return r.contains(x, y);
    }
    

	@Override
	public void OnRotation(RotationGestureDetector rotationDetector) {
		setRotation(oldRotationAngle - rotationDetector.getAngle());
	}

	// The result size comes from the rotated bounds of the last onDraw, and a null bitmap throws
	// here.
	public void crop(OnCropViewImageOperationsListener listener) {
		this.listener = listener;
		float w = rect.width();
		float h = rect.height();
		// This places the top-left of the crop area at the canvas origin after the bitmap is
		// rotated about its center.
		float leftTrans = (w - bitmap.getWidth()) / 2 - mViewBounds.left * w;
		float topTrans = (h - bitmap.getHeight()) / 2 - mViewBounds.top * h;
		Bitmap newBitmap;

		// Both branches create the same bitmap size, at least one pixel each way, since a frame
		// can be resized down to nothing.
		if (aspectRatio != 0) {
			newBitmap = Bitmap.createBitmap(Math.max(1, (int)(w * mViewBounds.right)), Math.max(1, (int)(h * mViewBounds.bottom)), bitmap.getConfig());
		}
		else {
			newBitmap = Bitmap.createBitmap(Math.max(1, (int)(w * mViewBounds.right)), Math.max(1, (int)(h * mViewBounds.bottom)), bitmap.getConfig());
		}
		
    	Canvas canvas = new Canvas(newBitmap);
    	
    	matrix.reset();
    	matrix.setTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
    	matrix.postRotate(rotation);
    	// The rotation is about the bitmap center, matching onDraw, so the frame fractions line up
    	// with the rotated bounds.
    	matrix.postTranslate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    	matrix.postTranslate(leftTrans, topTrans);
    	
    	canvas.drawBitmap(bitmap, matrix, paint);
    	// Encoding and the listener callback run on a background thread.
    	saveBitmapToPath(newBitmap, getContext().getFilesDir() + "/MyCropView");
	}
	
	private void saveBitmapToPath(final Bitmap bmp, final String path) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {

				File directory = new File(path);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				// Each crop overwrites the same file, so the path given to the listener always
				// points to the most recent result.
				String name = "croppedImageTemp.png";
				File croppedImage = new File(directory, name);
				FileOutputStream fout;
				try {
					fout = new FileOutputStream(croppedImage);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
					fout.flush();
					fout.close();

					// imageSaved is called off the UI thread, so it is not called when encoding or
					// writing fails.
					if (MyCropView.this.listener != null) {
						MyCropView.this.listener.imageSaved(MyCropView.this, croppedImage.getAbsolutePath());
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		if (aspectRatio != 0) {
			setCropViewBoundsForRatio();
		}
	}

	private void setCropViewBoundsForRatio() { // Method that forces rect to fit aspect ratio
		// Returns early when called before loading; loadBitmapAsync applies the ratio again later.
		if (bitmap == null) return;
		// This changes rect to the unrotated bitmap size, which stays in place until the next
		// onDraw.
		rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight()); // Setting here size of rect as it is for rotation 0
		float viewWidth = rect.width(), viewHeight = rect.height();
		if (viewWidth == 0 || viewHeight == 0) return;
		float actualDefaultProportion = viewHeight / viewWidth;
		// The width is 0.6 unless the height would pass the bitmap; with ratio 1 and a 1000x500
		// bitmap (proportion 0.5) the height 1.2 is clamped to 0.8 and the width becomes 0.4.
		float xPropSize = 0.6f;
		float yPropSize = aspectRatio * xPropSize / actualDefaultProportion;
		if (yPropSize > 0.8f) {
			yPropSize = 0.8f;
			xPropSize = yPropSize * actualDefaultProportion / aspectRatio;
		}
		mViewBounds = new RectF(0.2f, 0.2f, xPropSize, yPropSize);
	}

	private enum CropState {
		NONE, RESIZE, MOVE
	}

	public interface OnCropViewImageOperationsListener {

		/**
		 * When image is loaded this method is called.
		 * @param myCropView Source MyCropView
		 * @param bitmap Bitmap which has been loaded.
		 */
		void bitmapLoaded(MyCropView myCropView, Bitmap bitmap);

		/**
		 * When cropped image is saved, this method is called.
		 *
		 * @param myCropView Source MyCropView
		 * @param imagePath Path of the cropped image.
		 */
		void imageSaved(MyCropView myCropView, String imagePath);
	}
}
