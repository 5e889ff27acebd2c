/*
 * Shows the final step of registration or profile editing. Registration keeps the layout's own
 * text, and update mode replaces it with the edit summary text. The action bar title is the same
 * in both modes.
 */
package pl.talrirel.mkm.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.talrirel.mkm.R;

public class RegisterSummaryFragment extends Fragment {

    View view;
    TextView textView;
    /**
     * Read from the "updateProfile" argument, which must be set before the view is created.
     */
    Boolean updateProfile;

    public RegisterSummaryFragment() {
        // Required empty public constructor
    }

    public static RegisterSummaryFragment newInstance() {
        return new RegisterSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_register_summary, container, false);
        updateProfile = getArguments().getBoolean("updateProfile");

        textView = (TextView)view.findViewById(R.id.register_summary_text);

        // Only update mode changes the text. Registration leaves the text defined in the layout.
        if(updateProfile){
            textView.setText(getString(R.string.edit_summary_text));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RegisterActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_register_send));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
