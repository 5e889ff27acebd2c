/*
 * Drives the registration, tutorial, profile-edit and crop screens under Robolectric against a
 * local MKM server, and calls the Registration, EditForm and Login API classes directly to check
 * what the server stored. The screen tests share one pattern. They start an activity and act on
 * views found by id, visible text or form-field tag through the Screens helpers. They then pass
 * the started activity's result back with returnResult and read the alert it raises.
 * openRegistration and fillForm bring a RegisterActivity to a filled form step, and activate opens
 * the mailed link, which must happen before any login succeeds.
 */
package pl.talrirel.mkm.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import pl.talrirel.mkm.MainMenuActivity;
import pl.talrirel.mkm.MyProfileActivity;
import pl.talrirel.mkm.R;
import pl.talrirel.mkm.Screens;
import pl.talrirel.mkm.api.EditForm;
import pl.talrirel.mkm.api.Login;
import pl.talrirel.mkm.api.Registration;
import pl.talrirel.mkm.api.RegistrationForm;
import pl.talrirel.mkm.login.LoginActivity;
import pl.talrirel.mkm.login.LoginJobsTest;
import pl.talrirel.mkm.tutorial.TutorialActivity;
import pl.talrirel.photoandcrop.MyCropActivity;
import standin.MkmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.MKM;
import static pl.talrirel.mkm.Screens.chooseFromGallery;
import static pl.talrirel.mkm.Screens.click;
import static pl.talrirel.mkm.Screens.closeAlert;
import static pl.talrirel.mkm.Screens.drawer;
import static pl.talrirel.mkm.Screens.find;
import static pl.talrirel.mkm.Screens.galleryPicture;
import static pl.talrirel.mkm.Screens.get;
import static pl.talrirel.mkm.Screens.idle;
import static pl.talrirel.mkm.Screens.mainMenu;
import static pl.talrirel.mkm.Screens.pickDate;
import static pl.talrirel.mkm.Screens.returnResult;
import static pl.talrirel.mkm.Screens.signedInWithoutPin;
import static pl.talrirel.mkm.Screens.startApp;
import static pl.talrirel.mkm.Screens.takePhoto;
import static pl.talrirel.mkm.Screens.type;
import static pl.talrirel.mkm.Screens.waitFor;

