package pl.talrirel.mkm;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.login.LoginActivity;
import pl.talrirel.mkm.utils.UserPreferences;
import pl.talrirel.photoandcrop.CameraActivity;
import pl.talrirel.photoandcrop.MyCropActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do with the app and the stand-in servers: call the stand-ins, start the app and
 * reach the main menu, wait for background work, find views by text, click, type, read alerts,
 * hand results back, pick a photo.
 */
public final class Screens {

    /** The MKM server stand-in. */
    public static final String MKM = "http://127.0.0.1:18080/";

    private Screens() {
    }

    // ---- the stand-ins ---------------------------------------------------------------------

    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Jan logged in as the app leaves him after login, without a PIN: the start goes straight to the
     * main menu. Returns his session token.
     */
    public static String signedInWithoutPin() throws Exception {
        String token = new JSONObject(post(MKM + "api/mkm_login/2/",
                "{\"email\":\"jan@example.com\",\"password\":\"Haslo1234\",\"registration_id\":\"empty\",\"city_id\":2}")).getString("token");
        // With the account stored and the PIN off, the login screen goes straight to the main
        // menu.
        MKMAccountManager.createNewAccount(RuntimeEnvironment.getApplication(), token, "jan@example.com", "Haslo1234");
        UserPreferences.setPinEnabled(RuntimeEnvironment.getApplication(), false);
        return token;
    }

    /**
     * As on Android, URLConnection.getContent() hands an image over as its stream (the JVM's own
     * handler would make an AWT image source of it). Set once for the whole test JVM.
     */
    public static void imagesAsStreams() {
        try {
            // The JVM allows a content handler factory to be set only once; a second call throws
            // an Error, caught below. Returning null for non-image types leaves those to the JVM's
            // default handlers.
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

    // ---- the app's start and its main menu -------------------------------------------------

    /** The app's start: SplashActivity opens the login screen. */
    public static LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Taking the intent removes it from the queue. The login screen is built from exactly that
        // intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** The app's start for a user who is logged in without a PIN: the login screen opens the main menu. */
    public static ActivityController<MainMenuActivity> mainMenu() {
        // Needs signedInWithoutPin() beforehand; otherwise the login screen starts no main menu.
        Intent next = shadowOf(startApp()).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup();
    }

    /** Picks an item of the main menu's drawer; returns the screen it starts. */
    public static Intent drawer(MainMenuActivity menu, int item) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The main menu's "buy a ticket" row: the purchase screen it starts for a result. */
    public static ShadowActivity.IntentForResult openBuyScreen(MainMenuActivity menu) {
        ListView list = menu.findViewById(R.id.main_listview);
        // Creates the list's rows so that their text can be found and clicked.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(menu.getString(R.string.navigation_drawer_buy_ticket));
        return shadowOf(menu).getNextStartedActivityForResult();
    }

    /** Confirms the main menu's "tickets bought" alert: the ticket list it opens shows the ticket. */
    public static void ticketInList(MainMenuActivity main, String name) {
        // Drops screens started earlier, so the next one is the screen the alert opens.
        shadowOf(main).clearNextStartedActivities();
        confirmAlert();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), list.getComponent().getClassName());
        TicketListActivity tickets = Robolectric.buildActivity(TicketListActivity.class, list).setup().get();
        ListView rows = tickets.findViewById(R.id.ticket_listview);
        // The tickets load in the background, so the rows are rebuilt on every poll.
        waitFor(() -> {
            shadowOf(rows).populateItems();
            return shadowOf(rows).findIndexOfItemContainingText(name) >= 0;
        });
    }

    /** In the purchase screen: the ticket type, the regular fare, the ticket from the offer, then "buy". */
    public static void chooseRegularTicket(BuyTicketActivity buy, int type, String name) {
        click(buy, buy.getString(type));
        click(buy, buy.getString(R.string.buying_regular));
        tapTicket(buy, name);
        click(buy, buy.getString(R.string.buying_buy));
    }

    /** Taps the ticket's row in the purchase screen's offer, which selects one of it; returns the row. */
    public static View tapTicket(BuyTicketActivity buy, String name) {
        waitFor(() -> find(buy, name) != null);
        View row = rowOf(find(buy, name));
        row.performClick();
        idle();
        // the list is bound again: the row that now shows the ticket
        ((View) row.getParent()).requestLayout();
        idle();
        return rowOf(find(buy, name));
    }

    private static View rowOf(View view) {
        // The view must lie inside a ListView. Otherwise the walk reaches a parent that is not a
        // View and the cast fails.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // ---- started screens and their results -------------------------------------------------

    /** The next activity started for a result of that type (any activity's shadow sees all started ones, in order). */
    public static ShadowActivity.IntentForResult next(Activity from, Class<? extends Activity> type) {
        ShadowActivity shadow = shadowOf(from);
        waitFor(() -> {
            // Started screens of other types are dropped, so a screen started earlier does not
            // hide the wanted one. The scan runs inside waitFor, so screens started later are seen
            // too.
            while (shadow.peekNextStartedActivityForResult() != null
                    && !type.getName().equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName())) {
                shadow.getNextStartedActivityForResult();
            }
            return shadow.peekNextStartedActivityForResult() != null;
        });
        return shadow.getNextStartedActivityForResult();
    }

