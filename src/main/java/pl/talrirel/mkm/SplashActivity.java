package pl.talrirel.mkm;

import android.content.Intent;
import android.os.Bundle;

import pl.talrirel.mkm.login.LoginActivity;

/**
 * Entering point activity.
 * Immediately starts the login activity and finishes.
 */

public class SplashActivity extends MKMActivity {

    /**
     * Nothing is shown here; the login screen takes over and this activity leaves the back stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
