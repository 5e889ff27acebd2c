/*
 * Hosts TallatiaApiCreateAccountFragment below a toolbar with an up arrow. The fragment is added
 * only when savedInstanceState is null; on recreation the restored fragment already fills the
 * container, and a second add would put another copy there.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.ui.fragment.TallatiaApiCreateAccountFragment;

/**
 * Creates the user's wallet account; RESULT_OK once the server has registered it.
 */
public class TallatiaApiCreateAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.upaidapi_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.upaidapi_container, new TallatiaApiCreateAccountFragment()).commit();
        }
    }
}
