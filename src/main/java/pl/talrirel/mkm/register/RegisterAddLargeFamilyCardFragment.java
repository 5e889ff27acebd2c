/*
 * Builds the large-family-card registration step. It inflates the layout and picks
 * RegisterActivity's registration form or edit form according to the "updateProfile" argument. It
 * then turns each field in the LARGEFAMILYCARD group into a text, number, radio, spinner or date
 * widget, tagged with the field name and collected in formItems. When verify() passes in the
 * superclass, saveFormValues copies each widget's value back into the form under its tag. Photos
 * go through PhotoFragment, and updateFormPhoto writes the photo list under photoTag. The button
 * label switches between next and skip as a photo, text or date appears.
 */
package pl.talrirel.mkm.register;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.FormField;
import pl.talrirel.mkm.utils.LinkedHashMapAdapter;
import pl.talrirel.mkm.utils.Tools;

public class RegisterAddLargeFamilyCardFragment extends PhotoFragment {

    /**
     * Assigned in onResume; the editor and date listeners built in onCreateView read it, so they
     * rely on onResume having run before the user acts.
     */
    Button next;

    public RegisterAddLargeFamilyCardFragment() {
    }

    public static RegisterAddLargeFamilyCardFragment newInstance() {
        return new RegisterAddLargeFamilyCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form key under which updateFormPhoto stores the photo list; the same name is
        // searched for in onCreateView to decide whether the photo section is shown.
        this.photoTag = "UserDetails.large_family_card_photo";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_register_add_large_family_card, container, false);

        // Bundle.getBoolean gives false when the key is absent, so a missing flag means
        // registration mode; the arguments Bundle itself must be set by the caller.
        this.updateProfile = getArguments().getBoolean("updateProfile");

        frontPhoto = (ImageButton) view.findViewById(R.id.add_family_card_photo_button);

        frontPhoto.setOnClickListener(this);

        LinearLayout largeFamilyFormContainer = (LinearLayout) view.findViewById(R.id.largefamily_card_data_container);

        // Collects every input widget created below, in field order; saveFormValues walks this
        // list and reads each widget's tag as the form key.
        formItems = new ArrayList<>();

        ArrayList<FormField> fields;

        FormField foundFamilyPhotoField = null;

        if (!this.updateProfile) {
            fields = ((RegisterActivity) getActivity()).getForm().fields;
        } else {
            fields = ((RegisterActivity) getActivity()).getEditForm().fields;
        }

        // Stops at the first field with the photo name; only whether one exists matters here.
        Iterator it = fields.iterator();

        while (it.hasNext()) {
            FormField formField = (FormField) it.next();
            if (formField.name.equals("UserDetails.large_family_card_photo")) {
                foundFamilyPhotoField = formField;
                break;
            }
        }

        // Without a photo field in the form, the photo section is replaced by an info text
        if (foundFamilyPhotoField == null) {
            LinearLayout largeFamilyPhotoLayout = (LinearLayout) view.findViewById(R.id.largefamily_photos_layout);
            largeFamilyPhotoLayout.removeAllViews();
            TextView textView = (TextView) view.findViewById(R.id.largefamily_textview);
            textView.setText(R.string.add_largefamily_card_info);
        }

        // Every field is visited, but only LARGEFAMILYCARD fields get a widget. A required field
        // gets " *" appended, so a required field titled "Number" shows "Number *".
        for (FormField formField : fields) {

            String requiredStar = "";

            if (formField.required) {
                requiredStar = " *";
            }

            if (formField.group == FormField.Group.LARGEFAMILYCARD) {

                View formFieldView = null;

                switch (formField.type) {

                    case TEXT:

                        formFieldView = inflater.inflate(R.layout.form_text_item, null, false);
                        AppCompatEditText textValueEditText = (AppCompatEditText) formFieldView.findViewById(R.id.form_edit_text);
                        textValueEditText.setHint(formField.title + requiredStar);
                        textValueEditText.setTag(formField.name);
                        // Every TEXT field in this group receives this same fixed id.
                        textValueEditText.setId(R.id.largefamily_card_edit_text_1);
                        // Fires on the keyboard's action key: non-empty text switches the button
                        // to next, empty text back to skip. Returning false leaves the default
                        // action handling in place.
                        textValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                                if (textView.getText().length() != 0) {
                                    next.setText(getString(R.string.next));
                                } else {
                                    next.setText(getString(R.string.skip));
                                }

                                return false;
                            }
                        });

                        formItems.add(textValueEditText);

