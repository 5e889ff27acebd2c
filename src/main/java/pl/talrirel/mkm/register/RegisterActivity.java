/*
 * Runs a step-by-step wizard that either registers a new user or edits an existing profile; the
 * UPDATE_PROFILE intent extra picks the mode. A background task first loads the terms, the
 * registration info and a form (a RegistrationForm by city id, or an EditForm by account token).
 * The wizard then swaps fragments in one container as each next button is pressed, choosing the
 * following step from the field groups the form holds and from the build flavour. Fragments read
 * the loaded data through the getters, and the next-button handlers read form or editForm, so the
 * loading task must finish first. The summary step sends the form, and on success the activity
 * finishes with a result intent.
 */
package pl.talrirel.mkm.register;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.MKMActivity;
import pl.talrirel.mkm.R;
import pl.talrirel.mkm.api.EditForm;
import pl.talrirel.mkm.api.EditProfile;
import pl.talrirel.mkm.api.GetStaticContent;
import pl.talrirel.mkm.api.Registration;
import pl.talrirel.mkm.api.RegistrationForm;
import pl.talrirel.mkm.api.RegistrationInfo;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.FormField;
import pl.talrirel.mkm.utils.Tools;

public class RegisterActivity extends MKMActivity {
	private static final String TAG = RegisterActivity.class.getName();
	/**
	 * Holds the regulations content, whose content string is opened as a URI; it is nulled on a
	 * failed fetch, which onAlertDialogClose uses to close the activity.
	 */
	private GetStaticContent terms;
	/**
	 * Null after a failed fetch; exposed to fragments through getInfo.
	 */
	private RegistrationInfo info;
	/**
	 * Used for new registrations; in edit mode onAlertDialogClose overwrites it with editForm.
	 */
	private RegistrationForm form;
	/**
	 * Loaded only in edit mode, using the auth token from the account bundle.
	 */
	private EditForm editForm;
	/**
	 * Kept as a field so onPostExecute can read text and validationError after a CHECK_FORM reply.
	 */
	private Registration register;
	/**
	 * Replaced on every showProgressDialog call, so hideProgressDialog dismisses only the most
	 * recent dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Returned to the caller as extras, only for new registrations; set by the discount-card step.
	 */
	private boolean hasDiscount;
	private boolean hasLargeFamily;
	private Context context;
	/**
	 * Forwarded to every fragment as the "updateProfile" argument, and checked by each handler to
	 * choose between form and editForm.
	 */
	private boolean updateProfile = false;
	/**
	 * The AccountManager result; its "authtoken" is read again in onSummarySendPressed, so it must
	 * be set before a send in edit mode.
	 */
	private Bundle bundle;
	private EditProfile editProfile;
	private AccountManager mAccountManager;
	/**
	 * Filled by SendEdit only on an OK reply and returned as the "message" extra.
	 */
	private String editMessage = "";
	/**
	 * Set by a fragment through setProfilePhotoEdited and passed to EditProfile.send.
	 */
	private boolean isProfilePhotoEdited = false;

