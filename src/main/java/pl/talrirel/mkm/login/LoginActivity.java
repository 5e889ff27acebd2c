/*
 * Runs the app's sign-in screen. It starts as a menu of login, register and tutorial buttons,
 * which collapses into a fragment container that hosts email login, PIN entry, PIN creation and a
 * three-step password recovery. onCreate decides whether the screen is needed at all or whether to
 * go straight to the main menu. Each button handler swaps fragments and starts an AsyncTask, whose
 * onPostExecute moves to the next fragment or shows an alert. tokenActive (written by the token
 * check, read on PIN confirm) and tmpToken (written when a temporary password is verified, read
 * when the new password is set) carry state between steps; when started by AccountManager, finish
 * reports resultBundle or a cancel to the caller.
 */
package pl.talrirel.mkm.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import pl.talrirel.mkm.MKMActivity;
import pl.talrirel.mkm.MainMenuActivity;
import pl.talrirel.mkm.R;
import pl.talrirel.mkm.api.GetSecurityCodes;
import pl.talrirel.mkm.api.Login;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.api.ResetPassword;
import pl.talrirel.mkm.api.SetPassword;
import pl.talrirel.mkm.api.VerifyTempPassword;
import pl.talrirel.mkm.notification.MKMFirebaseInstanceIDService;
import pl.talrirel.mkm.register.RegisterActivity;
import pl.talrirel.mkm.tutorial.TutorialActivity;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.KeyboardUtil;
import pl.talrirel.mkm.utils.Tools;
import pl.talrirel.mkm.utils.UserPreferences;
import pl.tallatia.api.util.Log;

/**
 * Hosts all login fragments in R.id.fragment_container and keeps the flow state shared by the
 * handlers and the inner AsyncTasks.
 */
public class LoginActivity extends MKMActivity {

  private static final String TAG = LoginActivity.class.getName();
  /**
   * Passed to the Play services error dialog and to the direct onActivityResult call; it differs
   * from 100, so the registration branch in onActivityResult ignores it.
   */
  private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1972;

  /**
   * Height in dp of the collapsed background; onCreate converts it to pixels into topMargin.
   */
  static final int BACKGROUND_HEIGHT = 155;

  private View logo;
  private RelativeLayout startButtons;
  private Button loginButton;
  private Button registerButton;
  private Button tutorialButton;
  private ImageView logoGopay;
  private ImageView background;
  private TextView headerText1;

  private Context context;
  private String tmpToken;

  int bottomMargin;
  /**
   * BACKGROUND_HEIGHT in pixels, e.g. 155dp at density 2.0 gives 310px; used as the collapsed
   * background height and the container's top padding.
   */
  int topMargin;

  /**
   * Set by collapseBackground and cleared by expandBackground; onBackPressed reads it to decide
   * whether back should expand the menu again.
   */
  private boolean isCollapsed = false;
  /**
   * Taken from the UPDATE_PIN extra; when true, a confirmed PIN leads to CreatePin instead of the
   * main menu, and back is not intercepted.
   */
  private boolean updatePin = false;

  /**
   * Measured just before each collapse so that expandBackground can restore the exact height.
   */
  private int backgroundFullHeight;

  private ProgressDialog progressDialog;
  private AccountAuthenticatorResponse accountAuthenticatorResponse = null;
  /**
   * Filled only by a successful LoginUser while an authenticator response is pending; finish sends
   * it, or a cancel error if it is still null.
   */
  private Bundle resultBundle = null;

