/*
 * Builds the discount-card registration step from the form the hosting RegisterActivity holds. It
 * uses the sign-up form, or the edit form when the "updateProfile" argument is true. onCreateView
 * walks the form fields, adds a widget for each DISCOUNTCARD field, and records it in formItems
 * tagged with the field name. updateFormPhoto writes the photos into the same form each time they
 * change. verify copies the other values in only after the parent check passes. The next button
 * label is refreshed on editor actions, date picks, photo changes and onResume.
 */
package pl.talrirel.mkm.register;

import android.app.DatePickerDialog;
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
import java.util.LinkedHashMap;
import java.util.Map;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.api.RegistrationForm;
import pl.talrirel.mkm.utils.FormField;
import pl.talrirel.mkm.utils.LinkedHashMapAdapter;
import pl.talrirel.mkm.utils.Tools;

/**
 * Registration step for the discount card: front and back photos of the card (the form's
 * "DiscountPhoto" array field) plus the form fields of the DISCOUNTCARD group, built at runtime
 * from the form the activity holds. The next button reads "next" once something is entered, and
 * "skip" otherwise; RegisterActivity reads that label.
 */
public class RegisterAddDiscountCardFragment extends PhotoFragment {

    /**
     * Looked up in onResume. labelListener and the date callback use this field, so they rely on
     * onResume having run.
     */
    Button next;

    /**
     * Fires on keyboard actions such as "done", not on each keystroke. Returning false lets the
     * default action still happen.
     */
    private final TextView.OnEditorActionListener labelListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (isDataEntered()) {
                next.setText(getString(R.string.next));
            } else {
                next.setText(getString(R.string.skip));
            }
            return false;
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RegisterAddDiscountCardFragment() {
    }

    public static RegisterAddDiscountCardFragment newInstance() {
        return new RegisterAddDiscountCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate, which runs before onCreateView, because the photo-field check there
        // compares names with it.
        this.photoTag = "DiscountPhoto";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent's result is dropped; this fragment inflates its own layout into view.
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_register_add_discount_card, container, false);

        // Precondition: the fragment must be given arguments, or getArguments returns null and
        // this line throws.
        this.updateProfile = getArguments().getBoolean("updateProfile");

        frontPhoto = (ImageButton) view.findViewById(R.id.add_discount_card_front_photo_button);
        backPhoto = (ImageButton) view.findViewById(R.id.add_discount_card_back_photo_button);

        // Both buttons go to the parent's click handler.
        frontPhoto.setOnClickListener(this);
        backPhoto.setOnClickListener(this);

        LinearLayout discountFormContainer = (LinearLayout) view.findViewById(R.id.discount_card_data_container);

        // A new list on each view creation, so a rebuilt view never keeps widgets from the old
        // one.
        formItems = new ArrayList<>();

        ArrayList<FormField> fields;

        if (!this.updateProfile) {
            fields = ((RegisterActivity) getActivity()).getForm().fields;
        } else {
            fields = ((RegisterActivity) getActivity()).getEditForm().fields;
        }

        // Without a photo field in the form the photo buttons are removed.
        boolean photoField = false;
        for (FormField formField : fields) {
            if (formField.name.equals(photoTag)) {
                photoField = true;
                break;
            }
        }
        // The whole photo row is emptied, while the photos list and form are left untouched.
        if (!photoField) {
            ((LinearLayout) view.findViewById(R.id.discount_card_photos_layout)).removeAllViews();
        }

