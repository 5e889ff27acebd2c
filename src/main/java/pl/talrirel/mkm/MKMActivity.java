package pl.talrirel.mkm;

import android.support.v7.app.AppCompatActivity;

import pl.talrirel.mkm.utils.Tools;

/**
 * Base activity that stores itself as the current context each time it resumes.
 */
public class MKMActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Save context for use in other classes
        Tools.setActivityContext(this);
    }

    public void onAlertDialogClose() {
    }
}