    /** Builds the activity that was started for a result. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(ShadowActivity.IntentForResult started) {
        try {
            // The caller's T must match the started class, or the cast fails where the result is
            // used.
            Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Once the child has finished, its result goes to the activity that started it. */
    public static void returnResult(Activity child, Activity parent, ShadowActivity.IntentForResult started) {
        waitFor(child::isFinishing);
        // The result code and intent are read from the child once it is finishing, as Android
        // delivers them.
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    // ---- waiting ---------------------------------------------------------------------------

    /** Runs the main looper's tasks that are due within the next 20 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP included), up to 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    // ---- views -----------------------------------------------------------------------------

    /** The shown view whose text is exactly the given text, or null. */
    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    public static TextView find(View root, String text) {
        // contentEquals compares the text exactly, also when getText() returns a styled
        // CharSequence rather than a String.
        return (TextView) first(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The first shown view of the type, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    private static View first(View view, Predicate<View> test) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth-first and checks
        // a parent before its children, so the outermost match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the view that shows the text and clicks it (or the clickable view it lies in). */
    public static void click(Activity activity, String text) {
        waitFor(() -> find(activity, text) != null);
        View view = find(activity, text);
        // Goes up to the nearest clickable ancestor. If none is clickable, the root view gets the
        // click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Opens the date field's picker, sets the date (months from 1) and confirms it. */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 becomes 0 and month 12 becomes 11.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the field named by its tag, key by key; the field keeps the focus. */
    public static void type(Activity activity, String tag, String text) {
        // The tag must be on an EditText in the window, or the cast or the call on null fails.
        EditText field = (EditText) activity.getWindow().getDecorView().findViewWithTag(tag);
        field.requestFocus();
        // Clearing first means the field holds only the typed text. Appending one character at a
        // time makes text watchers see every key, as when a user types.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    // ---- the app's alerts ------------------------------------------------------------------

    /** The app's alert shown last that is still showing, or null. */
    private static AlertDialog lastAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end for the newest alert, skipping alerts already dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** The message of the alert on the screen, or null. */
    public static String alertMessage() {
        AlertDialog alert = lastAlert();
        // Null either when no alert is showing or when the alert has no message view.
        TextView message = alert == null ? null : alert.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the app's alert; returns its message and closes it. */
    public static String closeAlert() {
        waitFor(() -> lastAlert() != null);
        AlertDialog alert = lastAlert();
        // The message is read before dismiss, while the alert is still the last one showing.
        String message = alertMessage();
        alert.dismiss();
        idle();
        return message;
    }

    /** The alert's positive button. */
    public static void confirmAlert() {
        // Expects an alert on screen, since lastAlert() returns null otherwise.
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- photos ----------------------------------------------------------------------------

    /**
     * The phone: a back and a front camera, whose picture (Robolectric hands empty JPEG data)
     * decodes as a blank frame, camera and storage permissions given, and a media store that
     * hands no file stream for the first new picture, so the camera screen writes the file itself,
     * and makes thumbnails of the later ones, as a phone's media store does.
     */
    public static void phone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The shadow camera's picture data is empty. Allowing invalid data makes decoding give a
        // blank bitmap instead of null.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first new picture's URI (id 1) gets an in-memory stream rather than a file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        // Every thumbnail the media store makes is this 512×384 bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888));
    }

    /** A picture of the given size in the gallery, served under content://media/external/images/media/{id}. */
    public static Uri galleryPicture(int id, int width, int height) throws IOException {
        final File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
        // The supplier opens a new stream on each read, so the picture can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** Chooses an item of the popup menu shown last (photo: 0 take, 1 gallery, 2 remove). */
    private static void choosePopupItem(int position) {
        // Lets the popup show before it is looked up.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // A row view made with no convertView stands for the clicked item. The position and id
        // match the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Photo button → take a photo with the camera → crop; the result goes back to the host. */
    public static void takePhoto(Activity host, View photoButton) {
        photoButton.performClick();
        choosePopupItem(0);
        // The camera screen must be the next activity started for a result after the popup choice.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CameraActivity camera = start(request);
        // The camera screen finishes itself after the photo, and returnResult waits for that.
        camera.findViewById(pl.talrirel.photoandcrop.R.id.button_take_photo).performClick();
        returnResult(camera, host, request);
        crop(host);
    }

    /** Photo button → choose a picture from the gallery → crop. */
    public static void chooseFromGallery(Activity host, View photoButton, Uri picture) {
        photoButton.performClick();
        choosePopupItem(1);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // No gallery screen is built; its result, with the picture as data, is handed straight to
        // the host.
        shadowOf(host).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        crop(host);
    }

    private static void crop(Activity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        MyCropActivity crop = start(request);
        View button = crop.findViewById(pl.talrirel.photoandcrop.R.id.button_crop);
        // The crop button is enabled only once the picture has loaded.
        waitFor(button::isEnabled);
        // the screen draws the picture and its crop frame before the user can press the button
        View cropView = crop.findViewById(pl.talrirel.photoandcrop.R.id.crop_view);
        // The crop view must be laid out first, because a bitmap of width or height 0 throws
        // IllegalArgumentException.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        button.performClick();
        returnResult(crop, host, request);
    }
}