        for (FormField formField : fields) {

            String requiredStar = "";

            if (formField.required) {
                // Required fields show the star after their title, e.g. "Card number *".
                requiredStar = " *";
            }

            // Fields of other groups are skipped here.
            if (formField.group == FormField.Group.DISCOUNTCARD) {

                View formFieldView = null;

                switch (formField.type) {

                    case TEXT:
                        // Inflated without a parent; the row is attached to the container below.
                        formFieldView = inflater.inflate(R.layout.form_text_item, null, false);
                        AppCompatEditText textValueEditText = (AppCompatEditText) formFieldView.findViewById(R.id.form_edit_text);
                        textValueEditText.setHint(formField.title + requiredStar);
                        textValueEditText.setTag(formField.name);
                        // RegisterActivity finds the text field by this id.
                        textValueEditText.setId(R.id.discount_card_edit_text_1);
                        textValueEditText.setOnEditorActionListener(labelListener);
                        formItems.add(textValueEditText);

                        ((TextView) formFieldView.findViewById(R.id.form_edit_text_hint)).setText(formField.hint);
                        break;

                    case NUMBER:
                        formFieldView = inflater.inflate(R.layout.form_text_item, null, false);
                        AppCompatEditText numberValueEditText = (AppCompatEditText) formFieldView.findViewById(R.id.form_edit_text);
                        numberValueEditText.setHint(formField.title + requiredStar);
                        numberValueEditText.setTag(formField.name);
                        numberValueEditText.setOnEditorActionListener(labelListener);
                        formItems.add(numberValueEditText);
                        // The numeric keyboard only offers digits; the value is still saved as
                        // text.
                        numberValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                        ((TextView) formFieldView.findViewById(R.id.form_edit_text_hint)).setText(formField.hint);
                        break;

                    case RADIO:
                        formFieldView = inflater.inflate(R.layout.form_radio_item, null, false);
                        RadioGroup radioGroup = (RadioGroup) formFieldView.findViewById(R.id.form_radio_group);
                        radioGroup.setTag(formField.name);
                        formItems.add(radioGroup);

                        TextView titleTextView = (TextView) formFieldView.findViewById(R.id.form_radio_group_title);
                        titleTextView.setText(formField.title + requiredStar);
                        titleTextView.setTag(formField.name);

                        for (FormField.Value option : formField.values) {
                            RadioButton radioButton = new RadioButton(getActivity());
                            radioButton.setText(option.title);
                            // Each button carries the option's name, and that name, not the title
                            // shown, is what gets saved.
                            radioButton.setTag(option.name);
                            radioButton.setTextColor(getResources().getColor(R.color.grey));
                            radioGroup.addView(radioButton);
                        }
                        break;

                    case LIST:
                        formFieldView = inflater.inflate(R.layout.form_list_item, null, false);
                        AppCompatSpinner spinner = (AppCompatSpinner) formFieldView.findViewById(R.id.form_spinner);
                        ((TextView) formFieldView.findViewById(R.id.form_title)).setText(formField.title + requiredStar);

                        spinner.setTag(formField.name);
                        formItems.add(spinner);
                        spinner.setOnItemSelectedListener(this);

                        // A LinkedHashMap keeps the server's order. If two values share a name,
                        // the later title replaces the earlier one but keeps the first position.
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
                        // Not focusable, so no keyboard opens, and a tap opens the date picker
                        // instead.
                        dateEditText.setFocusable(false);
                        // RegisterActivity finds the date field by this id.
                        dateEditText.setId(R.id.discount_card_date_1);
                        dateEditText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The picker opens on today's date.
                                final Calendar c = Calendar.getInstance();
                                new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        Calendar c = Calendar.getInstance();
                                        // DatePicker and Calendar both count months from 0, so
                                        // June arrives as 5 and is set as Calendar.JUNE unchanged.
                                        c.set(year, month, day);

                                        dateEditText.setText(Tools.DATE_FORMAT.format(c.getTime()));

                                        // Picking a date always switches the label to "next".
                                        next.setText(getString(R.string.next));
                                    }
                                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                            }
                        });

                        ((TextView) formFieldView.findViewById(R.id.form_edit_text_hint)).setText(formField.hint);

                        formItems.add(dateEditText);
                        break;
                }

                // The view is null for field types the switch doesn't handle, so such fields get
                // no widget.
                if (formFieldView != null) {
                    discountFormContainer.addView(formFieldView);
                }
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        next = (Button) view.findViewById(R.id.dicount_card_next_button);

        // Run again on every resume so the label matches any data restored or entered before.
        if (isDataEntered()) {
            next.setText(getString(R.string.next));
        } else {
            next.setText(getString(R.string.skip));
        }
    }

    public boolean isPhotoSet() {
        // Either photo alone counts as entered data.
        return frontAdded || backAdded;
    }

    private boolean isDataEntered() {
        if (isPhotoSet()) {
            return true;
        }
        // Only text and date fields count. A spinner or radio choice alone leaves the label at
        // "skip".
        for (View formItem : formItems) {
            if (formItem instanceof AppCompatEditText && ((AppCompatEditText) formItem).getText().length() != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateFormPhoto(boolean front, Bitmap photo) {
        if (front) {
            // Index 0 holds the front photo and 1 the back. A null photo also puts the placeholder
            // image back on its button.
            photos.set(0, photo);
            if (photo == null) {
                frontPhoto.setImageResource(R.mipmap.button_id_1);
            }
        } else {
            photos.set(1, photo);
            if (photo == null) {
                backPhoto.setImageResource(R.mipmap.button_id_1);
            }
        }

        // The whole photo list is written under photoTag on every change, so the form always holds
        // both sides.
        if (this.updateProfile == false) {
            ((RegisterActivity) getActivity()).getForm().setValue(this.photoTag, this.photos);
        } else {
            ((RegisterActivity) getActivity()).getEditForm().setValue(this.photoTag, this.photos);
        }

        // Looked up here rather than read from the field, so this works even before onResume has
        // set next.
        Button next = (Button) view.findViewById(R.id.dicount_card_next_button);

        if (isDataEntered()) {
            next.setText(getString(R.string.next));
        } else {
            next.setText(getString(R.string.skip));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Sets the spinner to the position just picked.
        if (adapterView instanceof AppCompatSpinner) {
            ((AppCompatSpinner) adapterView).setSelection(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Copies the entered values into the form the activity holds.
     */
    private void saveFormValues() {
        // The same form the fields were built from, chosen by updateProfile.
        RegistrationForm target = this.updateProfile ? ((RegisterActivity) getActivity()).getEditForm() : ((RegisterActivity) getActivity()).getForm();
        for (View formItem : formItems) {
            String tag = (String) formItem.getTag();

            if (formItem instanceof AppCompatEditText) {
                target.setValue(tag, ((AppCompatEditText) formItem).getText().toString());
            } else if (formItem instanceof AppCompatSpinner) {
                // Spinner items are map entries, and the key, i.e. the value's name, is what gets
                // stored.
                Map.Entry<String, String> item = (Map.Entry<String, String>) ((AppCompatSpinner) formItem).getSelectedItem();
                target.setValue(tag, item.getKey());
            } else if (formItem instanceof RadioGroup) {
                RadioGroup radioGroup = (RadioGroup) formItem;
                // With no button checked, the lookup finds no view and the field's form value is
                // left as it was.
                RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (checkedRadioButton != null) {
                    target.setValue(tag, checkedRadioButton.getTag().toString());
                }
            }
        }
    }

    @Override
    public boolean verify() {
        // The entered values are copied into the form only after the parent's check passes.
        if (super.verify()) {
            saveFormValues();
            return true;
        }

        return false;
    }
}