                        TextView editTextHint = (TextView) formFieldView.findViewById(R.id.form_edit_text_hint);
                        editTextHint.setText(formField.hint);
                        break;

                    case NUMBER:

                        formFieldView = inflater.inflate(R.layout.form_text_item, null, false);
                        AppCompatEditText numberValueEditText = (AppCompatEditText) formFieldView.findViewById(R.id.form_edit_text);
                        numberValueEditText.setHint(formField.title + requiredStar);
                        numberValueEditText.setTag(formField.name);
                        // Same label rule as for TEXT fields; this field gets no fixed id.
                        numberValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                                if (textView.getText().length() != 0) {
                                    next.setText(getString(R.string.next));
                                } else {
                                    next.setText(getString(R.string.skip));
                                }

                                return false;
                            }
                        });

                        formItems.add(numberValueEditText);

                        // Restricts input to a numeric keyboard; the value is still saved as text
                        // by saveFormValues.
                        numberValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                        TextView numberEditTextHint = (TextView) formFieldView.findViewById(R.id.form_edit_text_hint);
                        numberEditTextHint.setText(formField.hint);
                        break;

                    case RADIO:

                        formFieldView = inflater.inflate(R.layout.form_radio_item, null, false);
                        RadioGroup radioGroup = (RadioGroup) formFieldView.findViewById(R.id.form_radio_group);
                        // The group's tag is the form key, while each button's tag (the option
                        // name) becomes the stored value; option titles are only shown.
                        radioGroup.setTag(formField.name);

                        formItems.add(radioGroup);

                        TextView titleTextView = (TextView) formFieldView.findViewById(R.id.form_radio_group_title);
                        titleTextView.setText(formField.title + requiredStar);
                        titleTextView.setTag(formField.name);

                        for (FormField.Value option : formField.values) {
                            // No id is set here; RadioGroup assigns a generated id to a child
                            // added without one, which is what makes getCheckedRadioButtonId
                            // usable in saveFormValues.
                            RadioButton radioButton = new RadioButton(getActivity());
                            radioButton.setText(option.title);
                            radioButton.setTag(option.name);
                            radioButton.setTextColor(getResources().getColor(R.color.grey));
                            radioGroup.addView(radioButton);
                        }
                        break;

                    case LIST:
                        formFieldView = inflater.inflate(R.layout.form_list_item, null, false);
                        AppCompatSpinner spinner = (AppCompatSpinner) formFieldView.findViewById(R.id.form_spinner);
                        TextView formTitle = (TextView) formFieldView.findViewById(R.id.form_title);

                        formTitle.setText(formField.title + requiredStar);

                        spinner.setTag(formField.name);
                        formItems.add(spinner);

                        // The fragment is the listener; onItemSelected below only reapplies the
                        // chosen position.
                        spinner.setOnItemSelectedListener(this);

                        // LinkedHashMap keeps the options in form order, keyed by option name with
                        // the title as the shown text. A repeated name keeps its first position
                        // but takes the later title.
                        LinkedHashMap<String, String> listValues = new LinkedHashMap<>();

                        for (FormField.Value value : formField.values) {
                            listValues.put(value.name, value.title);
                        }

                        LinkedHashMapAdapter<String, String> listAdapter = new LinkedHashMapAdapter<String, String>(getActivity(), R.layout.form_spinner_item, listValues);
                        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(listAdapter);
                        break;

                    case DATE:
                        formFieldView = inflater.inflate(R.layout.form_text_item, null, false);
                        final AppCompatEditText dateEditText = (AppCompatEditText) formFieldView.findViewById(R.id.form_edit_text);
                        dateEditText.setHint(formField.title + requiredStar);
                        dateEditText.setTag(formField.name);
                        // Not focusable, so no keyboard opens; the text can only come from the
                        // date picker.
                        dateEditText.setFocusable(false);
                        dateEditText.setId(R.id.largefamily_card_date_1);
                        dateEditText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The picker always opens at today's date, not at a date picked
                                // earlier.
                                final Calendar c = Calendar.getInstance();

                                new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        // DatePicker months are zero-based like Calendar's, so
                                        // they pass straight through; picking 5 March gives month
                                        // 2, which Calendar reads as March. The time of day stays
                                        // at the current time, and only Tools.DATE_FORMAT decides
                                        // what is kept.
                                        Calendar c = Calendar.getInstance();
                                        c.set(year, month, day);

                                        dateEditText.setText(Tools.DATE_FORMAT.format(c.getTime()));

                                        // Choosing any date switches the button to next, whatever
                                        // the photo state.
                                        next.setText(getString(R.string.next));

                                    }
                                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                            }
                        });

                        TextView editTextDateHint = (TextView) formFieldView.findViewById(R.id.form_edit_text_hint);
                        editTextDateHint.setText(formField.hint);

                        formItems.add(dateEditText);

                        break;
                }

                // Stays null for a field type not handled by the switch, so such a field gets no
                // widget and nothing in formItems.
                if (formFieldView != null) {
                    largeFamilyFormContainer.addView(formFieldView);
                }
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the fragment resumes. The label depends only on the photo state, so a
        // next set earlier by typed text or a date reverts to skip if no photo is set.
        next = (Button) view.findViewById(R.id.largefamily_card_next_button);

        if (isPhotoSet()) {
            next.setText(getString(R.string.next));
        } else {
            next.setText(getString(R.string.skip));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean isPhotoSet() {
        // True when either the front or the back flag from the superclass is set.
        return (frontAdded == true || backAdded == true) ? true : false;
    }

    @Override
    public void updateFormPhoto(boolean front, Bitmap photo) {
        // Only a front update touches slot 0 of photos; a null photo clears it and restores the
        // placeholder image. A back update leaves the list unchanged but still rewrites it to the
        // form below.
        if (front) {

            photos.set(0, photo);

            if (photo == null) {
                frontPhoto.setImageResource(R.mipmap.button_id_1);
            }
        }

        // The whole photos list is stored under photoTag, not just the photo passed in.
        if (this.updateProfile == false) {
            ((RegisterActivity) getActivity()).getForm().setValue(this.photoTag, this.photos);
        } else {
            ((RegisterActivity) getActivity()).getEditForm().setValue(this.photoTag, this.photos);
        }

        // A fresh local lookup, so this works even if onResume has not yet assigned the field.
        Button next = (Button) view.findViewById(R.id.largefamily_card_next_button);

        if (isPhotoSet()) {
            next.setText(getString(R.string.next));
        } else {
            next.setText(getString(R.string.skip));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only spinners are handled, and the selection is set to the position already chosen.
        if (adapterView instanceof AppCompatSpinner) {
            AppCompatSpinner spinner = ((AppCompatSpinner) adapterView);
            spinner.setSelection(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Unlike the rest of the class, the target form here is chosen by whether getForm() is
     * non-null, not by updateProfile.
     */
    private void saveFormValues() {
        for (View formItem : formItems) {
            String tag = (String) formItem.getTag();

            // Text, number and date widgets are all AppCompatEditText, so all three are stored as
            // their displayed text, dates in Tools.DATE_FORMAT.
            if (formItem instanceof AppCompatEditText) {
                if (((RegisterActivity) getActivity()).getForm() != null) {
                    ((RegisterActivity) getActivity()).getForm().setValue(tag, ((AppCompatEditText) formItem).getText().toString());
                } else {
                    ((RegisterActivity) getActivity()).getEditForm().setValue(tag, ((AppCompatEditText) formItem).getText().toString());
                }
            } else if (formItem instanceof AppCompatSpinner) {
                AppCompatSpinner spinner = (AppCompatSpinner) formItem;
                // Adapter items are map entries; the key (option name) is stored, not the shown
                // title.
                Map.Entry<String, String> item = (Map.Entry<String, String>) spinner.getSelectedItem();

                if (((RegisterActivity) getActivity()).getForm() != null) {
                    ((RegisterActivity) getActivity()).getForm().setValue(tag, item.getKey());
                } else {
                    ((RegisterActivity) getActivity()).getEditForm().setValue(tag, item.getKey());
                }


            } else if (formItem instanceof RadioGroup) {
                RadioGroup radioGroup = (RadioGroup) formItem;
                // With nothing checked, the checked id is -1 and findViewById returns null, so no
                // value is stored for this field.
                RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                if (checkedRadioButton == null) {
                    continue;
                }

                if (((RegisterActivity) getActivity()).getForm() != null) {
                    ((RegisterActivity) getActivity()).getForm().setValue(tag, checkedRadioButton.getTag().toString());
                } else {
                    ((RegisterActivity) getActivity()).getEditForm().setValue(tag, checkedRadioButton.getTag().toString());
                }
            }
        }
    }

    @Override
    public boolean verify() {
        // Form values are written only when the superclass check passes; on failure, nothing is
        // copied.
        if (super.verify()) {
            saveFormValues();
            return true;
        }

        return false;
    }
}
