/*
 * Shows the signed-in user's profile read-only, with a button that opens the registration form in
 * update mode. On every resume it requests an auth token from the account manager, and PrepareEdit
 * uses that token to load the profile form in the background. When the load succeeds, PrepareEdit
 * fills the text views from the form fields, builds one address line and starts GetPhoto for the
 * profile picture. The progress dialog is shown in onPreExecute and dismissed in onPostExecute, so
 * each show is paired with one hide. Koszalin hides the address and birth date and leaves the flat
 * number out of the address.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import pl.talrirel.mkm.api.EditForm;
import pl.talrirel.mkm.api.Server;
import pl.talrirel.mkm.register.RegisterActivity;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.FormField;
import pl.talrirel.mkm.utils.Tools;

public class MyProfileActivity extends MKMActivity {

    private final static String TAG = MyProfileActivity.class.getName();
    private Context context;
    private Button editProfileButton;
    private AccountManager mAccountManager;
    private ProgressDialog progressDialog;
    /**
     * Result of the token request; the token is read from its "authtoken" key.
     */
    private Bundle bundle;
    /**
     * Written on the background thread and read in onPostExecute; it is set to null whenever the
     * load fails.
     */
    private EditForm editForm;
    private TextView firstName;
    private TextView lastName;
    private TextView birthDate;
    private TextView pesel;
    private TextView address;
    private TextView phoneNumber;
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_my_profile);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ik_wstecz);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops a fragment off the back stack if there is one; otherwise the toolbar arrow
                // acts like the Back key.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    onBackPressed();
                }
            }
        });

        firstName = (TextView) findViewById(R.id.my_profile_name);
        lastName = (TextView) findViewById(R.id.my_profile_last_name);
        birthDate = (TextView) findViewById(R.id.my_profile_birth_date);
        pesel = (TextView) findViewById(R.id.my_profile_pesel);
        address = (TextView) findViewById(R.id.my_profile_address);
        phoneNumber = (TextView) findViewById(R.id.my_profile_phone_number);
        photo = (ImageView) findViewById(R.id.my_profile_photo);

        editProfileButton = (Button) findViewById(R.id.edit_profile_button);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("UPDATE_PROFILE", true);
                // On return with RESULT_OK, onActivityResult shows the form's message, and
                // onResume reloads the profile so the edits appear.
                startActivityForResult(intent, 100);
            }
        });

        // Koszalin collects no address or birth date, so those views are hidden.
        if (Flavour.isKoszalin()) {
            prepareView();
        }
    }

    private void prepareView() {
        address.setVisibility(View.GONE);
        birthDate.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAccountManager = AccountManager.get(this);
        // Runs on every resume, so the profile is fetched again after each return to this screen;
        // a failed token request is only logged, and the fields keep their layout text.
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                try {
                    bundle = accountManagerFuture.getResult();
                    new PrepareEdit().execute(bundle.getString("authtoken"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Tools.setActivityContext(MyProfileActivity.this);

        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String message = data.getStringExtra("message");
                Tools.showAlertDialog(message);
            }
        }
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    /**
     * Assumes showProgressDialog has already run; PrepareEdit makes sure of this through
     * onPreExecute.
     */
    public void hideProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * Loads the profile form for the given token off the main thread and reports success as a
     * Boolean so the views are only filled in onPostExecute.
     */
    private class PrepareEdit extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String ... authToken){

            editForm = new EditForm();
            EditForm.Status status = editForm.get(authToken[0]);

            // Token and account problems show a server error with the status name, a missing
            // connection gets its own message, and any other status gets the unknown-error
            // message.
            switch (status){
                case OK:
                    return true;
                case EMPTY_TOKEN:
                case NO_USER_FOR_TOKEN:
                case NO_REGISTER_AVAILABLE:
                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    editForm = null;
                    return false;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    editForm = null;
                    return false;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
                    editForm = null;
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            if(isSuccessful) {
                // The address is built in the order the fields arrive: street S, flat F, postal
                // code P and city C give "ul. S F P C " with a trailing space; in Koszalin the
                // flat is left out.
                String addressString = "ul. ";
                for(FormField field : editForm.fields){

                    if(field.name.equals("User.first_name")){
                        firstName.setText(field.value.toString());
                    }

                    if(field.name.equals("User.last_name")){
                        lastName.setText(field.value.toString());
                    }

                    if(field.name.equals("UserDetails.birth_date")){
                        birthDate.setText(field.value.toString());
                    }

                    if(field.name.equals("UserDetails.pesel")){
                        pesel.setText(field.value.toString());
                    }

                    if(field.name.equals("UserDetails.street2")){
                        addressString += field.value.toString() + " ";
                    }

                    if(field.name.equals("UserDetails.flat_nr2") && !Flavour.isKoszalin()){
                        addressString += field.value.toString() + " ";
                    }

                    if(field.name.equals("UserDetails.postal_code2")){
                        addressString += field.value.toString() + " ";
                    }

                    if(field.name.equals("UserDetails.city2")){
                        addressString += field.value.toString() + " ";
                    }

                    // The login field is shown as the phone number.
                    if(field.name.equals("User.login")){
                        phoneNumber.setText(field.value.toString());
                    }

                    if(field.name.equals("UserDetails.profile_photo")){
                        GetPhoto getPhoto = new GetPhoto() {
                            @Override
                            protected void onPostExecute(Bitmap theImage) {
                                checkAndSetUserPhoto(theImage);
                            }
                        };
                        // The photo is downloaded in the background and set once it arrives, so
                        // the rest of the profile is shown without waiting for it.
                        getPhoto.execute(field.value.toString());
                    }
                }
                address.setText(addressString);
            }
            else{
                // On failure each field gets a single space, which clears any text shown before.
                firstName.setText(" ");
                lastName.setText(" ");
                birthDate.setText(" ");
                pesel.setText(" ");
                address.setText(" ");
                phoneNumber.setText(" ");
            }
            hideProgressDialog();
        }

        /**
         * A null bitmap, for example when the download fails, falls back to the default photo
         * button image.
         */
        private void checkAndSetUserPhoto(Bitmap theImage) {
            if(theImage != null) {
                photo.setImageBitmap(theImage);
            }
            else{
                photo.setImageDrawable(getResources().getDrawable(R.mipmap.button_foto));
            }
        }
    }

    /**
     * Downloads an image from the given path on a background thread; this base class does nothing
     * with the result, so callers override onPostExecute to use it.
     */
    protected class GetPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... path) {
            return Server.getImageFromUrl(path[0]);
        }
    }

}
