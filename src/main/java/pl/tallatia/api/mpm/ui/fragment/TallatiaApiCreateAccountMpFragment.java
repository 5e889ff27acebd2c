/*
 * Shows information about creating a Masterpass account, with a clickable text that opens a fixed
 * web address in an external viewer through ACTION_VIEW. Pressing either the next menu item or the
 * home item finishes the hosting activity with RESULT_OK, and so does any result for the register
 * request code. No task runs here, so there is no busy flag or progress indicator.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;

/**
 * Fragment z informacja o zakladaniu konta MasterPass
 * 
 */
public class TallatiaApiCreateAccountMpFragment extends TallatiaApiBaseFragment {

    private TextView mTextViewMasterPass;

    // progress nie jest wskazany w tym fragmencie

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.upaidapi_fragment_create_account_mp, container, false);

        mTextViewMasterPass = (TextView) v.findViewById(R.id.upaidapi_fragment_textview_masterpass_link);
        mTextViewMasterPass.setClickable(true);
        // The click is matched by reference in mOnClickListener, so this TextView is the only view
        // that reacts.
        mTextViewMasterPass.setOnClickListener(mOnClickListener);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_REGISTER:
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == mTextViewMasterPass) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.masterpass.pl"));
                // Started with startActivity, not for a result, so returning from the viewer
                // leaves this screen unchanged.
                startActivity(browserIntent);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.upaidapi_menu_register_data, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Unlike the other fragments, there is no busy guard, since nothing runs in the background
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.upaidapi_menu_next) {
            // Next and home give the same outcome, so the caller sees RESULT_OK whichever way the
            // user leaves.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (itemId == android.R.id.home) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
