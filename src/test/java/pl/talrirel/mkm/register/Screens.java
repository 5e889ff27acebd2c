package pl.talrirel.mkm.register;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import pl.talrirel.photoandcrop.CameraActivity;
import pl.talrirel.photoandcrop.MyCropActivity;
import pl.talrirel.photoandcrop.R;
import standin.MkmServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens: wait, find by text or tag, type, click, pick a photo. */
final class Screens {

    private Screens() {
    }

    /** The MKM server stand-in with fresh state; waits while another run on this machine holds the port. */
    static MkmServer startServer() throws InterruptedException {
        imagesAsStreams();
        for (int i = 0; ; i++) {
            try {
                return MkmServer.start(18080);
            } catch (RuntimeException busy) {
                if (i == 600) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * As on Android, URLConnection.getContent() hands an image over as its stream (the JVM's own
     * handler would make an AWT image source of it). Set once for the whole test JVM.
     */
    private static void imagesAsStreams() {
        try {
            URLConnection.setContentHandlerFactory(mime -> mime.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier test
        }
    }

    /**
     * The phone: a back and a front camera, whose picture (Robolectric hands empty JPEG data)
     * decodes as a blank frame, camera and storage permissions given, and a media store that
     * hands no file stream for the first new picture, so the camera screen writes the file itself.
     */
    static void phone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
    }

    /** A picture of the given size in the gallery, served under content://media/external/images/media/{id}. */
    static Uri galleryPicture(int id, int width, int height) throws IOException {
        final File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP included). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        TextView view = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field named by its tag, key by key; the field keeps the focus. */
    static void type(Activity activity, String tag, String text) {
        EditText field = (EditText) activity.getWindow().getDecorView().findViewWithTag(tag);
        field.requestFocus();
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Message of the alert on the screen, which is then closed. */
    static String closeAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no alert", dialog != null && dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Chooses an item of the popup menu shown last (photo: 0 take, 1 gallery, 2 remove). */
    static void choosePopupItem(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Photo button → take a photo with the camera → crop; the result goes back to the host. */
    static void takePhoto(Activity host, View photoButton) {
        photoButton.performClick();
        choosePopupItem(0);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        camera.findViewById(R.id.button_take_photo).performClick();
        waitFor(camera::isFinishing);
        ShadowActivity shadowCamera = shadowOf(camera);
        shadowOf(host).receiveResult(request, shadowCamera.getResultCode(), shadowCamera.getResultIntent());
        crop(host);
    }

    /** Photo button → choose a picture from the gallery → crop. */
    static void chooseFromGallery(Activity host, View photoButton, Uri picture) {
        photoButton.performClick();
        choosePopupItem(1);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        crop(host);
    }

    private static void crop(Activity host) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        MyCropActivity crop = Robolectric.buildActivity(MyCropActivity.class, request).setup().get();
        View button = crop.findViewById(R.id.button_crop);
        waitFor(button::isEnabled);
        // the screen draws the picture and its crop frame before the user can press the button
        View cropView = crop.findViewById(R.id.crop_view);
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        button.performClick();
        waitFor(crop::isFinishing);
        shadowOf(host).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
