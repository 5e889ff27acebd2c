package pl.talrirel.photoandcrop;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Podgląd kamery: otwiera kamerę o podanym id i pokazuje jej obraz na powierzchni widoku.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Sposób dopasowania podglądu do rodzica.
     */
    public enum LayoutMode {
        FitToParent // cały podgląd widoczny, proporcje zachowane
    }

    /**
     * Otwarta kamera; null po stop().
     */
    public Camera mCamera;

    private final Activity activity;
    private final int cameraId;
    private final LayoutMode layoutMode;

    public CameraPreview(Activity activity, int cameraId, LayoutMode layoutMode) {
        super(activity);
        this.activity = activity;
        this.cameraId = cameraId;
        this.layoutMode = layoutMode;
        // Camera.open throws a RuntimeException when the camera is busy or missing
        mCamera = Camera.open(cameraId);
        // The surface callbacks below attach, orient and release the camera opened above.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On IOException the trace is only printed and the preview stays blank.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Surface changes that arrive after stop() are ignored.
        if (mCamera == null) {
            return;
        }
        // The preview is stopped while the orientation changes and then restarted.
        mCamera.stopPreview();
        mCamera.setDisplayOrientation(displayOrientation());
        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released with the surface, so this view can't show a preview again. A new
        // CameraPreview is needed.
        stop();
    }

    /**
     * Zatrzymuje podgląd i zwalnia kamerę.
     */
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Robi zdjęcie; dane JPEG trafiają do callback.
     */
    public void takePhoto(Camera.PictureCallback callback) {
        // Valid only before stop(), since mCamera is null afterwards.
        mCamera.takePicture(null, null, callback);
    }

    /**
     * FitToParent: the preview frame is scaled to fit inside the parent with its proportions kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Camera.Size size = null;
        if (mCamera != null && layoutMode == LayoutMode.FitToParent) {
            try {
                size = mCamera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // With no preview size or a zero dimension, the view takes the parent's size unchanged.
        if (size != null && size.width > 0 && size.height > 0 && width > 0 && height > 0) {
            // the camera frame is landscape; in portrait its sides are swapped on screen
            boolean portrait = displayOrientation() % 180 != 0;
            float previewWidth = portrait ? size.height : size.width;
            float previewHeight = portrait ? size.width : size.height;
            // Example: a 1080x1500 parent with a 1280x720 frame in portrait becomes 720x1280. The
            // scale is min(1.5, 1.171875), giving 844x1500.
            float scale = Math.min(width / previewWidth, height / previewHeight);
            width = Math.round(previewWidth * scale);
            height = Math.round(previewHeight * scale);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Obrót obrazu kamery tak, by podgląd był prosty przy bieżącym obrocie ekranu.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so its angle is turned the other way. For example,
            // orientation 270 at rotation 0 gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative. For example, 90 - 270 + 360 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