/**
 * Registration, tutorial, profile and photos, driven through the screens
 * against the MKM server stand-in; then the form checks and what registration sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * Robolectric's application context, passed to Login.get in the checks that log in through the
     * API.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MkmServer server;

    @Before
    public void startServer() {
        Screens.imagesAsStreams();
        // Every test gets its own server instance on port 18080, started here and stopped again in
        // stopServer.
        server = MkmServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // profile photo and ID card front from the camera, the rest from the gallery;
    // the account is activated by the link in its mail
    @Test
    public void registersAnAccountFromTheLoginScreen() throws Exception {
        Screens.phone();
        LoginActivity login = startApp();
        login.findViewById(R.id.register_button).performClick();
        // The register button starts RegisterActivity for a result; the request is kept so
        // returnResult can later deliver that result to this same login screen.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = openRegistration(request.intent);

        fillForm(register, "ewa@example.com");
        // Leaves the form step for the profile photo page.
        click(register, register.getString(R.string.next));
        takePhoto(register, register.findViewById(R.id.add_photo_button));
        click(register, register.getString(R.string.next));
        takePhoto(register, register.findViewById(R.id.add_id_front_photo_button));
        // The last two arguments of galleryPicture are the picture's width and height, here
        // 400x250.
        chooseFromGallery(register, register.findViewById(R.id.add_id_back_photo_button), galleryPicture(72, 400, 250));
        click(register, register.getString(R.string.next));
        // the form asks for the discount card: one side added turns "skip" into "next"
        chooseFromGallery(register, register.findViewById(R.id.add_discount_card_front_photo_button), galleryPicture(73, 400, 250));
        click(register, register.getString(R.string.next));
        // Sends the registration from the summary step.
        click(register, register.getString(R.string.register_send));

        // Hands RegisterActivity's result to LoginActivity, which then shows the registration
        // alert.
        returnResult(register, login, request);
        // The variant of the success message that mentions the discount card, chosen because a
        // discount card side was added above.
        assertEquals(login.getString(R.string.registration_success_with_discount), closeAlert());
        LoginJobsTest.logIn("ewa@example.com", "Tramwaj2024");
        // Before activation the account exists but login is refused with the not-active alert.
        assertEquals(login.getString(R.string.account_not_active), closeAlert());
        activate("ewa@example.com");
        // Once activated, the same credentials log in through the API directly.
        assertEquals(Login.Status.OK, new Login().get("ewa@example.com", "Tramwaj2024", "empty", context));
    }

    @Test
    public void tutorialShowsSixPagesAndLeadsToRegistration() {
        LoginActivity login = startApp();
        login.findViewById(R.id.tutorial_button).performClick();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        TabLayout tabs = tutorial.findViewById(R.id.tab_layout);
        // Six tabs, so the pages run from index 0 to 5.
        assertEquals(6, tabs.getTabCount());
        // Selects tabs 1 to 5 in turn, idling after each so the pager follows, and ends on page
        // index 5.
        for (int page = 1; page < 6; page++) {
            tabs.getTabAt(page).select();
            idle();
        }
        assertEquals(5, pager.getCurrentItem());
        assertNotNull(find(pager, tutorial.getString(R.string.tutorial_developer_page)));

        // click matches the button by its label, which is given here in upper case.
        click(tutorial, tutorial.getString(R.string.register).toUpperCase());
        assertEquals(RegisterActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The tutorial starts registration and finishes itself, so going back does not return to
        // it.
        assertTrue(tutorial.isFinishing());
    }

    // phone, correspondence address, birth date and photo (from the gallery) changed
    @Test
    public void profileIsShownAndEditedThroughTheRegistrationForm() throws Exception {
        // The token returned here is reused below to read the saved profile through EditForm.
        String token = signedInWithoutPin();
        MainMenuActivity menu = mainMenu().get();
        // drawer returns the intent started by the edit-profile drawer item.
        ActivityController<MyProfileActivity> profileController = Robolectric.buildActivity(MyProfileActivity.class, drawer(menu, R.id.nav_edit_profile)).setup();
        MyProfileActivity profile = profileController.get();
        TextView phone = profile.findViewById(R.id.my_profile_phone_number);
        // The profile fills in asynchronously; waiting until the phone field holds more than one
        // character avoids reading it before the load.
        waitFor(() -> phone.getText().length() > 1);
        assertEquals("Kowalski", ((TextView) profile.findViewById(R.id.my_profile_last_name)).getText().toString());
        assertEquals("90010112356", ((TextView) profile.findViewById(R.id.my_profile_pesel)).getText().toString());
        assertEquals("600100200", phone.getText().toString());

        profile.findViewById(R.id.edit_profile_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        RegisterActivity edit = Screens.start(request);
        // Editing opens straight on the form fragment, without the rules step that
        // openRegistration passes.
        waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("RegisterForm") != null);
        // Month 2 and day 2 come back from the server as "1990-02-02", as checked below.
        pickDate(edit.getWindow().getDecorView().findViewWithTag("UserDetails.birth_date"), 1990, 2, 2);
        // The phone number is the User.login field; five digits are rejected with the
        // invalid-phone alert and the step does not advance.
        type(edit, "User.login", "60010");
        click(edit, edit.getString(R.string.next));
        assertEquals(edit.getString(R.string.invalid_phone), closeAlert());
        type(edit, "User.login", "600999888");
        // Toggling the same-address checkbox lets the correspondence street differ from the
        // resident one, which the saved values below confirm.
        edit.findViewById(R.id.habitual_address_the_same_as_resident_address_checkbox).performClick();
        type(edit, "UserDetails.street2", "Lipowa 2");
        click(edit, edit.getString(R.string.next));
        chooseFromGallery(edit, edit.findViewById(R.id.add_photo_button), galleryPicture(81, 600, 800));
        click(edit, edit.getString(R.string.next));
        // Passes the next photo page unchanged.
        click(edit, edit.getString(R.string.next));
        // the discount card's photo, stored by address, is shown again
        click(edit, edit.getString(R.string.next));
        click(edit, edit.getString(R.string.register_send));

        returnResult(edit, profile, request);
        assertEquals("Dane profilu zostały zapisane.", closeAlert());
        // Pausing and resuming makes the profile screen show the edited phone number, which the
        // wait below polls for.
        profileController.pause().resume();
        waitFor(() -> phone.getText().toString().equals("600999888"));
        EditForm saved = new EditForm();
        saved.get(token);
        assertEquals("Lipowa 2", saved.getValue("UserDetails.street2"));
        assertEquals("Zwycięstwa 10", saved.getValue("UserDetails.street"));
        assertEquals("1990-02-02", saved.getValue("UserDetails.birth_date"));
        // the new photo: cropped at the profile ratio and scaled to 492x610
        BufferedImage photo = ImageIO.read(new URL(MKM + saved.getValue("UserDetails.profile_photo")));
        assertEquals(Arrays.asList(492, 610), Arrays.asList(photo.getWidth(), photo.getHeight()));
    }

    // FormFragment.verify: e-mail twice, password twice, PESEL, phone, postal code
    @Test
    public void formChecksEachRuleBeforeTheNextStep() {
        // An empty intent opens registration on its own, without the login screen.
        RegisterActivity register = openRegistration(new Intent());
        fillForm(register, "ewa@example.com");
        // Each row holds a field tag, a value that breaks one rule, the valid value to restore and
        // the alert expected; for example, postal code "7520" yields the fill-all-data alert,
        // while "75200" passes.
        String[][] cases = {
                {"UserDetails.email_r", "ewa@example.org", "ewa@example.com", register.getString(R.string.email_dont_match)},
                {"UserDetails.email", "ewa.example.com", "ewa@example.com", register.getString(R.string.email_invalid_format)},
                {"User.confirm_password", "Tramwaj2025", "Tramwaj2024", register.getString(R.string.password_dont_match)},
                {"User.password", "tramwaj", "Tramwaj2024", register.getString(R.string.unsecure_password)},
                {"UserDetails.pesel", "85031512345", "85031512344", register.getString(R.string.invalid_pesel)},
                {"User.login", "6007008", "600700800", register.getString(R.string.invalid_phone)},
                {"UserDetails.postal_code", "7520", "75200", register.getString(R.string.fill_all_data)},
        };
        // Only one field is wrong on each pass because the valid value is restored at the end, so
        // each alert belongs to exactly one rule; the field tag is the assertion message that
        // names the failing row.
        for (String[] c : cases) {
            type(register, c[0], c[1]);
            click(register, register.getString(R.string.next));
            assertEquals(c[0], c[3], closeAlert());
            type(register, c[0], c[2]);
        }
        // With every field valid again, the next step opens the photo fragment.
        click(register, register.getString(R.string.next));
        assertNotNull(register.getSupportFragmentManager().findFragmentByTag("RegisterAddPicture"));
    }

    // Registration.send: fields grouped by the part before the dot, photos as JPEG data URLs,
    // and the server's field errors read back as "title\nmessage"
    @Test
    public void registrationSendsGroupedFieldsAndPhotosAsDataUrls() throws Exception {
        RegistrationForm form = new RegistrationForm();
        // Loads the form definition before any value is set; OK is required for the sends below.
        assertEquals(RegistrationForm.Status.OK, form.get(2));
        String[][] values = {{"User.first_name", "Ewa"}, {"User.last_name", "Zielińska"}, {"UserDetails.pesel", "85031512344"},
                {"User.login", "600700800"}, {"UserDetails.email", "jan@example.com"}, {"UserDetails.email_r", "jan@example.com"},
                {"User.password", "Tramwaj2024"}, {"User.confirm_password", "Tramwaj2024"}, {"UserDetails.street", "Morska 7"},
                {"UserDetails.postal_code", "75-200"}, {"UserDetails.city", "Koszalin"}, {"UserDetails.street2", "Morska 7"},
                {"UserDetails.postal_code2", "75-200"}, {"UserDetails.city2", "Koszalin"}};
        for (String[] v : values) {
            form.setValue(v[0], v[1]);
        }
        // accept_rules is set as a Boolean and read back as Boolean true after saving.
        form.setValue("UserDetails.accept_rules", true);
        // A 492x610 bitmap, the same size the server keeps for the profile photo in the edit test.
        form.setValue("UserDetails.profile_photo", photos(Bitmap.createBitmap(492, 610, Bitmap.Config.ARGB_8888)));
        // The second ID-photo slot is null; only one entry comes back in the saved IDPhoto object
        // below.
        form.setValue("IDPhoto", photos(Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888), null));

        Registration taken = new Registration();
        assertEquals(Registration.Status.CHECK_FORM, taken.send(2, form));
        assertEquals("Adres e-mail\nKonto z tym adresem e-mail już istnieje.", taken.validationError);

        form.setValue("UserDetails.email", "ewa@example.com");
        form.setValue("UserDetails.email_r", "ewa@example.com");
        // After both e-mail fields are changed, a new Registration sends the same form
        // successfully.
        assertEquals(Registration.Status.OK, new Registration().send(2, form));
        activate("ewa@example.com");
        Login session = new Login();
        assertEquals(Login.Status.OK, session.get("ewa@example.com", "Tramwaj2024", "empty", context));
        EditForm saved = new EditForm();
        saved.get(session.token);
        assertEquals("Zielińska", saved.getValue("User.last_name"));
        assertEquals("75-200", saved.getValue("UserDetails.postal_code2"));
        assertEquals(true, saved.getValue("UserDetails.accept_rules"));
        BufferedImage profilePhoto = ImageIO.read(new URL(MKM + saved.getValue("UserDetails.profile_photo")));
        assertEquals(Arrays.asList(492, 610), Arrays.asList(profilePhoto.getWidth(), profilePhoto.getHeight()));
        JSONObject idPhotos = (JSONObject) saved.getValue("IDPhoto");
        assertEquals(1, idPhotos.length());
        // The single stored ID photo is read under key "106" and keeps its 400-pixel width.
        assertEquals(400, ImageIO.read(new URL(MKM + idPhotos.getString("106"))).getWidth());
    }

    // MyCropView: at a fixed ratio the frame stays on a wide picture, as shown and when resized
    // past it; a frame resized down to nothing still crops
    @Test
    public void cropFrameStaysOnThePictureAndIsNeverEmpty() throws Exception {
        // Square ratio on the 400x200 picture with no drag gives a 160x160 crop.
        assertEquals(Arrays.asList(160, 160), cropped(91, 1f));
        // Dragging the handle from (0.6, 1.0) to (1.6, 2.0), past the picture's corner, still
        // yields 160x160.
        assertEquals(Arrays.asList(160, 160), cropped(92, 1f, 0.6f, 1f, 1.6f, 2f));
        // Ratio 0 leaves the aspect free; dragging from (0.8, 0.8) back to (0.2, 0.2) collapses
        // the frame, yet the crop is 1x1 rather than empty.
        assertEquals(Arrays.asList(1, 1), cropped(93, 0f, 0.8f, 0.8f, 0.2f, 0.2f));
    }

    /**
     * Crops a 400x200 gallery picture as the photo pages do, first dragging the frame's handle
     * from one point to another (fractions of the picture shown); returns the cut-out's size.
     */
    private static List<Integer> cropped(int id, float ratio, float... drag) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCropActivity.class)
                .putExtra(MyCropActivity.EXTRA_STRING_PHOTO_URL, galleryPicture(id, 400, 200).toString());
        // A ratio of 0 means no EXTRA_FIXED_ASPECT, so the frame is not tied to any aspect.
        if (ratio != 0) {
            intent.putExtra(MyCropActivity.EXTRA_FIXED_ASPECT, ratio);
        }
        MyCropActivity crop = Robolectric.buildActivity(MyCropActivity.class, intent).setup().get();
        View button = crop.findViewById(pl.talrirel.photoandcrop.R.id.button_crop);
        // The crop button is enabled only after the picture has loaded, so touches and the crop
        // wait for it.
        waitFor(button::isEnabled);
        View view = crop.findViewById(pl.talrirel.photoandcrop.R.id.crop_view);
        // Draws the view once into a throwaway bitmap so its drawing code has run before any touch
        // is sent.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        if (drag.length > 0) {
            // the picture is fitted into the view and centred
            float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
            float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
            float[] from = {left + drag[0] * 400 * scale, top + drag[1] * 200 * scale};
            // Fractions above 1 land outside the shown picture; 1.6 of the width is well past its
            // right edge.
            float[] to = {left + drag[2] * 400 * scale, top + drag[3] * 200 * scale};
            // A down, a move and an up event 10 ms apart form one drag of the handle.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
        }
        button.performClick();
        waitFor(crop::isFinishing);
        // The activity's result carries the path of the cropped temporary file, whose size is the
        // return value.
        BufferedImage image = ImageIO.read(new File(shadowOf(crop).getResultIntent()
                .getStringExtra(MyCropActivity.EXTRA_STRING_TEMP_CROPPED_IMAGE_PATH)));
        return Arrays.asList(image.getWidth(), image.getHeight());
    }

    /** Opens the link of the account's activation mail. */
    private static void activate(String email) throws Exception {
        // Takes the first http link containing /activate/ from the server's outbox page for that
        // address; the assertion fails the test when no such mail exists.
        Matcher link = Pattern.compile("http\\S+/activate/\\w+").matcher(get(MKM + "dev/outbox/" + email));
        assertTrue(link.find());
        get(link.group());
    }

    private static ArrayList<Bitmap> photos(Bitmap... bitmaps) {
        // Copies the varargs into a mutable list; Arrays.asList allows the null element used for
        // an empty ID-photo slot.
        return new ArrayList<>(Arrays.asList(bitmaps));
    }

    /** Registration screen with the rules accepted, on the form step. */
    private static RegisterActivity openRegistration(Intent intent) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Registration first shows the info fragment, and its rules checkbox must be ticked before
        // next proceeds.
        waitFor(() -> register.getSupportFragmentManager().findFragmentByTag("RegisterInfo") != null);
        register.findViewById(R.id.register_rules_checkbox).performClick();
        click(register, register.getString(R.string.next));
        return register;
    }

    /** A valid form; the correspondence address is left "the same as the resident address". */
    private static void fillForm(Activity register, String email) {
        type(register, "User.first_name", "Ewa");
        type(register, "User.last_name", "Zielińska");
        type(register, "UserDetails.pesel", "85031512344");
        type(register, "User.login", "600700800");
        type(register, "UserDetails.email", email);
        type(register, "UserDetails.email_r", email);
        type(register, "User.password", "Tramwaj2024");
        type(register, "User.confirm_password", "Tramwaj2024");
        type(register, "UserDetails.street", "Morska 7");
        // The postal code is typed without the dash, which the form accepts.
        type(register, "UserDetails.postal_code", "75200");
        type(register, "UserDetails.city", "Koszalin");
    }
}
