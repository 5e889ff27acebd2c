package pl.tallatia.api.mpm.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import pl.tallatia.api.mpm.prefs.type.PrefsUser;
import pl.tallatia.api.util.TallaTiaPhoneNumberUtils;

/**
 * Base of the payment screens' fragments: the application context, a progress dialog while a
 * request runs, and the user's phone label.
 */
public class TallatiaApiBaseFragment extends Fragment {

    private Context mAppContext;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept, not the activity, so it stays valid after the activity
        // is destroyed.
        mAppContext = context.getApplicationContext();
    }

    /**
     * Kept from attach on, so background threads may use it after the fragment is gone.
     */
    public Context getAppContext() {
        // Null before onAttach.
        return mAppContext;
    }

    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    public void showProgress() {
        // Does nothing while detached or while a dialog already shows, so calls may repeat.
        if (getActivity() == null || (mProgressDialog != null && mProgressDialog.isShowing())) {
            return;
        }
        // An indeterminate dialog with no title or message.
        mProgressDialog = ProgressDialog.show(getActivity(), null, null, true);
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next showProgress makes a fresh dialog.
        mProgressDialog = null;
    }

    /**
     * Shows the logged-in phone as "600 100 200".
     */
    public void setTextViewPhone(TextView textView) {
        String phone = PrefsUser.get(getAppContext()).getPhone();
        // With no stored phone the text view keeps its text.
        if (phone != null) {
            textView.setText(TallaTiaPhoneNumberUtils.getSixDigitWithSpacesNumber(phone));
        }
    }
}