	public void setProfilePhotoEdited(boolean isProfilePhotoEdited) {
		this.isProfilePhotoEdited = isProfilePhotoEdited;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without this key getBoolean returns false, so a missing flag means a new
			// registration.
			updateProfile = extras.getBoolean("UPDATE_PROFILE");
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setHomeAsUpIndicator(R.mipmap.ik_wstecz);
		}
		// Pops one wizard step if any is on the back stack. The first step is committed without
		// addToBackStack, so on it the count is zero and the activity's own back handling runs
		// instead.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
				} else {
					RegisterActivity.this.onBackPressed();
				}
			}
		});
		// The registration data is fetched on every creation; on recreation the fragment manager
		// restores the current step, so the fetched data does not replace it.
		if (!updateProfile) {
			// New-registration path: the loading task gets the configured city id.
			new PrepareRegistration()
					.execute(ConfigManager.getCityId());
		} else {
			// Edit path: requests a token for the account type named by package_name with the
			// "full_access" feature; passing the activity lets AccountManager show its own account
			// UI. With a null handler the callback runs on the main thread.
			mAccountManager = AccountManager.get(this);
			mAccountManager.getAuthTokenByFeatures(
					context.getString(R.string.package_name),
					"full_access", null, this, null, null,
					new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							try {
								// getResult throws if the request was cancelled or failed; the
								// exception is only printed, so no loading task starts and no step
								// is shown.
								bundle = future.getResult();
								new PrepareEdit().execute(bundle
										.getString("authtoken"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
		}
	}

	/**
	 * Builds the result intent for the current mode: a message in edit mode, or the discount and
	 * large-family flags for a registration. The shown code calls it only with true.
	 */
	private void finishWithResult(boolean result) {
		Intent data = new Intent();
		if (updateProfile) {
			data.putExtra("message", editMessage);
		} else {
			data.putExtra("hasDiscount", hasDiscount);
			data.putExtra("hasLargeFamily", hasLargeFamily);
		}

		setResult(result ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}

	/**
	 * Ustawia tytuł na actionbarze
	 *
	 * @param title - nowy tytuł
	 */
	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Read by the wizard fragments to build their views from the loaded data.
	 */
	public RegistrationInfo getInfo() {
		return info;
	}

	public RegistrationForm getForm() {
		return form;
	}

	public EditForm getEditForm() {
		return editForm;
	}

	public void onInfoRulesPressed(View view) {
		// Opens the regulations content as a URI in whatever app handles ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(terms.content)));
	}

	public void onInfoNextPressed(View view) {
		// Looks up the first step by the "RegisterInfo" tag given in PrepareRegistration; without
		// acceptance an alert is shown and the step stays.
		if (((RegisterInfoFragment) getSupportFragmentManager().findFragmentByTag("RegisterInfo")).isAccepted()) {
			Fragment fragment = RegisterFormFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putBoolean("updateProfile", updateProfile);
			fragment.setArguments(bundle);
			replaceFragment(fragment, "RegisterForm");
		} else {
			Tools.showAlertDialog(R.string.accept_rules);
		}
	}

	/**
	 * After the form fragment verifies, the next step is the profile-picture step if the form has
	 * a UserDetails.profile_photo field, otherwise the ID-picture step. In edit mode that field's
	 * current value is also passed as imageUrl.
	 */
	public void onFormNextPressed(View view) {
		if (((RegisterFormFragment) getSupportFragmentManager().findFragmentByTag("RegisterForm")).verify()) {
			boolean avatar = false;
			Bundle b = new Bundle();
			b.putBoolean("updateProfile", updateProfile);
			if (!updateProfile) {
				for (FormField f : form.fields) {
					if (f.name.equals("UserDetails.profile_photo")) {
						avatar = true;
						break;
					}
				}
			} else {
				for (FormField f : editForm.fields) {
					if (f.name.equals("UserDetails.profile_photo")) {
						avatar = true;
						b.putString("imageUrl", f.value.toString());
						break;
					}
				}
			}
			if (avatar) {
				Fragment f = RegisterAddPictureFragment.newInstance();
				f.setArguments(b);
				replaceFragment(f, "RegisterAddPicture");
			} else {
				Fragment f = RegisterAddIdPictureFragment.newInstance();
				f.setArguments(b);
				replaceFragment(f, "RegisterAddIdPicture");
			}
		}
	}

	/**
	 * Moves on when a photo is set or the photo is not required; otherwise addPhoto asks the user
	 * for one. The next step is the ID-picture step if any field is in the IDCARD group, else the
	 * discount-card step, except in the Szczecin and Koszalin flavours, which go to the summary.
	 */
	public void onAddPictureNextPressed(View view) {
		RegisterAddPictureFragment fragment = (RegisterAddPictureFragment) getSupportFragmentManager().findFragmentByTag("RegisterAddPicture");
		Bundle b = new Bundle();
		b.putBoolean("updateProfile", updateProfile);
		boolean isRequired;
		if (updateProfile) {
			isRequired = editForm.isRequired("UserDetails.profile_photo");
		} else {
			isRequired = form.isRequired("UserDetails.profile_photo");
		}
		if (fragment.isPhotoSet() || !isRequired) {
			boolean idPhoto = false;
			if (!updateProfile) {
				for (FormField f : form.fields) {
					if (f.group == FormField.Group.IDCARD) {
						idPhoto = true;
						break;
					}
				}
			} else {
				for (FormField f : editForm.fields) {
					if (f.group == FormField.Group.IDCARD) {
						idPhoto = true;
						// In edit mode imageUrl comes from the value of the first IDCARD field
						// found.
						b.putString("imageUrl", f.value.toString());
						break;
					}
				}
			}

			if (idPhoto) {
				Fragment f = RegisterAddIdPictureFragment.newInstance();
				if (updateProfile) {
					try {
						// The IDPhoto value is parsed as a JSON object and two of its keys fill
						// image1Url and image2Url. If parsing or the first key fails, neither is
						// set; if only the second key fails, image1Url is set alone. The step
						// opens in every case.
						JSONObject idCard = new JSONObject(editForm.getValue("IDPhoto").toString());
						b.putString("image1Url", idCard.getString("106"));
						b.putString("image2Url", idCard.getString("107"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				f.setArguments(b);
				replaceFragment(f, "RegisterAddIdPicture");
			} else {
				// These two flavours have no discount-card step.
				if (!Flavour.isSzczecin() && !Flavour.isKoszalin()) {
					Fragment f = RegisterAddDiscountCardFragment.newInstance();
					Bundle bundle = new Bundle();
					bundle.putBoolean("updateProfile", updateProfile);
					f.setArguments(bundle);
					replaceFragment(f, "RegisterAddDiscountCard");
				} else {
					Fragment f = RegisterSummaryFragment.newInstance();
					Bundle bundle = new Bundle();
					bundle.putBoolean("updateProfile", updateProfile);
					f.setArguments(bundle);
					replaceFragment(f, "RegisterSummary");
				}
			}
		} else {
			fragment.addPhoto();
		}
	}

	/**
	 * The photo and verify checks run only when the form has a DISCOUNTCARD field; without one the
	 * summary step follows directly.
	 */
	public void onAddIdPictureNextPressed(View view) {
		RegisterAddIdPictureFragment fragment = (RegisterAddIdPictureFragment) getSupportFragmentManager().findFragmentByTag("RegisterAddIdPicture");
		boolean discountCard = false;
		boolean isRequired;
		if (updateProfile) {
			isRequired = editForm.isRequired("IDPhoto");
			for (FormField f : editForm.fields) {
				if (f.group.equals(FormField.Group.DISCOUNTCARD)) {
					discountCard = true;
					break;
				}
			}
		} else {
			isRequired = form.isRequired("IDPhoto");
			for (FormField f : form.fields) {
				if (f.group.equals(FormField.Group.DISCOUNTCARD)) {
					discountCard = true;
					break;
				}
			}
		}
		if (discountCard) {
			if (fragment.isPhotoSet() || !isRequired) {
				if (fragment.verify()) {
					Fragment f = RegisterAddDiscountCardFragment.newInstance();
					Bundle bundle = new Bundle();
					bundle.putBoolean("updateProfile", updateProfile);
					f.setArguments(bundle);
					replaceFragment(f, "RegisterAddDiscountCard");
				}
			} else {
				fragment.addPhoto();
			}
		} else {
			Fragment f = RegisterSummaryFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putBoolean("updateProfile", updateProfile);
			f.setArguments(bundle);
			replaceFragment(f, "RegisterSummary");
		}
	}

	/**
	 * The label of the next button picks the branch: when it equals the next string, the card data
	 * is checked; any other label means the card is skipped and hasDiscount becomes false.
	 */
	public void onAddDiscountCardAddPressed(View view) {
		RegisterAddDiscountCardFragment fragment = (RegisterAddDiscountCardFragment) getSupportFragmentManager().findFragmentByTag("RegisterAddDiscountCard");
		Button button = (Button) findViewById(R.id.dicount_card_next_button);
		if (button.getText().equals(getString(R.string.next))) {
			hasDiscount = true;
			if (fragment.verify()) {
				boolean fieldsFilled = true;
				if (!updateProfile) {
					for (FormField f : getForm().fields) {
						if (f.group == FormField.Group.DISCOUNTCARD) {
							switch (f.type) {
								case TEXT:
									// A TEXT field is matched to the single text view by its tag,
									// which holds the field name; an empty text counts as
									// unfilled.
									EditText et1 = (EditText) findViewById(R.id.discount_card_edit_text_1);
									if (et1.getTag().equals(f.name)) {
										if (et1.getText().length() == 0) {
											fieldsFilled = false;
										}
									}
									break;
								case DATE:
									EditText et2 = (EditText) findViewById(R.id.discount_card_date_1);
									if (et2.getTag().equals(f.name)) {
										// A DATE value must be exactly ten characters long; nine
										// or eleven characters count as unfilled.
										if (et2.length() != 10) {
											fieldsFilled = false;
										}
									}
									break;
								default:
									break;
							}
						}
					}
					// A missing required photo opens the front capture first and returns; the back
					// capture is triggered on a later press, so each press asks for at most one
					// photo.
					if (!fragment.frontAdded && form.isRequired("DiscountPhoto")) {
						fragment.frontPhoto.callOnClick();
						return;
					}
					if (!fragment.backAdded && form.isRequired("DiscountPhoto")) {
						fragment.backPhoto.callOnClick();
						return;
					}
				} else {
					// Same checks against editForm, except that a TEXT case falls through into the
					// DATE check, so its field name is also compared with the date view's tag.
					for (FormField f : getEditForm().fields) {
						if (f.group == FormField.Group.DISCOUNTCARD) {
							switch (f.type) {
								case TEXT:
									EditText et1 = (EditText) findViewById(R.id.discount_card_edit_text_1);
									if (et1.getTag().equals(f.name)) {
										if (et1.getText().length() == 0) {
											fieldsFilled = false;
										}
									}
									// fall through
								case DATE:
									EditText et2 = (EditText) findViewById(R.id.discount_card_date_1);
									if (et2.getTag().equals(f.name)) {
										if (et2.length() != 10) {
											fieldsFilled = false;
											break;
										}
									}
									break;
								default:
									break;
							}
						}
					}
					if (!fragment.frontAdded && editForm.isRequired("DiscountPhoto")) {
						fragment.frontPhoto.callOnClick();
						return;
					}
					if (!fragment.backAdded && editForm.isRequired("DiscountPhoto")) {
						fragment.backPhoto.callOnClick();
						return;
					}
				}
				// Reached only after every field and both photos pass; any empty field shows one
				// alert and keeps the step.
				if (fieldsFilled) {
					discountCardNextFragment();
				} else {
					Tools.showAlertDialog(R.string.fill_all_data);
				}
			}
		} else {
			hasDiscount = false;
			discountCardNextFragment();
		}
	}

	/**
	 * Only the Gniezno flavour has a large-family-card step; elsewhere hasLargeFamily is cleared
	 * and the summary opens.
	 */
	private void discountCardNextFragment() {
		if (Flavour.isGniezno()) {
			Fragment f = RegisterAddLargeFamilyCardFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putBoolean("updateProfile", updateProfile);
			f.setArguments(bundle);
			replaceFragment(f, "RegisterAddLargeFamilyCard");
		} else {
			hasLargeFamily = false;
			Fragment f = RegisterSummaryFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putBoolean("updateProfile", updateProfile);
			f.setArguments(bundle);
			replaceFragment(f, "RegisterSummary");
		}
	}

	/**
	 * Mirrors the discount-card handler for the large-family card, which needs only a front photo.
	 */
	public void onAddLargeFamilyCardAddPressed(View view) {
		RegisterAddLargeFamilyCardFragment fragment = (RegisterAddLargeFamilyCardFragment) getSupportFragmentManager().findFragmentByTag("RegisterAddLargeFamilyCard");
		Button button = (Button) findViewById(R.id.largefamily_card_next_button);
		if (button.getText().equals(getString(R.string.next))) {
			hasLargeFamily = true;
			if (fragment.verify()) {
				boolean fieldsFilled = true;
				if (!updateProfile) {
					for (FormField f : getForm().fields) {
						if (f.group == FormField.Group.LARGEFAMILYCARD) {
							switch (f.type) {
								case TEXT:
									EditText et1 = (EditText) findViewById(R.id.largefamily_card_edit_text_1);
									if (et1.getTag().equals(f.name)) {
										if (et1.getText().length() == 0) {
											fieldsFilled = false;
										}
									}
									break;
								case DATE:
									EditText et2 = (EditText) findViewById(R.id.largefamily_card_date_1);
									if (et2.getTag().equals(f.name)) {
										if (et2.length() != 10) {
											fieldsFilled = false;
										}
									}
									break;
								default:
									break;
							}
						}
					}
					// Only the front photo is checked here, and only when required.
					if (!fragment.frontAdded && form.isRequired("UserDetails.large_family_card_photo")) {
						fragment.frontPhoto.callOnClick();
						return;
					}
				} else {
					for (FormField f : getEditForm().fields) {
						if (f.group == FormField.Group.LARGEFAMILYCARD) {
							switch (f.type) {
								case TEXT:
									EditText et1 = (EditText) findViewById(R.id.largefamily_card_edit_text_1);
									if (et1.getTag().equals(f.name)) {
										if (et1.getText().length() == 0) {
											fieldsFilled = false;
										}
									}
									// fall through
								case DATE:
									EditText et2 = (EditText) findViewById(R.id.largefamily_card_date_1);
									if (et2.getTag().equals(f.name)) {
										if (et2.length() != 10) {
											fieldsFilled = false;
											break;
										}
									}
									break;
								default:
									break;
							}
						}
					}
					if (!fragment.frontAdded && editForm.isRequired("UserDetails.large_family_card_photo")) {
						fragment.frontPhoto.callOnClick();
						return;
					}
				}
				if (fieldsFilled) {
					Fragment f = RegisterSummaryFragment.newInstance();
					Bundle bundle = new Bundle();
					bundle.putBoolean("updateProfile", updateProfile);
					f.setArguments(bundle);
					replaceFragment(f, "RegisterSummary");
				} else {
					Tools.showAlertDialog(R.string.fill_all_data);
				}
			}
		} else {
			hasLargeFamily = false;
			Fragment f = RegisterSummaryFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putBoolean("updateProfile", updateProfile);
			f.setArguments(bundle);
			replaceFragment(f, "RegisterSummary");
		}
	}

	/**
	 * New registrations send with the city id; edits reuse the token from the account bundle set
	 * in onCreate.
	 */
	public void onSummarySendPressed(View view) {
		if (!updateProfile) {
			new SendRegistration()
					.execute(ConfigManager.getCityId());
		} else {
			new SendEdit().execute(bundle.getString("authtoken"));
		}
	}

	/**
	 * Every step after the first is added to the back stack under its tag, so the toolbar arrow
	 * can return to it and the handlers can find it with findFragmentByTag.
	 */
	private void replaceFragment(Fragment fragment, String tag) {
		hideKeyboard();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * Does nothing when no view has focus, since there is no window token to hide the keyboard
	 * from.
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onAlertDialogClose() {
		super.onAlertDialogClose();
		if (updateProfile) {
			form = editForm;
		}
		if (terms == null || info == null || form == null) {
			finish();
		}
	}

	/**
	 * Pokazuje ProgressDialog na czas działania AsyncTask
	 */
	public void showProgressDialog() {
		// Each call creates a new dialog; the previous reference is dropped without being
		// dismissed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	/**
	 * Ukrywa ProgressDialog
	 */
	public void hideProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Loads terms, then info, then the edit form with the token in params[0]. Each failure shows
	 * an alert, nulls the field that failed and returns false. Unlike PrepareRegistration, this
	 * task shows no progress dialog.
	 */
	private class PrepareEdit extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			terms = new GetStaticContent();
			// Fetches the "regulations" content for the configured city.
			GetStaticContent.Status termsStatus = terms.get("regulations", ConfigManager.getCityId());
			switch (termsStatus) {
				case OK:
					info = new RegistrationInfo();
					RegistrationInfo.Status infoStatus = info.get(ConfigManager.getCityId(),
							"mzk_koszalin");
					switch (infoStatus) {
						case OK:
							editForm = new EditForm();
							EditForm.Status formStatus = editForm.get(params[0]);
							switch (formStatus) {
								case OK:
									return true;
								case NO_CONNECTION:
									Tools.showAlertDialog(R.string.no_connection);
									// Nulling the failed field makes onAlertDialogClose finish the
									// activity once the alert is closed.
									editForm = null;
									return false;
								case NO_REGISTER_AVAILABLE:
								case NO_USER_FOR_TOKEN:
								case EMPTY_TOKEN:
									Tools.showAlertDialog(getString(R.string.server_error,
											formStatus.toString()));
									editForm = null;
									return false;
								default:
									Tools.showAlertDialog(R.string.unknown_error);
									editForm = null;
									return false;
							}
						case NO_CONNECTION:
							Tools.showAlertDialog(R.string.no_connection);
							info = null;
							return false;
						case INVALID_CITY_ID:
						case UNDEFINED_INFO:
						case EMPTY:
							Tools.showAlertDialog(getString(R.string.server_error,
									infoStatus.toString()));
							info = null;
							return false;
						default:
							Tools.showAlertDialog(R.string.unknown_error);
							info = null;
							return false;
					}
				case NO_CONNECTION:
					Tools.showAlertDialog(R.string.no_connection);
					terms = null;
					return false;
				case FILE_NOT_FOUND:
				case INVALID_CONTENT_ID:
				case EMPTY:
					Tools.showAlertDialog(getString(R.string.server_error,
							termsStatus.toString()));
					terms = null;
					return false;
				default:
					Tools.showAlertDialog(R.string.unknown_error);
					terms = null;
					return false;
			}
		}

		/**
		 * On success the form step opens directly, with no info step and no back-stack entry; on
		 * failure nothing is added and the alert path closes the activity.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Fragment f;
			Bundle bundle = new Bundle();
			if (result) {
				f = RegisterFormFragment.newInstance();
				bundle.putBoolean("updateProfile", updateProfile);
				f.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, f, "RegisterForm").commit();
			}
		}
	}

	/**
	 * Same three-stage load as PrepareEdit, but the form comes from the city id, and a progress
	 * dialog covers the whole load.
	 */
	private class PrepareRegistration extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			terms = new GetStaticContent();
			GetStaticContent.Status termsStatus = terms.get("regulations", ConfigManager.getCityId());
			switch (termsStatus) {
				case OK:
					info = new RegistrationInfo();
					RegistrationInfo.Status infoStatus = info.get(params[0], "mzk_koszalin");
					switch (infoStatus) {
						case OK:
							form = new RegistrationForm();
							RegistrationForm.Status formStatus = form.get(params[0]);
							switch (formStatus) {
								case OK:
									return true;
								case NO_CONNECTION:
									Tools.showAlertDialog(R.string.no_connection);
									form = null;
									return false;
								case UNDEFINED_FORM:
								case INVALID_CITY_ID:
								case EMPTY:
									Tools.showAlertDialog(getString(R.string.server_error,
											formStatus.toString()));
									form = null;
									return false;
								default:
									Tools.showAlertDialog(R.string.unknown_error);
									form = null;
									return false;
							}
						case NO_CONNECTION:
							Tools.showAlertDialog(R.string.no_connection);
							info = null;
							return false;
						case INVALID_CITY_ID:
						case UNDEFINED_INFO:
						case EMPTY:
							Tools.showAlertDialog(getString(R.string.server_error,
									infoStatus.toString()));
							info = null;
							return false;
						default:
							Tools.showAlertDialog(R.string.unknown_error);
							info = null;
							return false;
					}
				case NO_CONNECTION:
					Tools.showAlertDialog(R.string.no_connection);
					terms = null;
					return false;
				case FILE_NOT_FOUND:
				case INVALID_CONTENT_ID:
				case EMPTY:
					Tools.showAlertDialog(getString(R.string.server_error,
							termsStatus.toString()));
					terms = null;
					return false;
				default:
					Tools.showAlertDialog(R.string.unknown_error);
					terms = null;
					return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the container stays empty, and the dialog is still dismissed below.
			if (result && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, RegisterInfoFragment.newInstance(), "RegisterInfo").commit();
			}
			hideProgressDialog();
		}
	}

	/**
	 * Sends the registration form; a null form yields EMPTY without any request.
	 */
	private class SendRegistration extends AsyncTask<Integer, Void, Registration.Status> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Registration.Status doInBackground(Integer... params) {
			register = new Registration();
			if (form != null) {
				return register.send(params[0], form);
			}
			return Registration.Status.EMPTY;
		}

		@Override
		protected void onPostExecute(Registration.Status status) {
			switch (status) {
				case OK:
					finishWithResult(true);
					break;
				case NO_CONNECTION:
					Tools.showAlertDialog(R.string.no_connection);
					break;
				case INVALID_CITY_ID:
				case NO_CITY_ID:
				case NO_DATA:
					Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
					break;
				case CHECK_FORM:
					// CHECK_FORM shows the server text and its validation error on two lines; the
					// activity stays open so the user can go back and correct the fields.
					Tools.showAlertDialog(register.text + "\n" + register.validationError);
					break;
				case EMPTY:
					Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
					break;
				default:
					Tools.showAlertDialog(R.string.unknown_error);
			}
			// Runs for every status, including OK, after finishWithResult has been called.
			hideProgressDialog();
		}
	}

	/**
	 * Sends the edited profile; any exception during the send is printed and reported as EMPTY, as
	 * is a null editForm.
	 */
	private class SendEdit extends AsyncTask<String, Void, EditProfile.Status> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected EditProfile.Status doInBackground(String... params) {
			editProfile = new EditProfile();
			try {
				if (editForm != null) {
					EditProfile.EditResult result = editProfile.send(params[0], editForm, isProfilePhotoEdited);
					if (result.getStatus() == EditProfile.Status.OK) {
						// Stored before onPostExecute runs, so finishWithResult can put the
						// message into the result.
						editMessage = result.getMessage();
					}
					return result.getStatus();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return EditProfile.Status.EMPTY;
		}

		@Override
		protected void onPostExecute(EditProfile.Status status) {
			// The dialog is dismissed before the alert or finish, unlike SendRegistration, which
			// dismisses it afterwards.
			hideProgressDialog();
			switch (status) {
				case OK:
					finishWithResult(true);
					break;
				case NO_CONNECTION:
					Tools.showAlertDialog(R.string.no_connection);
					break;
				case NO_DATA:
				case EMPTY:
					Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
					break;
				case INVALID_DATA:
					// Shows the validation error from the EditProfile instance created in
					// doInBackground.
					Tools.showAlertDialog(editProfile.validationError);
					break;
				default:
					Tools.showAlertDialog(R.string.unknown_error);
			}
		}
	}
}
