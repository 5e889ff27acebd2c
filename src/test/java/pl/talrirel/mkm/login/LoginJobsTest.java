/*
 * Drives the app's log-in, PIN, password recovery, account-authenticator and logout flows through
 * the real screens under Robolectric, against a local MkmServer started on port 18080 before each
 * test. Each step types straight into EditTexts and clicks views, and every click is followed by
 * idle() so posted work and fragment changes settle before anything is asserted. The helpers at
 * the end build on each other: logIn leads to logInToCreatePin, which startPinLogin, mainMenu and
 * recoverThenLogIn reuse. State carries from step to step within a test through the AccountManager
 * account and UserPreferences. Server-side state is read or changed over HTTP at MKM + "dev/…":
 * the outbox supplies mailed one-time codes and expire invalidates tokens.
 */
package pl.talrirel.mkm.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.talrirel.mkm.MainMenuActivity;
import pl.talrirel.mkm.R;
import pl.talrirel.mkm.SplashActivity;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.api.MKMAuthenticatorService;
import pl.talrirel.mkm.utils.Tools;
import pl.talrirel.mkm.utils.UserPreferences;
import standin.MkmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.talrirel.mkm.Screens.MKM;
import static pl.talrirel.mkm.Screens.closeAlert;
import static pl.talrirel.mkm.Screens.confirmAlert;
import static pl.talrirel.mkm.Screens.drawer;
import static pl.talrirel.mkm.Screens.get;
import static pl.talrirel.mkm.Screens.idle;
import static pl.talrirel.mkm.Screens.post;
import static pl.talrirel.mkm.Screens.startApp;
import static pl.talrirel.mkm.Screens.text;
import static pl.talrirel.mkm.Screens.waitFor;