  /**
   * One-element holder for the last CheckToken result; it stays null until a check finishes, so
   * PIN login is blocked only after INVALID_TOKEN or NO_TOKEN has arrived.
   */
  final GetSecurityCodes.Status[] tokenActive = new GetSecurityCodes.Status[1];

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_login);
    context = this;

    Intent intent = getIntent();
    // Present only when AccountManager starts this activity for an authenticator;
    // onRequestContinued tells the caller that this UI is now handling the request.
    accountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

    if(accountAuthenticatorResponse != null) {
      Log.d(TAG, "Account Authenticator intent.");
      accountAuthenticatorResponse.onRequestContinued();
    } else if ((UserPreferences.isPinEnabled(this) || !MKMAccountManager.isAccountAvailable(context)
        || intent.getBooleanExtra("UPDATE_PIN", false))) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        Log.d(TAG, "Pin update intent.");
        // A missing key reads as false, so an extras bundle without UPDATE_PIN leaves updatePin
        // unset.
        updatePin = extras.getBoolean("UPDATE_PIN");
      }
      // Resize mode is set only on API level 21 exactly.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }
    } else {
      // No PIN, an existing account and no PIN update mean nothing needs entering, so the user
      // goes straight to the main menu.
      Intent createIntent = new Intent(context, MainMenuActivity.class);
      startActivity(createIntent);
      finish();
    }

    topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BACKGROUND_HEIGHT, getResources()
        .getDisplayMetrics());
    background = (ImageView) findViewById(R.id.background);
    startButtons = (RelativeLayout) findViewById(R.id.start_buttons);

    headerText1 = (TextView) findViewById(R.id.header_text1);
    loginButton = (Button) findViewById(R.id.login_button);
    registerButton = (Button) findViewById(R.id.register_button);
    tutorialButton = (Button) findViewById(R.id.tutorial_button);
    logo = findViewById(R.id.logo);

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onLoginPressed(v);
      }
    });
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRegisterPressed(v);
      }
    });
    tutorialButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onTutorialPressed(v);
      }
    });

    if (!Flavour.isKoszalin()) {
      //KB for adaptable background
      View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
      // Keyboard handling is attached only outside the Koszalin flavour.
      KeyboardUtil keyboardUtil = new KeyboardUtil(LoginActivity.this, activityRootView);
      keyboardUtil.enable();
    }

    View mainTitleBar = findViewById(R.id.toolbar);
    mainTitleBar.setVisibility(View.GONE);

    // On API 21 and above, outside Koszalin, the top logo is pushed down by the status bar height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Flavour.isKoszalin()) {
      FrameLayout topLogo = (FrameLayout) findViewById(R.id.top_logo);
      FrameLayout.LayoutParams topLogoParams = (FrameLayout.LayoutParams) topLogo.getLayoutParams();
      topLogoParams.setMargins(0, getStatusBarHeight(), 0, 0);
      topLogo.setLayoutParams(topLogoParams);
    }

    final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
    // Treats a gap of more than 100px between root and content height as the soft keyboard being
    // open. For example, root 1920 and content 1100 give a gap of 820. If the form then has less
    // than 180px, the title bar and background are hidden and the padding removed to give it room.
    // A gap under 100 restores them; a gap of exactly 100 changes nothing.
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        // Null whenever the current fragment has no form_scroll, in which case the listener does
        // nothing.
        View formScroll = findViewById(R.id.form_scroll);

        if (formScroll != null) {
          int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

          if (heightDiff > 100) {
            if (formScroll.getHeight() < 180) {
              findViewById(R.id.main_title_bar).setVisibility(View.GONE);
              findViewById(R.id.background).setVisibility(View.GONE);
              findViewById(R.id.fragment_container).setPadding(0, 0, 0, 0);
            }
          }

          if (heightDiff < 100) {
            findViewById(R.id.main_title_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.background).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_container).setPadding(0, topMargin, 0, 0);
          }

        }
      }
    });

    // With PIN enabled, the old PIN is asked for first, and onPinOkPressed then opens CreatePin;
    // without a PIN, CreatePin opens directly in update mode.
    if (updatePin) {
      if (!UserPreferences.isPinEnabled(this)) {
        CreatePinFragment createFragment = CreatePinFragment.newInstance();
        createFragment.setUpdate();
        showFragment(createFragment, "CreatePin");
      } else {
        showFragment(PinLoginFragment.newInstance(), "PinLogin");
      }
      hideMainMenu();
      collapseBackground();
    }
    hideKeyboard();
    checkGooglePlayServices();
    MKMFirebaseInstanceIDService.updateFCMToken(context);
  }

  @Override
  protected void onResume() {
    super.onResume();
    checkGooglePlayServices();
  }

  /**
   * On success it calls onActivityResult itself with RESULT_OK and null data. A user-resolvable
   * error shows Google's dialog; any other error only shows a toast. It runs from both onCreate
   * and onResume, so on first start it runs twice.
   */
  private void checkGooglePlayServices() {
    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
    int result = api.isGooglePlayServicesAvailable(this);
    if(result == ConnectionResult.SUCCESS) {
      onActivityResult(REQUEST_GOOGLE_PLAY_SERVICES, Activity.RESULT_OK, null);
    } else if(api.isUserResolvableError(result)) {
      api.showErrorDialogFragment(this, result, REQUEST_GOOGLE_PLAY_SERVICES);
    } else {
      Toast.makeText(this, api.getErrorString(result), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Tools.setActivityContext(this);

    // result of the registration started in onRegisterPressed
    if(requestCode == 100 && resultCode == Activity.RESULT_OK){
      // Reached only for RESULT_OK from registration, where data carries the discount flags; if
      // neither flag is set, the plain success message is shown.
      if (!data.getBooleanExtra("hasDiscount", false) && !data.getBooleanExtra("hasLargeFamily", false)) {
        Tools.showAlertDialog(R.string.registration_success);
      } else {
        Tools.showAlertDialog(R.string.registration_success_with_discount);
      }
    }
  }

  public void showProgressDialog() {
    // Used by CheckToken; the other tasks build their dialog inline into the same field.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.show();
  }

  public void hideProgressDialog() {
    // Dismisses whichever dialog progressDialog holds last; called before any dialog was created,
    // it would throw on null.
    progressDialog.dismiss();
  }

  public int getStatusBarHeight() {
    int result = 0;
    // Reads the platform status_bar_height dimension; if the id is not found it returns 0 and no
    // margin is added.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public void openEUInfo(View v) {
    final FrameLayout layout = (FrameLayout) findViewById(R.id.top_logo);
    LayoutInflater inflater = LayoutInflater.from(this);
    // The layout is looked up by name at runtime in the app package rather than through R.
    int popupId = context.getResources().getIdentifier("popup_euinfo", "layout", context.getPackageName());
    View popupView = inflater.inflate(popupId, null);
    // The popup is focusable (last argument true), centred over top_logo, and closed by any touch
    // on its content.
    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    popupView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        popupWindow.dismiss();
        return true;
      }
    });
  }

  public void onLoginPressed(View v) {
    // With a PIN set up and an account present, the PIN fragment opens at once while the stored
    // token is fetched and checked in the background; otherwise email login is shown. Both paths
    // then hide the menu and collapse the background.
    if (UserPreferences.isPinSetup(context) && MKMAccountManager.isAccountAvailable(context)) {
      final CheckToken checkToken = new CheckToken();
      final AccountManager accountManager = AccountManager.get(this);
      AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
          try {
            Bundle bundle = future.getResult();
            String tmpToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            // Runs inside the AccountManager callback on the UI thread, so the check is not waited
            // for here; it sets tokenActive when it finishes. A failure to get the token is only
            // logged and leaves tokenActive unchanged.
            checkToken.execute(tmpToken);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      // Asks for a "full_access" token for the account type named by R.string.package_name;
      // passing this activity lets AccountManager show its own prompt if one is needed.
      accountManager.getAuthTokenByFeatures(context.getString(R.string.package_name),
          "full_access", null, this, null, null, accountManagerCallback, null);
      showFragment(PinLoginFragment.newInstance(), "PinLogin");
    } else {
      showFragment(EmailLoginFragment.newInstance(), "EmailLogin");
    }
    hideMainMenu();
    collapseBackground();
  }

  public void onRegisterPressed(View v) {
    Intent intent = new Intent(context, RegisterActivity.class);
    // Request code 100 is the one onActivityResult checks for the registration result.
    startActivityForResult(intent, 100);
  }

  public void onTutorialPressed(View v) {
    Intent intent = new Intent(context, TutorialActivity.class);
    startActivity(intent);
  }

  // EMAIL
  public void onForgotPasswordPressed(View v) {
    // Added to the back stack, so back returns to email login.
    replaceFragment(RecoverEmailFragment.newInstance(), "RecoverEmail");
  }

  public void onLoginNextPressed(View v) {
    // Assumes the EmailLogin fragment is present; its validation must pass before any network
    // call.
    final EmailLoginFragment emailLoginFragment = (EmailLoginFragment) getSupportFragmentManager().findFragmentByTag("EmailLogin");
    if (emailLoginFragment.verify()) {
      // Tells LoginUser to replace any existing account rather than only updating its password.
      getIntent().putExtra("IS_ADDING_ACCOUNT", true);
      new LoginUser().execute(emailLoginFragment.getLogin(), emailLoginFragment.getPassword());
    }
  }

  @SuppressWarnings("unused")
  public void onForgotPinPressed(View v) {
    replaceFragment(EmailLoginFragment.newInstance(), "EmailLogin");
  }

  // PIN
  public void onPinOkPressed(View v) {
    final PinLoginFragment pinLoginFragment = (PinLoginFragment) getSupportFragmentManager().findFragmentByTag("PinLogin");
    if (pinLoginFragment.verify()) {
      // A missing check result (null) or OK lets the PIN through; an invalid or missing token
      // removes the stored account and falls back to email login.
      if (tokenActive[0] == GetSecurityCodes.Status.INVALID_TOKEN || tokenActive[0] == GetSecurityCodes.Status.NO_TOKEN) {
        MKMAccountManager.removeUserAccount(context);
        showFragment(EmailLoginFragment.newInstance(), "EmailLogin");
        Tools.showAlertDialog(R.string.email_not_exist);
        return;
      }
      if (updatePin) {
        CreatePinFragment createFragment = CreatePinFragment.newInstance();
        createFragment.setUpdate();
        replaceFragment(createFragment, "CreatePin");
      } else {
        Intent intent = new Intent(context, MainMenuActivity.class);
        // Clears the task so that back from the main menu cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
    }
  }

  public void onCreatePinOkPressed(View v) {
    CreatePinFragment createPinFragment = (CreatePinFragment) getSupportFragmentManager().findFragmentByTag("CreatePin");
    // An empty PIN counts as opting out: PIN is disabled and the user continues without one. A PIN
    // that fails verify keeps the user on this fragment.
    if (createPinFragment.isEmpty()) {
      UserPreferences.setPinEnabled(this, false);

      Intent intent = new Intent(context, MainMenuActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
    } else if (createPinFragment.verify()) {
      createPinFragment.savePin();

      Intent intent = new Intent(context, MainMenuActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);

      finish();
    }
  }

  // RECOVER EMAIL
  public void onSendEmailPressed(View v) {
    final RecoverEmailFragment recoverEmailFragment = (RecoverEmailFragment) getSupportFragmentManager().findFragmentByTag("RecoverEmail");
    if (recoverEmailFragment.verify()) {
      // First recovery step; on OK, ResetUserPassword opens the temporary password fragment.
      new ResetUserPassword().execute(recoverEmailFragment.getEmail());
    }
  }

  // RECOVER TEMP PASSWORD
  public void onConfirmTempPasswordPressed(View v) {
    final RecoverEmailFragment recoverEmailFragment = (RecoverEmailFragment) getSupportFragmentManager().findFragmentByTag("RecoverEmail");
    final RecoverTempPasswordFragment recoverTempPasswordFragment = (RecoverTempPasswordFragment) getSupportFragmentManager()
        .findFragmentByTag("RecoverTempPassword");
    // Reads the email from the RecoverEmail fragment, which findFragmentByTag still finds while it
    // sits on the back stack; no local validation is done before the request.
    new VerifyUserTempPassword().execute(recoverEmailFragment.getEmail(), recoverTempPasswordFragment.getTempPassword());
  }

  // RECOVER NEW PASSWORD
  public void onConfirmNewPasswordPressed(View v) {
    final RecoverNewPasswordFragment recoverNewPasswordFragment = (RecoverNewPasswordFragment) getSupportFragmentManager()
        .findFragmentByTag("RecoverNewPassword");
    if (recoverNewPasswordFragment.verify()) {
      hideKeyboard();
      // Final step; SetUserNewPassword sends the password together with tmpToken from the previous
      // step.
      new SetUserNewPassword().execute(recoverNewPasswordFragment.getPassword());
    }
  }

  /**
   * Unlike showFragment, this adds to the back stack, so back undoes each step.
   */
  private void replaceFragment(Fragment fragment, String tag) {
    hideKeyboard();
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
  }

  private void hideKeyboard() {
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  private boolean isCollapseBackgroundAllowed() {
    return !Flavour.isKoszalin();
  }

  private void collapseBackground() {
    // Runs when not yet collapsed, or on every call in flavours where collapsing is allowed.
    if (!isCollapsed || isCollapseBackgroundAllowed()) {
      backgroundFullHeight = background.getMeasuredHeight();
      final int heightDiff;
      if (Flavour.isSzczecin()) {
        heightDiff = backgroundFullHeight;
      } else {
        // Szczecin collapses to 0; the others stop at topMargin. For example, a full height of 900
        // and topMargin 310 give heightDiff 590, so at t=0.5 the height is 900-295=605.
        heightDiff = backgroundFullHeight - topMargin;
      }
      Animation animation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
          if (Flavour.isSzczecin()) {
            logo.setVisibility(View.INVISIBLE);
          }
          // The last frame sets the exact final height rather than a rounded one and hides the
          // start buttons, which fade out in the earlier frames.
          if (interpolatedTime == 1.0f) {
            if (Flavour.isSzczecin()) {
              background.getLayoutParams().height = 0;
            } else {
              background.getLayoutParams().height = topMargin;
            }
            hideMainMenu();
          } else {
            if (Flavour.isSzczecin()) {
              // In Szczecin the header text fades from white to dark gray as the background
              // shrinks.
              headerText1.setTextColor(interpolateColor(Color.WHITE, Color.DKGRAY, interpolatedTime));
            }
            background.getLayoutParams().height = backgroundFullHeight - (int) (heightDiff * interpolatedTime);
            background.requestLayout();
            startButtons.setAlpha(1.0f - interpolatedTime);
          }
        }

        @Override
        public boolean willChangeBounds() {
          return true;
        }
      };


      animation.setDuration(500);

      View fragmentContainer = findViewById(R.id.fragment_container);
      // The container must be visible before the animation so the chosen fragment shows as the
      // background shrinks.
      fragmentContainer.setVisibility(View.VISIBLE);

      background.startAnimation(animation);

      isCollapsed = true;
    }
  }

  private void expandBackground() {
    if (isCollapsed || !isCollapseBackgroundAllowed()) {
      final int heightDiff;
      if (Flavour.isSzczecin()) {
        heightDiff = backgroundFullHeight;
      } else {
        // Uses the height saved by the last collapse, so it assumes collapseBackground ran first.
        heightDiff = backgroundFullHeight - topMargin;
      }

      Animation animation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
          if (interpolatedTime == 1.0f) {
            if (Flavour.isSzczecin()) {
              logo.setVisibility(View.VISIBLE);
            }
            background.getLayoutParams().height = backgroundFullHeight;
            View fragmentContainer = findViewById(R.id.fragment_container);
            // Once fully expanded, the empty fragment container is hidden again.
            fragmentContainer.setVisibility(View.GONE);
            background.setCropToPadding(false);
          } else {
            if (Flavour.isSzczecin()) {
              background.getLayoutParams().height = (int) Math.ceil(heightDiff * interpolatedTime);
            } else {
              // Grows back from topMargin; with the figures above, t=0.5 gives 310+295=605.
              background.getLayoutParams().height = topMargin + (int) (heightDiff * interpolatedTime);
            }
            background.requestLayout();
            startButtons.setAlpha(interpolatedTime);
          }
        }

        @Override
        public boolean willChangeBounds() {
          return true;
        }
      };


      animation.setDuration(500);
      // Removes the current fragment and shows the buttons before the animation fades them in.
      showMainMenu();
      background.startAnimation(animation);

      isCollapsed = false;
    }
  }

  @Override
  public void onBackPressed() {
    int buttonsVisibility = startButtons.getVisibility();
    // With no back stack entries, the collapsed or menu-hidden screen returns to the start menu
    // instead of leaving the activity; during a PIN update, or with entries on the stack, back
    // keeps its default behaviour.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0 && (isCollapsed || buttonsVisibility != View.VISIBLE) && !updatePin) {
      if (isCollapsed) {
        expandBackground();
      }
      if (buttonsVisibility != View.VISIBLE) {
        showMainMenu();
      }
    } else {
      super.onBackPressed();
    }
  }

  private void hideMainMenu() {
    startButtons.setVisibility(View.GONE);
  }

  private void showMainMenu() {
    startButtons.setVisibility(View.VISIBLE);
    // Removes whatever fragment currently sits in the container.
    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
  }

  @Override
  public void finish() {
    // The response is answered once and then cleared, so later finish calls do not report again.
    if (accountAuthenticatorResponse != null) {
      // send the result bundle back if set, otherwise send an error.
      if (resultBundle != null) {
        accountAuthenticatorResponse.onResult(resultBundle);
      } else {
        accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
      }
      accountAuthenticatorResponse = null;
    }
    super.finish();
  }

  /**
   * Shows the token check result; a token the server rejects is invalidated.
   */
  private class CheckToken extends AsyncTask<Object, Void, GetSecurityCodes.Status> {
    /**
     * Kept so that a rejected token can be invalidated in onPostExecute.
     */
    private String token;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgressDialog();
    }

    @Override
    protected GetSecurityCodes.Status doInBackground(Object... params) {
      GetSecurityCodes getSecurityCodes = new GetSecurityCodes();
      token = (String)params[0];
      return getSecurityCodes.get(token);
    }

    @Override
    protected void onPostExecute(GetSecurityCodes.Status result) {
      // Every result is stored, including server and connection errors, but only INVALID_TOKEN and
      // NO_TOKEN make onPinOkPressed reject the PIN.
      tokenActive[0] = result;
      switch (result) {
        case OK:
          break;
        case INVALID_TOKEN:
        case NO_TOKEN:
          // Removes the rejected token from AccountManager's cache.
          MKMAccountManager.invalidateAuthToken(context,token);
          break;
        case UNKNOWN_ERROR1:
        case UNKNOWN_ERROR2:
        case UNKNOWN_ERROR3:
        case UNKNOWN_ERROR4:
        case EMPTY:
          Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
          break;
        case NO_CONNECTION:
          Tools.showAlertDialog(R.string.no_connection);
          break;
        default:
          Tools.showAlertDialog(R.string.unknown_error);
          break;
      }
      hideProgressDialog();
    }
  }

  /**
   * Returns {token, login, password} on OK and null on every failure, after an alert for the
   * failure has been raised from doInBackground.
   */
  private class LoginUser extends AsyncTask<String, Void, String[]> {
    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(getString(R.string.loading));
      progressDialog.show();
    }

    @Override
    protected String[] doInBackground(String... params) {
      Login login = new Login();
      // The FCM token is sent with the credentials.
      Login.Status status = login.get(params[0], params[1], MKMFirebaseInstanceIDService.getFCMToken(context), context);

      switch (status) {
        case OK:
          return new String[] { login.token, params[0], params[1] };
        case ACCOUNT_INACTIVE:
          Tools.showAlertDialog(R.string.account_not_active);
          return null;
        case ACCOUNT_REJECTED:
          Tools.showAlertDialog(R.string.registration_rejected);
          return null;
        case INVALID_PASSWORD:
          Tools.showAlertDialog(R.string.invalid_password_for_email);
          return null;
        case INVALID_USERNAME:
          Tools.showAlertDialog(R.string.email_not_exist);
          return null;
        case NO_TOKEN:
        case EMPTY:
          Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
          return null;
        case NO_CONNECTION:
          Tools.showAlertDialog(R.string.no_connection);
          return null;
        default:
          Tools.showAlertDialog(R.string.unknown_error);
          return null;
      }
    }

    @Override
    protected void onPostExecute(String[] result) {
      if(result != null) {
        boolean isAddingAccount = getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false);

        // An explicit email login replaces any stored account, and having no account also forces
        // creation; otherwise only the stored password is updated.
        if (isAddingAccount && MKMAccountManager.isAccountAvailable(context)) {
          MKMAccountManager.removeUserAccount(context);
          isAddingAccount = true;
        } else if (!MKMAccountManager.isAccountAvailable(context)) {
          isAddingAccount = true;
        }

        Account account;
        if (isAddingAccount) {
          account = MKMAccountManager.createNewAccount(context, result[0], result[1], result[2]);
        } else {
          account = MKMAccountManager.setAccountPassword(context, result[1], result[2]);
        }

        // Under an authenticator request, the account name, type and token go back to the caller
        // and the activity ends; otherwise the user goes on to choose a PIN.
        if(accountAuthenticatorResponse != null) {
          resultBundle = new Bundle();
          resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
          resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
          resultBundle.putString(AccountManager.KEY_AUTHTOKEN, result[0]);
          finish();
        } else {
          replaceFragment(CreatePinFragment.newInstance(), "CreatePin");
        }
      } else if(accountAuthenticatorResponse != null) {
        // A failed login under an authenticator request also ends the activity, which reports a
        // cancel because resultBundle is still null.
        finish();
      }
      progressDialog.dismiss();
    }
  }

  private class VerifyUserTempPassword extends AsyncTask<String, Void, VerifyTempPassword.Status> {
    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(getString(R.string.loading));
      progressDialog.show();
    }

    @Override
    protected VerifyTempPassword.Status doInBackground(String... params) {
      VerifyTempPassword verify = new VerifyTempPassword();
      VerifyTempPassword.Status status = verify.get(params[0], params[1]);
      // Saved in the activity so that the later SetUserNewPassword task can send it.
      tmpToken = verify.token;
      return status;
    }

    @Override
    protected void onPostExecute(VerifyTempPassword.Status result) {
      switch (result) {
        case OK:
          replaceFragment(RecoverNewPasswordFragment.newInstance(), "RecoverNewPassword");
          break;
        case INVALID_EMAIL:
          Tools.showAlertDialog(R.string.email_not_exist);
          break;
        case INVALID_ONE_TIME_PASSWORD:
          Tools.showAlertDialog(R.string.invalid_one_time_password);
          break;
        case EMPTY:
          Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
          break;
        case NO_CONNECTION:
          Tools.showAlertDialog(R.string.no_connection);
          break;
        default:
          Tools.showAlertDialog(R.string.unknown_error);
          break;
      }
      progressDialog.dismiss();
    }
  }

  private class SetUserNewPassword extends AsyncTask<String, Void, SetPassword.Status> {
    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(getString(R.string.loading));
      progressDialog.show();
    }

    @Override
    protected SetPassword.Status doInBackground(String... params) {
      SetPassword setPassword = new SetPassword();
      return setPassword.get(tmpToken, params[0]);
    }

    @Override
    protected void onPostExecute(SetPassword.Status result) {
      switch (result) {
        case OK:
          tmpToken = null;
          // Popping inclusively from the first entry empties the whole recovery stack and returns
          // to the screen that started it.
          getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
          break;
        case INVALID_TOKEN:
          Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
          break;
        case EMPTY:
          Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
          break;
        case NO_CONNECTION:
          Tools.showAlertDialog(R.string.no_connection);
          break;
        default:
          Tools.showAlertDialog(R.string.unknown_error);
          break;
      }
      progressDialog.dismiss();
    }
  }

  private class ResetUserPassword extends AsyncTask<String, Void, ResetPassword.Status> {
    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(getString(R.string.loading));
      progressDialog.show();
    }

    @Override
    protected ResetPassword.Status doInBackground(String... params) {
      ResetPassword reset = new ResetPassword();
      return reset.get(params[0]);
    }

    @Override
    protected void onPostExecute(ResetPassword.Status result) {
      switch (result) {
        case OK:
          replaceFragment(RecoverTempPasswordFragment.newInstance(), "RecoverTempPassword");
          break;
        case INVALID_EMAIL:
          Tools.showAlertDialog(R.string.email_not_exist);
          break;
        case EMPTY:
          Tools.showAlertDialog(getString(R.string.server_error, result.toString()));
          break;
        case NO_CONNECTION:
          Tools.showAlertDialog(R.string.no_connection);
          break;
        default:
          Tools.showAlertDialog(R.string.unknown_error);
          break;
      }
      progressDialog.dismiss();
    }
  }

  /**
   * Blends in HSV space; an amount outside 0 to 1 throws. White (V=1) to DKGRAY (V≈0.27, gray
   * value 68 out of 255) at 0.5 gives V≈0.63 with hue and saturation 0 and alpha 255.
   */
  private int interpolateColor(int color1, int color2, float amount) {
    if (amount > 1f || amount < 0f) {
      throw new IllegalArgumentException("proportion must be [0 - 1]");
    }
    float hsv1[] = new float[3];
    float hsv2[] = new float[3];
    float result[] = new float[3];
    Color.colorToHSV(color1, hsv1);
    Color.colorToHSV(color2, hsv2);

    for (int i = 0; i < 3; i++) {
      result[i] = interpolate(hsv1[i], hsv2[i], amount);
    }

    int finalAlpha = (int) interpolate(Color.alpha(color1), Color.alpha(color2), amount);
    return Color.HSVToColor(finalAlpha, result);
  }

  private float interpolate(float a, float b, float proportion) {
    // Linear blend: proportion 0 gives a, 1 gives b.
    return a + ((b - a) * proportion);
  }

  private void showFragment(Fragment fragment, String tag) {
    // Not added to the back stack, so back from this first fragment reaches the custom
    // onBackPressed logic.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
  }
}
