/*
 * Hosts TallatiaApiCardVerifyWebviewFragment below a toolbar with an up arrow. The add runs only
 * on a first start: when savedInstanceState is non-null the fragment manager has already restored
 * the earlier fragment into the container, and adding again would give two.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.ui.fragment.TallatiaApiCardVerifyWebviewFragment;

/**
 * Shows the bank's 3-D Secure page of the card's verification; the fragment sets the result.
 */
public class TallatiaApiCardVerifyWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.upaidapi_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.upaidapi_container, new TallatiaApiCardVerifyWebviewFragment()).commit();
        }
    }
}