/** Log-in and account jobs and their rules, driven through the screens against the MKM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
  private static final String JAN = "jan@example.com", PASSWORD = "Haslo1234";
  /**
   * Only kept so stopServer can stop it; the tests reach the server through the MKM URL, not
   * through this object.
   */
  private MkmServer server;

  /** Fresh server state for each test. */
  @Before public void startServer() { server = MkmServer.start(18080); }
  @After public void stopServer() { server.stop(); }

  @Test public void startScreenShowsLoginRegisterAndTutorial() {
    LoginActivity a = startApp();
    assertTrue(a.findViewById(R.id.start_buttons).isShown());
    assertEquals(a.getString(R.string.login_log_in), text(a, R.id.login_button));
    assertEquals(a.getString(R.string.register), text(a, R.id.register_button));
    assertEquals(a.getString(R.string.login_tutorial), text(a, R.id.tutorial_button));
  }

  /**
   * After a successful e-mail login the account is stored under the type named by
   * R.string.package_name. Index 0 assumes it is the only account of that type. peekAuthToken
   * reads the cached "full_access" token without asking the server; a null token would fail here
   * with an exception rather than an assertion.
   */
  @Test public void emailLoginStoresAccountAndShowsPinScreen() throws Exception {
    LoginActivity a = logInToCreatePin();
    AccountManager am = AccountManager.get(a);
    Account account = am.getAccountsByType(a.getString(R.string.package_name))[0];
    assertEquals(JAN, account.name);
    assertEquals(PASSWORD, am.getPassword(account));
    assertFalse(am.peekAuthToken(account, "full_access").isEmpty());
  }

  /**
   * The create-PIN button reads "skip" while the fields are empty and "ok" once both PINs are
   * typed. The PIN is checked against its SHA-1 hash, so the test hashes "1234" with Tools.sha1
   * before calling checkPin.
   */
  @Test public void createPinOpensMainMenu() throws Exception {
    LoginActivity a = logInToCreatePin();
    assertEquals(a.getString(R.string.skip), text(a, R.id.login_create_pin_ok));
    typePins(a, "1234", "1234");
    assertEquals(a.getString(R.string.ok), text(a, R.id.login_create_pin_ok));
    click(a, R.id.login_create_pin_ok);
    assertTrue(UserPreferences.checkPin(a, Tools.sha1("1234")));
    assertOpensMainMenu(a);
  }

  /**
   * With both PIN fields left empty, the create-PIN button acts as skip. The second
   * assertOpensMainMenu runs on a fresh LoginActivity, showing that a disabled PIN sends the user
   * straight past the login screen.
   */
  @Test public void skippedPinOpensMainMenuStraightAtNextStart() throws Exception {
    LoginActivity a = logInToCreatePin();
    click(a, R.id.login_create_pin_ok);
    assertFalse(UserPreferences.isPinEnabled(a));
    assertOpensMainMenu(a);
    assertOpensMainMenu(startApp());
  }

  @Test public void pinLoginOpensMainMenu() throws Exception {
    LoginActivity a = startPinLogin("1234");
    type(a, R.id.login_pin, "1234");
    click(a, R.id.login_pin_ok);
    assertOpensMainMenu(a);
  }

  /**
   * First phase: a wrong PIN gives an alert and leaves the PIN screen in place. Second phase: the
   * server expires the token, and then even the right PIN fails with email_not_exist. The stored
   * account is dropped and the user is sent back to e-mail login.
   */
  @Test public void wrongPinOrExpiredTokenKeepsUserOut() throws Exception {
    LoginActivity a = startPinLogin("1234");
    type(a, R.id.login_pin, "9999");
    click(a, R.id.login_pin_ok);
    assertEquals(a.getString(R.string.invalid_pin_try_again), closeAlert());
    assertTrue(shown(a) instanceof PinLoginFragment);

    post(MKM + "dev/expire/" + JAN, "");
    // A null PIN reuses the account and PIN stored in the first phase instead of logging in again.
    a = startPinLogin(null);
    // Lets the start-up token check finish, so the cached token has already been cleared when it
    // is read below.
    idle();
    AccountManager am = AccountManager.get(a);
    assertNull(am.peekAuthToken(am.getAccountsByType(a.getString(R.string.package_name))[0], "full_access"));
    type(a, R.id.login_pin, "1234");
    click(a, R.id.login_pin_ok);
    assertEquals(a.getString(R.string.email_not_exist), closeAlert());
    assertTrue(shown(a) instanceof EmailLoginFragment);
    assertFalse(MKMAccountManager.isAccountAvailable(a));
  }

  /**
   * Forgetting the PIN removes the stored account rather than just switching screens, so only a
   * full e-mail login gets back in.
   */
  @Test public void forgotPinLeadsToEmailLoginWithoutTheAccount() throws Exception {
    LoginActivity a = startPinLogin("1234");
    click(a, R.id.forgot_pin_button);
    assertTrue(shown(a) instanceof EmailLoginFragment);
    assertFalse(MKMAccountManager.isAccountAvailable(a));
  }

  @Test public void recoverPasswordThenLogInWithTheNewOne() throws Exception {
    recoverThenLogIn("NoweHaslo55");
  }

  // the new password goes in the request's path: a slash or question mark in it stays part of it
  @Test public void newPasswordWithSlashAndQuestionMarkLogsIn() throws Exception {
    recoverThenLogIn("Nowe/Haslo?55");
  }

  /** Sets the password through recovery with the mailed code, then logs in with it. */
  private static void recoverThenLogIn(String password) throws Exception {
    LoginActivity a = startRecovery();
    // The code is read back from the server's outbox for JAN; see oneTimePassword.
    type(a, R.id.recover_temp_password, oneTimePassword());
    click(a, R.id.recover_confirm_temp_password);
    waitFor(() -> shown(a) instanceof RecoverNewPasswordFragment);
    typeNewPasswords(a, password, password);
    click(a, R.id.recover_confirm_new_password);
    waitFor(() -> shown(a) instanceof EmailLoginFragment);
    typeEmailAndPassword(a, JAN, password);
    click(a, R.id.login_next_button);
    waitFor(() -> shown(a) instanceof CreatePinFragment);
  }

  /**
   * Three independent rejections: an e-mail unknown to the server, a wrong one-time code, and new
   * passwords that don't match or are too weak.
   */
  @Test public void recoveryRejectsUnknownEmailWrongCodeAndBadNewPassword() throws Exception {
    LoginActivity a = startApp();
    click(a, R.id.login_button);
    click(a, R.id.forgot_password_button);
    type(a, R.id.recover_email, "nikt@example.com");
    click(a, R.id.recover_send_email);
    assertEquals(a.getString(R.string.email_not_exist), closeAlert());

    a = startRecovery();
    // Picks a code guaranteed to differ from the real one. If the mailed code is 000000 the test
    // types 111111; otherwise it types 000000.
    type(a, R.id.recover_temp_password, "000000".equals(oneTimePassword()) ? "111111" : "000000");
    click(a, R.id.recover_confirm_temp_password);
    assertEquals(a.getString(R.string.invalid_one_time_password), closeAlert());

    type(a, R.id.recover_temp_password, oneTimePassword());
    click(a, R.id.recover_confirm_temp_password);
    // a was reassigned above, so the lambda needs this effectively final copy.
    LoginActivity b = a;
    waitFor(() -> shown(b) instanceof RecoverNewPasswordFragment);
    typeNewPasswords(a, "NoweHaslo55", "NoweHaslo56");
    click(a, R.id.recover_confirm_new_password);
    assertEquals(a.getString(R.string.password_dont_match), closeAlert());
    // A seven-letter, all-lowercase password is refused with unsecure_password, even when both
    // fields match.
    typeNewPasswords(a, "krotkie", "krotkie");
    click(a, R.id.recover_confirm_new_password);
    assertEquals(a.getString(R.string.unsecure_password), closeAlert());
  }

  // rules of the e-mail login
  @Test public void emailLoginRejectsInvalidEmailWrongPasswordAndUnknownOrInactiveAccount() throws Exception {
    // "jan@example" fails the format check, so the invalid_email alert appears before any login
    // attempt against the server.
    LoginActivity a = logIn("jan@example", PASSWORD);
    assertEquals(a.getString(R.string.invalid_email), closeAlert());
    // Each row holds an e-mail, a password and the name of the expected string resource.
    String[][] cases = {{JAN, "Zle12345", "invalid_password_for_email"},
        {"nikt@example.com", PASSWORD, "email_not_exist"}, {"anna@example.com", PASSWORD, "account_not_active"}};
    for (String[] c : cases) {
      typeEmailAndPassword(a, c[0], c[1]);
      click(a, R.id.login_next_button);
      // The resource name is resolved with getIdentifier so the alert text can be compared. The
      // name also serves as the assertion message, which shows which row failed.
      assertEquals(c[2], a.getString(a.getResources().getIdentifier(c[2], "string", a.getPackageName())), closeAlert());
    }
    // After every rejection the user is still on e-mail login and no account has been stored.
    assertTrue(shown(a) instanceof EmailLoginFragment);
    assertFalse(MKMAccountManager.isAccountAvailable(a));
  }

  /**
   * Mismatched PINs and a three-digit PIN are refused with different alerts. The final check shows
   * that "123" was not saved despite both fields matching.
   */
  @Test public void pinsThatDifferOrAreNotFourDigitsAreRefused() throws Exception {
    LoginActivity a = logInToCreatePin();
    typePins(a, "1234", "4321");
    click(a, R.id.login_create_pin_ok);
    assertEquals(a.getString(R.string.pin_dont_match), closeAlert());
    typePins(a, "123", "123");
    click(a, R.id.login_create_pin_ok);
    assertEquals(a.getString(R.string.invalid_pin), closeAlert());
    assertTrue(shown(a) instanceof CreatePinFragment);
    assertFalse(UserPreferences.checkPin(a, Tools.sha1("123")));
  }

  // Android's account settings bind the authenticator service and add the account through the login screen
  @Test public void accountSettingsAddTheAccountThroughTheLoginScreen() throws Exception {
    // The activity is only built to reach the Application, whose shadow grants the account-manager
    // permission before the authenticator is called.
    shadowOf(Robolectric.buildActivity(SplashActivity.class).get().getApplication())
        .grantPermissions("android.permission.ACCOUNT_MANAGER");
    // answer[0] receives the first onResult, the Intent for the login screen. answer[1] receives
    // the second, the added account. Any further result would overwrite answer[1].
    final Bundle[] answer = new Bundle[2];
    IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
      @Override public void onResult(Bundle value) { answer[answer[0] == null ? 0 : 1] = value; }
      @Override public void onRequestContinued() { }
      @Override public void onError(int code, String message) { }
    };
    MKMAuthenticatorService service = Robolectric.buildService(MKMAuthenticatorService.class).create().get();
    // onBind returns the authenticator's binder in the same process, so asInterface gives an
    // object whose calls run directly on this thread.
    IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
        service.onBind(new Intent("android.accounts.AccountAuthenticator")));
    // The arguments are the response callback, the account type, the token type "full_access", no
    // required features, and empty options.
    authenticator.addAccount(response, service.getString(R.string.package_name), "full_access", null, new Bundle());
    Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);

    // The login Intent carries the response, so finishing the login reports back through it and
    // the activity finishes itself; waitFor watches for that.
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    click(a, R.id.login_button);
    typeEmailAndPassword(a, JAN, PASSWORD);
    click(a, R.id.login_next_button);
    waitFor(a::isFinishing);
    assertEquals(JAN, answer[1].getString(AccountManager.KEY_ACCOUNT_NAME));
    assertNotNull(answer[1].getString(AccountManager.KEY_AUTHTOKEN));
    assertTrue(MKMAccountManager.isAccountAvailable(a));
  }

  @Test public void euInfoPopupOpensAndClosesOnTouch() {
    LoginActivity a = startApp();
    click(a, R.id.eu_info_button);
    // Gives the popup most recently shown anywhere in the application, here the one opened by the
    // EU info button.
    PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    assertEquals(a.getString(R.string.login_eu_info_text), ((TextView) popup.getContentView()).getText().toString());
    long now = SystemClock.uptimeMillis();
    // A single ACTION_DOWN at (1, 1) on the popup's content view is enough to dismiss it.
    popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertFalse(popup.isShowing());
  }

  @Test public void changePinFromTheMenuDrawer() throws Exception {
    // drawer opens the main menu's navigation item and yields the Intent it started, which then
    // builds the LoginActivity. With the PIN on, the current PIN is asked for first.
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class, drawer(mainMenu("1234"), R.id.nav_change_pin)).setup().get();
    assertTrue(shown(a) instanceof PinLoginFragment);
    type(a, R.id.login_pin, "1234");
    click(a, R.id.login_pin_ok);
    // In change-PIN mode the create-PIN button reads "cancel" instead of "skip".
    assertEquals(a.getString(R.string.cancel), text(a, R.id.login_create_pin_ok));
    typePins(a, "5678", "5678");
    click(a, R.id.login_create_pin_ok);
    assertTrue(UserPreferences.checkPin(a, Tools.sha1("5678")));
    assertOpensMainMenu(a);
  }

  @Test public void changePinWithThePinOffCreatesOne() throws Exception {
    // With the PIN off there is nothing to confirm, so change-PIN opens the create-PIN screen
    // directly.
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class, drawer(mainMenu(null), R.id.nav_change_pin)).setup().get();
    assertTrue(shown(a) instanceof CreatePinFragment);
    typePins(a, "2468", "2468");
    click(a, R.id.login_create_pin_ok);
    assertTrue(UserPreferences.isPinEnabled(a) && UserPreferences.checkPin(a, Tools.sha1("2468")));
    assertOpensMainMenu(a);
  }

  @Test public void logoutFromTheMenuDrawer() throws Exception {
    MainMenuActivity menu = mainMenu("1234");
    drawer(menu, R.id.nav_logout);
    // as when Android restores the app straight into the main menu: UserPreferences not yet loaded
    ReflectionHelpers.setStaticField(UserPreferences.class, "preferences", null);
    // Confirming the logout alert is what removes the account and the PIN setup, even though
    // UserPreferences had to be loaded again first.
    confirmAlert();
    // The Intent started on logout is used to build the next LoginActivity, which must show the
    // start buttons again.
    Intent next = shadowOf(menu).getNextStartedActivity();
    assertFalse(MKMAccountManager.isAccountAvailable(menu));
    assertFalse(UserPreferences.isPinSetup(menu));
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    assertTrue(a.findViewById(R.id.start_buttons).isShown());
  }

  // --- the user's steps

  public static LoginActivity logIn(String email, String password) {
    LoginActivity a = startApp();
    click(a, R.id.login_button);
    typeEmailAndPassword(a, email, password);
    click(a, R.id.login_next_button);
    return a;
  }

  /** Logs in as Jan: the screen that creates the PIN. */
  static LoginActivity logInToCreatePin() {
    LoginActivity a = logIn(JAN, PASSWORD);
    waitFor(() -> shown(a) instanceof CreatePinFragment);
    return a;
  }

  /** Logs in as Jan and creates the PIN (if given), then starts the app again and opens the PIN screen. */
  static LoginActivity startPinLogin(String pin) throws Exception {
    if (pin != null) {
      LoginActivity first = logInToCreatePin();
      typePins(first, pin, pin);
      click(first, R.id.login_create_pin_ok);
    }
    // A fresh start with a stored account: the login button leads to the PIN screen instead of
    // e-mail login.
    LoginActivity a = startApp();
    click(a, R.id.login_button);
    assertTrue(shown(a) instanceof PinLoginFragment);
    // Waits until the first slot of LoginActivity's tokenActive array has been set, so PIN entry
    // doesn't start before that answer exists.
    waitFor(() -> a.tokenActive[0] != null);
    return a;
  }

  /** Forgot password, Jan's e-mail, send: the screen for the one-time password. */
  static LoginActivity startRecovery() throws Exception {
    LoginActivity a = startApp();
    click(a, R.id.login_button);
    click(a, R.id.forgot_password_button);
    type(a, R.id.recover_email, JAN);
    click(a, R.id.recover_send_email);
    waitFor(() -> shown(a) instanceof RecoverTempPasswordFragment);
    return a;
  }

  /** Logs in as Jan, creates the PIN (null: skips it) and opens the main menu. */
  static MainMenuActivity mainMenu(String pin) throws Exception {
    LoginActivity a = logInToCreatePin();
    if (pin != null) {
      typePins(a, pin, pin);
    }
    // With no PIN typed, this click skips PIN creation.
    click(a, R.id.login_create_pin_ok);
    // Builds the main menu from the Intent the login screen started.
    return Robolectric.buildActivity(MainMenuActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
  }

  static void assertOpensMainMenu(Activity a) {
    // getNextStartedActivity takes the Intent off the shadow's queue, so a second call on the same
    // activity would not see it again.
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  /**
   * The fragment currently in fragment_container, or null if none has been added.
   */
  static Fragment shown(LoginActivity a) {
    return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /**
   * setText changes the field directly, without key events, so text listeners fire but no keyboard
   * input is simulated.
   */
  static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  static void typePins(Activity a, String pin, String again) {
    type(a, R.id.login_create_pin, pin);
    type(a, R.id.login_create_pin2, again);
  }

  static void typeNewPasswords(Activity a, String password, String again) {
    type(a, R.id.recover_new_password, password);
    type(a, R.id.recover_new_password2, again);
  }

  static void typeEmailAndPassword(Activity a, String email, String password) {
    type(a, R.id.login_email, email);
    type(a, R.id.login_password, password);
  }

  static void click(Activity a, int id) {
    // performClick runs the click listener synchronously; idle() then drains what the listener
    // posted.
    a.findViewById(id).performClick();
    idle();
  }

  /** The one-time password of the last mail sent to Jan. */
  static String oneTimePassword() throws Exception {
    // \b\d{6}\b matches only standalone six-digit runs; a seven-digit run does not match. The last
    // match wins because the outbox can hold several mails: for "…123456…654321" the method
    // returns 654321.
    Matcher m = Pattern.compile("\\b\\d{6}\\b").matcher(get(MKM + "dev/outbox/" + JAN));
    String last = null;
    while (m.find()) { last = m.group(); }
    // Fails the test if no mail with a code reached the outbox.
    assertNotNull(last);
    return last;
  }
}
