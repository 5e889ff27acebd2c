/*
 * Shows the about screen with a toolbar whose up arrow closes the activity, and fills the version
 * line from the build's version name through a formatted string resource.
 */
package pl.talrirel.mkm;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * About the app: name, version and contact.
 */
public class AboutActivity extends MKMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so these calls must
        // follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ik_wstecz);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
