/*
 * Binds a list of tagged form widgets to one of two form objects kept by RegisterActivity: a
 * RegistrationForm for a new registration, or an EditForm when updateProfile is true. Each
 * widget's tag is the form key it reads and writes. onResume copies stored values into the
 * widgets, and the listener callbacks write user changes back under the same tag. verify walks the
 * same widgets, highlights the ones that fail, and shows one alert dialog. Subclasses must set
 * view and updateProfile and fill formItems after calling super.onCreateView, because that call
 * replaces the list.
 */
package pl.talrirel.mkm.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Map;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.api.EditForm;
import pl.talrirel.mkm.api.RegistrationForm;
import pl.talrirel.mkm.utils.Tools;

/**
 * One instance acts as the focus, click, radio and spinner listener for all its widgets; each
 * handler finds its form key from the tag of the widget that fired.
 */
public class FormFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Root view that onCreateView returns unchanged; verify looks up confirmation fields by tag
     * inside it, and focus finds the scroll view through it.
     */
    protected View view;
    /**
     * Fetched from the activity in onResume; only this or editForm is loaded, according to
     * updateProfile.
     */
    protected RegistrationForm form;
    protected EditForm editForm;
    /**
     * A boxed Boolean that every handler unboxes, so it must be set before onResume runs or the
     * unboxing throws.
     */
    protected Boolean updateProfile;
    /**
     * Widgets whose String tags are form keys; both onResume and verify walk this list in order.
     */
    protected ArrayList<View> formItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh list each time the view is created, so items added before this call are dropped.
        formItems = new ArrayList<>();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The form is fetched again on every resume, so values saved while this fragment was
        // paused are shown.
        if (updateProfile) {
            editForm = ((RegisterActivity) getActivity()).getEditForm();
        } else {
            form = ((RegisterActivity) getActivity()).getForm();
        }

        for (View view : formItems) {

            if (!updateProfile) {
                if (view instanceof AppCompatEditText) {
                    // The tag must be a String, because it is cast and used as the lookup key.
                    Object value = form.getValue((String) view.getTag());
                    if (value != null) {
                        // Postal fields are filled one character at a time with hyphens dropped,
                        // so "12-345" becomes "12345". The field's own formatting can then insert
                        // its separator. The field is cleared first so append does not add to
                        // text already shown.
                        if (((String) view.getTag()).contains("postal")) {
                            ((AppCompatEditText) view).setText("");
                            for (int index = 0; index < value.toString().length(); index++) {
                                CharSequence character = value.toString().subSequence(index, index + 1);
                                if (!character.equals("-")) {
                                    ((AppCompatEditText) view).append(character);
                                }
                            }
                        } else {
                            ((AppCompatEditText) view).setText(value.toString());
                        }
                    }
                } else if (view instanceof AppCompatCheckBox) {
                    // Checkbox values are stored as Boolean by onClick, which is why the cast
                    // holds here.
                    Boolean value = (Boolean) form.getValue((String) view.getTag());
                    if (value != null) {
                        ((AppCompatCheckBox) view).setChecked(value);
                    }
                } else if (view instanceof AppCompatSpinner) {
                    AppCompatSpinner spinner = (AppCompatSpinner) view;

                    // Spinner items are Map.Entry objects whose key is the stored value; the loop
                    // selects the first entry whose key equals it, and a null value leaves the
                    // selection unchanged.
                    for (int index = 0; index < spinner.getCount(); index++) {
                        String value = (String) form.getValue((String) view.getTag());
                        if (value != null) {
                            Map.Entry item = (Map.Entry) spinner.getItemAtPosition(index);
                            if (((String) item.getKey()).equals(value)) {
                                spinner.setSelection(index);
                                break;
                            }

                        }
                    }
                } else if (view instanceof RadioGroup) {
                    // A radio value is the tag of one child button; the group is searched for the
                    // child with that tag, and when no child matches, nothing gets checked.
                    RadioButton button = (RadioButton) ((RadioGroup) view).findViewWithTag(form.getValue((String) view.getTag()));
                    if (button != null) {
                        button.setChecked(true);
                    }
                }
            } else {

                // Same per-widget restoring as the branch above, but reading from editForm.
                if (view instanceof AppCompatEditText) {
                    Object value = editForm.getValue((String) view.getTag());
                    if (value != null) {
                        if (((String) view.getTag()).contains("postal")) {
                            ((AppCompatEditText) view).setText("");
                            for (int index = 0; index < value.toString().length(); index++) {
                                CharSequence character = value.toString().subSequence(index, index + 1);
                                if (!character.equals("-")) {
                                    ((AppCompatEditText) view).append(character);
                                }
                            }
                        } else {
                            ((AppCompatEditText) view).setText(value.toString());
                        }
                    }
                } else if (view instanceof AppCompatCheckBox) {
                    Boolean value = (Boolean) editForm.getValue((String) view.getTag());
                    if (value != null) {
                        ((AppCompatCheckBox) view).setChecked(value);
                    }
                } else if (view instanceof AppCompatSpinner) {
                    AppCompatSpinner spinner = (AppCompatSpinner) view;

                    for (int index = 0; index < spinner.getCount(); index++) {

                        String value = (String) editForm.getValue((String) view.getTag());
                        if (value != null) {
                            Map.Entry item = (Map.Entry) spinner.getItemAtPosition(index);
                            if (((String) item.getKey()).equals(value)) {
                                spinner.setSelection(index);
                                break;
                            }

                        }
                    }
                } else if (view instanceof RadioGroup) {
                    RadioButton button = (RadioButton) ((RadioGroup) view).findViewWithTag(editForm.getValue((String) view.getTag()));
                    if (button != null) {
                        button.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Text is saved only when a field loses focus, so the field still being typed in is not
        // yet in the form; verify reads text straight from the widgets instead.
        if (!hasFocus) {
            String tag = (String) view.getTag();
            if (view instanceof AppCompatEditText) {
                // The form is chosen by which one the activity returns as non-null, not by
                // updateProfile, and the registration form is checked first.
                if (((RegisterActivity) getActivity()).getForm() != null) {
                    ((RegisterActivity) getActivity()).getForm().setValue(tag, ((AppCompatEditText) view).getText().toString());
                } else if (((RegisterActivity) getActivity()).getEditForm() != null) {
                    ((RegisterActivity) getActivity()).getEditForm().setValue(tag, ((AppCompatEditText) view).getText().toString());

                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();

        // Only checkboxes are handled here, and they are stored as Boolean so onResume can cast
        // them back.
        if (view instanceof AppCompatCheckBox) {
            if (!updateProfile) {
                ((RegisterActivity) getActivity()).getForm().setValue(tag, ((AppCompatCheckBox) view).isChecked());
            } else {
                ((RegisterActivity) getActivity()).getEditForm().setValue(tag, ((AppCompatCheckBox) view).isChecked());
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        String tag = (String) radioGroup.getTag();

        if (radioGroup instanceof RadioGroup) {
            // The button's tag is stored as a String, the same value that onResume looks up with
            // findViewWithTag.
            RadioButton button = (RadioButton) radioGroup.findViewById(id);

            if (!updateProfile) {
                ((RegisterActivity) getActivity()).getForm().setValue(tag, button.getTag().toString());
            } else {
                ((RegisterActivity) getActivity()).getEditForm().setValue(tag, button.getTag().toString());
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        String tag = (String) adapterView.getTag();

        if (adapterView instanceof AppCompatSpinner) {
            // The key of the selected Map.Entry is stored, matching the key comparison that
            // onResume uses to restore the selection.
            adapterView.setSelection(index);
            Map.Entry item = (Map.Entry) adapterView.getSelectedItem();

            if (!updateProfile) {
                ((RegisterActivity) getActivity()).getForm().setValue(tag, item.getKey());
            } else {
                ((RegisterActivity) getActivity()).getEditForm().setValue(tag, item.getKey());
            }
        }
    }

    /**
     * Leaving nothing selected keeps whatever value was stored before.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returns true only when every widget passes. Empty required fields, unchecked checkboxes and
     * empty spinners call focus every time, so the last such widget keeps focus. The format checks
     * focus and set the message only while isValid is still true, so the dialog describes the
     * first failure. For example, an empty required field followed by a bad email keeps the
     * message fill_all_data.
     */
    public boolean verify() {
        boolean isValid = true;
        // Default message, shown when only required-field checks fail.
        int dialogMsg = R.string.fill_all_data;
        String tag = null;

        for (View view : formItems) {

            if (view instanceof AppCompatEditText) {
                tag = view.getTag().toString();
                AppCompatEditText editText = (AppCompatEditText) view;
                String value = editText.getText().toString();

                if (!updateProfile) {
                    // An empty required field is marked, but the format checks below still run on
                    // it; an empty email field is then also highlighted by the email check.
                    if (form.isRequired(tag) && value.length() == 0) {
                        focus(view);
                        highlight(view);
                        isValid = false;
                    } else if (form.isRequired(tag) && !(tag.equals("UserDetails.email") || tag.equals("UserDetails.email_r") ||
                            tag.equals("User.password") || tag.equals("User.confirm_password") ||
                            tag.contains("pesel") || tag.contains("login"))) {
                        dehighlight(view);
                    }
                } else {
                    if (editForm.isRequired(tag) && value.length() == 0) {
                        focus(view);
                        highlight(view);
                        isValid = false;
                    } else if (editForm.isRequired(tag) && !(tag.equals("UserDetails.email") || tag.equals("UserDetails.email_r") ||
                            tag.equals("User.password") || tag.equals("User.confirm_password") ||
                            tag.contains("pesel") || tag.contains("login"))) {
                        dehighlight(view);
                    }
                }

                // The email must pass Tools.isValidEmail and equal the text of the confirmation
                // field, found by tag in the root view; both fields are highlighted on a mismatch.
                if (tag.equals("UserDetails.email")) {
                    View confirmView = this.view.findViewWithTag("UserDetails.email_r");
                    if (Tools.isValidEmail(value)) {
                        if (confirmView != null && value.equals(((EditText) confirmView).getText().toString())) {
                            dehighlight(view);
                            dehighlight(confirmView);
                        } else {
                            if (isValid) {
                                dialogMsg = R.string.email_dont_match;
                                focus(view);
                            }
                            highlight(view);
                            highlight(confirmView);
                            isValid = false;
                        }
                    } else {
                        if (isValid) {
                            dialogMsg = R.string.email_invalid_format;
                            focus(view);
                        }
                        highlight(view);
                        isValid = false;
                    }
                } else if (tag.equals("User.password")) {
                    // Same two-step check as the email field: Tools.isValidPassword first, then an
                    // exact match with the confirmation field.
                    View confirmView = this.view.findViewWithTag("User.confirm_password");
                    if (Tools.isValidPassword(value)) {
                        if (confirmView != null && value.equals(((EditText) confirmView).getText().toString())) {
                            dehighlight(view);
                            dehighlight(confirmView);
                        } else {
                            if (isValid) {
                                dialogMsg = R.string.password_dont_match;
                                focus(view);
                            }
                            highlight(view);
                            highlight(confirmView);
                            isValid = false;
                        }
                    } else {
                        if (isValid) {
                            dialogMsg = R.string.unsecure_password;
                            focus(view);
                        }
                        highlight(view);
                        isValid = false;
                    }
                } else if (tag.contains("pesel")) {
                    // Gender for the PESEL check is taken from the parity of the checked radio button id
                    String gender = null;
                    // Every radio group in the list is scanned, and the last group with a checked
                    // button decides. With none checked the id is -1, and -1 % 2 is -1 in Java, so
                    // neither branch matches and gender stays null.
                    for (View radioGroupView : formItems) {
                        if (radioGroupView instanceof RadioGroup) {
                            int checkedId = ((RadioGroup) radioGroupView).getCheckedRadioButtonId();
                            if (checkedId % 2 == 1) {
                                gender = "K";
                            } else if (checkedId % 2 == 0) {
                                gender = "M";
                            }
                        }
                    }

                    // The gender, which may be null, is passed to Tools.isValidPesel with the
                    // field text.
                    if (Tools.isValidPesel(value, gender)) {
                        dehighlight(view);
                    } else {
                        if (isValid) {
                            focus(view);
                            dialogMsg = R.string.invalid_pesel;
                        }
                        highlight(view);
                        isValid = false;
                    }
                } else if (tag.contains("login")) {
                    // Fields whose tag contains "login" are checked as phone numbers.
                    if (Tools.isValidPhone(value)) {
                        dehighlight(view);
                    } else {
                        if (isValid) {
                            dialogMsg = R.string.invalid_phone;
                            focus(view);
                        }
                        highlight(view);
                        isValid = false;
                    }
                } else if (tag.contains("postal")) {
                    // Exactly six characters are required. A formatted value like "12-345" passes,
                    // while "12345" with 5 characters fails.
                    if (!(editText.getText().length() == 6)) {
                        if (isValid) {
                            focus(view);
                            dialogMsg = R.string.fill_all_data;
                        }
                        highlight(view);
                        isValid = false;
                    } else {
                        dehighlight(view);
                    }
                }
            } else if (view instanceof AppCompatCheckBox) {
                // A required checkbox must be checked; an optional one is never highlighted or
                // cleared here.
                tag = view.getTag().toString();
                if (!updateProfile) {
                    if (form.isRequired(tag) &&
                            !((AppCompatCheckBox) view).isChecked()) {
                        isValid = false;
                        highlight(view);
                        focus(view);
                    } else if (form.isRequired(tag)) {
                        dehighlight(view);
                    }
                } else {
                    if (editForm.isRequired(tag) &&
                            !((AppCompatCheckBox) view).isChecked()) {
                        isValid = false;
                        highlight(view);
                        focus(view);
                    } else if (editForm.isRequired(tag)) {
                        dehighlight(view);
                    }
                }
            } else if (view instanceof AppCompatSpinner) {
                // A required spinner fails only when it has no selected item at all, for example
                // when its adapter is empty.
                tag = view.getTag().toString();
                if (!updateProfile) {
                    if (form.isRequired(tag) &&
                            ((AppCompatSpinner) view).getSelectedItem() == null) {
                        isValid = false;
                        highlight(view);
                        focus(view);
                    } else if (form.isRequired(tag)) {
                        dehighlight(view);
                    }
                } else {
                    if (editForm.isRequired(tag) &&
                            ((AppCompatSpinner) view).getSelectedItem() == null) {
                        isValid = false;
                        highlight(view);
                        focus(view);
                    } else if (editForm.isRequired(tag)) {
                        dehighlight(view);
                    }
                }
            } else if (view instanceof RadioGroup) {
                // Radio groups are highlighted on failure but never focused, unlike the other
                // widget types.
                tag = view.getTag().toString();
                if (!updateProfile) {
                    if (form.isRequired(tag) &&
                            ((RadioGroup) view).getCheckedRadioButtonId() == -1) {
                        isValid = false;
                        highlight(view);
                    } else if (form.isRequired(tag)) {
                        dehighlight(view);
                    }
                } else {
                    if (editForm.isRequired(tag) &&
                            ((RadioGroup) view).getCheckedRadioButtonId() == -1) {
                        isValid = false;
                        highlight(view);
                    } else if (editForm.isRequired(tag)) {
                        dehighlight(view);
                    }
                }
            }
        }

        // One dialog is shown after the whole list is checked, with the message chosen during the
        // loop.
        if (!isValid) {
            Tools.showAlertDialog(dialogMsg);
        }

        return isValid;
    }

    private void highlight(View view) {
        view.setBackgroundResource(R.drawable.highlight);
    }

    /**
     * Uses getBottom, which is relative to the widget's parent, as the vertical scroll offset of
     * the form_scrollview.
     */
    private void focus(View view) {
        view.requestFocus();
        this.view.findViewById(R.id.form_scrollview).scrollTo(0, view.getBottom());
    }

    private void dehighlight(View view) {
        // Views with the form_edit_text id get the standard edit-text background back; any other
        // view is left with no background.
        if (view.getId() == R.id.form_edit_text) {
            view.setBackgroundResource(R.drawable.abc_edit_text_material);
        } else {
            view.setBackground(null);
        }
    }

}
