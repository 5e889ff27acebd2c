/*
 * Shows the registration information page. The activity's info content is rendered as HTML, and
 * the rules checkbox gets the flavour's regular font. isAccepted reports whether that checkbox is
 * ticked, and it needs the view built by onCreateView first.
 */
package pl.talrirel.mkm.register;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.Flavour;

public class RegisterInfoFragment extends Fragment {
    private View view;

    public RegisterInfoFragment() {
        // Required empty public constructor
    }

    public static RegisterInfoFragment newInstance() {
        return new RegisterInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_info, container, false);
        // requireActivity throws if the fragment is not attached. The host must be a
        // RegisterActivity whose getInfo() returns info with content.
        Activity context = requireActivity();

        String content = ((RegisterActivity) context).getInfo().content;
        ((TextView) view.findViewById(R.id.register_info)).setText(Html.fromHtml(content));

        Resources resources = context.getResources();

        int regularFontId;
        if (Flavour.isSzczecin()) {
            // The font is found by name: oxygen_regular for Szczecin, roboto_regular otherwise.
            regularFontId = resources.getIdentifier("oxygen_regular", "font", context.getPackageName());
        } else {
            regularFontId = resources.getIdentifier("roboto_regular", "font", context.getPackageName());
        }

        // getIdentifier returns 0 when the font is missing, so a failed lookup skips
        // getFont.
        if (regularFontId != 0) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.register_rules_checkbox);
            checkBox.setTypeface(ResourcesCompat.getFont(context, regularFontId));
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((RegisterActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_register_info));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the checkbox each time instead of keeping a flag, so it reflects the current tick.
     * Calling it before onCreateView fails on the null view.
     */
    public boolean isAccepted() {
        return ((AppCompatCheckBox) view.findViewById(R.id.register_rules_checkbox)).isChecked();
    }
}
