/*
 * Builds the registration form or the profile-edit form from the field list held by
 * RegisterActivity, choosing between them with the "updateProfile" argument. onCreateView turns
 * each FormField into an input view by its type, tags the view with the field name, adds it to
 * formItems and places it in a container by the field's group. The listeners it attaches are the
 * fragment itself, so edits go through FormFragment. The "habitual address same as resident
 * address" checkbox stores its inverse in the form's isAddress2Set and is restored in onResume.
 * verify copies resident address values into the habitual address fields when they are marked the
 * same, then defers to FormFragment.verify.
 */
package pl.talrirel.mkm.register;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.LinkedHashMap;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.FormField;
import pl.talrirel.mkm.utils.LinkedHashMapAdapter;
import pl.talrirel.mkm.utils.Tools;

public class RegisterFormFragment extends FormFragment {

    /**
     * Containers that receive the generated views by FormField.Group. updateHabitualAddress also
     * shows or hides the two address containers, depending on how many children each one holds.
     */
    private LinearLayout groupPersonal, groupMail, groupOther, groupClauses, residentAddressContainer, habitualAddressContainer;
    /**
     * Checked means the habitual address equals the resident one, so its state is always the
     * inverse of the active form's isAddress2Set.
     */
    private AppCompatCheckBox habitualAddressTheSameAsResidentAddressCheckbox;

    public RegisterFormFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a bare instance. The caller must still set an arguments bundle with an
     * "updateProfile" boolean, because onCreateView reads it from getArguments().
     */
    public static RegisterFormFragment newInstance() {
        return new RegisterFormFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_register_form, container, false);
        // Decides which form is built: false uses getForm(), true uses getEditForm(). verify takes
        // the same choice.
        updateProfile = getArguments().getBoolean("updateProfile");

        groupPersonal = (LinearLayout) view.findViewById(R.id.group_personal);
        groupMail = (LinearLayout) view.findViewById(R.id.group_mail);
        residentAddressContainer = (LinearLayout) view.findViewById(R.id.resident_address_container);
        habitualAddressTheSameAsResidentAddressCheckbox = view.findViewById(R.id.habitual_address_the_same_as_resident_address_checkbox);
        habitualAddressContainer = (LinearLayout) view.findViewById(R.id.habitual_address_container);
        groupOther = (LinearLayout) view.findViewById(R.id.group_other);
        groupClauses = (LinearLayout) view.findViewById(R.id.group_clauses);
        
        // Fields are walked in list order and appended to their group containers, so list order is
        // the on-screen order inside each group. The host activity must be a RegisterActivity.
        for (FormField item : (!updateProfile)?((RegisterActivity) getActivity()).getForm().fields:((RegisterActivity) getActivity()).getEditForm().fields) {
            // photo and card fields are not shown on this form
            if (item.group == FormField.Group.USERPHOTO || item.group == FormField.Group.IDCARD || item.group == FormField.Group.DISCOUNTCARD || item.group == FormField.Group.LARGEFAMILYCARD) {
                continue;
            }

            // The rules field never gets a view. It is set to true in the form so that it counts
            // as accepted.
            if (item.name.equals("UserDetails.accept_rules")) { // accepted automatically
                item.value = true;
                continue;
            }

            // _view stays null for a type with no case below, and such a field is then left out of
            // the layout.
            View _view = null;
            // Required fields get " *" after their title, e.g. "City" becomes "City *".
            String required = "";
            if (item.required) {
                required = " *";
            }

            switch (item.type) {
                case TEXT:
                    _view = inflater.inflate(R.layout.form_text_item, null, false);
                    AppCompatEditText editText = _view.findViewById(R.id.form_edit_text);

                    // When editing a profile in the Koszalin flavour, name and pesel fields are
                    // made read-only.
                    if(Flavour.isKoszalin()&&updateProfile){
                        disableEditableFields(item, editText);
                    }

                    editText.setHint(item.title + required);
                    editText.setTag(item.name);
                    // Every input view is tagged with its field name and collected in formItems.
                    // verify finds its copy targets by matching this tag.
                    formItems.add(editText);
                    editText.setOnFocusChangeListener(this);
                    // The value must be a CharSequence or null. It is set before any TextWatcher
                    // is added below, so prefilled text does not fire the postal dash or the login
                    // prefix logic.
                    editText.setText((CharSequence) item.value);

                    TextView textView = (TextView) _view.findViewById(R.id.form_edit_text_hint);
                    textView.setText(item.hint);


                    // The checks run in this order and the first match wins, so a name containing
                    // both "email" and "name" gets the email input type.
                    if (item.name.contains("email")) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (item.name.contains("postal")) {
                        editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

                        // The first filter accepts an inserted chunk only if the whole chunk
                        // occurs as a run inside "0123456789-". Typing "5" or pasting "345"
                        // passes, while "a" or "12-345" is replaced by nothing. Deletions pass
                        // because their source is empty. The length filter caps the text at 6
                        // chars, the size of "12-345".
                        editText.setFilters(new InputFilter[]{
                                new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                        String pattern = "0123456789-";
                                        if (source != null && pattern.contains("" + source)) {
                                            return null;
                                        }
                                        return "";
                                    }
                                },
                                new InputFilter.LengthFilter(6)

                        }

                        );
                        // Inserts the dash after the second digit. Trace: with "1" in the box,
                        // typing "2" makes beforeTextChanged set canChange to false, so
                        // afterTextChanged sees length 2 and appends "-". That append re-enters
                        // the watcher, where !canChange flips the flag back to true, so no second
                        // dash is added.
                        editText.addTextChangedListener(new TextWatcher() {
                            boolean canChange = true;

                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // canChange ends false only when the old text is one char without
                                // a dash and the previous call left it true. Deleting the dash
                                // from "12-" keeps it true because the old text held "-", so the
                                // dash is not put back.
                                canChange = !canChange || charSequence.toString().contains("-") || editText.length() != 1;
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (!canChange && editText.length() == 2) {
                                    editable.append("-");
                                }
                            }
                        });
                    } else if (item.name.contains("login")) {
                        
                        // The login is typed on the phone keypad and limited to 11 chars.
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(11)
                        }
                        );
                        // In the Szczecin flavour, the first edit that leaves the text without a
                        // leading "48" inserts "48" at the front, e.g. typing "5" gives "485". The
                        // insert re-enters this watcher, which then sees the prefix and does
                        // nothing. canChange stays false for the life of this view, so removing
                        // the prefix later does not re-add it.
                        if (Flavour.isSzczecin()) {
                            editText.addTextChangedListener(new TextWatcher() {
                            Boolean canChange = true;
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }
                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }
                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (!editText.getText().toString().startsWith("48") && canChange) {
                                    editable.insert(0, "48");
                                    canChange = false;
                                }
                            }
                        });
                        }

                        // The login field shows the fixed phone_hint string instead of item.hint.
                        textView.setText(getString(R.string.phone_hint));
                    } else if (item.name.contains("name") || item.name.contains("street") || item.name.contains("city")) {

                        // Names, streets and cities capitalise each word.
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
                    }

                    break;
                case PASSWORD:
                    _view = inflater.inflate(R.layout.form_text_item, null, false);
                    AppCompatEditText editText2 = _view.findViewById(R.id.form_edit_text);
                    editText2.setHint(item.title + required);
                    editText2.setTag(item.name);
                    formItems.add(editText2);
                    editText2.setOnFocusChangeListener(this);
                    // No initial value is set, so password boxes start empty.
                    editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    TextView textView2 = (TextView) _view.findViewById(R.id.form_edit_text_hint);

                    // Only fields whose name contains "confirm" show item.hint. The other password
                    // fields show the fixed password_hint string.
                    if (item.name.contains("confirm")) {
                        textView2.setText(item.hint);

                    } else {
                        textView2.setText(getString(R.string.password_hint));
                    }
                    break;
                case NUMBER:
                    _view = inflater.inflate(R.layout.form_text_item, null, false);
                    AppCompatEditText editText3 = _view.findViewById(R.id.form_edit_text);

                    if(Flavour.isKoszalin()&&updateProfile){
                        disableEditableFields(item, editText3);
                    }

                    editText3.setHint(item.title + required);
                    editText3.setTag(item.name);
                    formItems.add(editText3);
                    editText3.setOnFocusChangeListener(this);

                    // flat_nr takes plain text, so a value such as "12a" can be typed. Other
                    // numbers get the digit keypad.
                    if (item.name.contains("flat_nr")) {
                        editText3.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }

                    ((TextView) _view.findViewById(R.id.form_edit_text_hint)).setText(item.hint);

                    // pesel input is capped at 11 chars.
                    if (item.name.contains("pesel")) {
                        editText3.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(11)
                        }
                        );
                    }

                    break;
                case RADIO:

                    _view = inflater.inflate(R.layout.form_radio_item, null, false);
                    RadioGroup radioGroup = (RadioGroup) _view.findViewById(R.id.form_radio_group);
                    radioGroup.setTag(item.name);
                    // The RadioGroup is the form item reported to the fragment. Each button is
                    // tagged with value.name, and value.title is its visible label.
                    formItems.add(radioGroup);
                    radioGroup.setOnCheckedChangeListener(this);

                    TextView textView5 = (TextView) _view.findViewById(R.id.form_radio_group_title);
                    textView5.setText(item.title + required);
                    textView5.setTag(item.name);


                    for (FormField.Value value : item.values) {
                        RadioButton radioButton = new RadioButton(getActivity());

                        int regularFontId;
                        if (Flavour.isSzczecin()) {
                            // The font resource is found by name: oxygen_regular for Szczecin,
                            // roboto_regular otherwise.
                            regularFontId = getActivity().getResources().getIdentifier("oxygen_regular", "font", getActivity().getPackageName());
                        } else {
                            regularFontId = getActivity().getResources().getIdentifier("roboto_regular", "font", getActivity().getPackageName());
                        }


                        // getIdentifier returns 0 when the font is missing, so a failed lookup
                        // skips getFont.
                        if (regularFontId != 0)
                            radioButton.setTypeface(ResourcesCompat.getFont(getActivity(), regularFontId));


                        radioButton.setButtonDrawable(R.drawable.radio_button_selector);
                        radioButton.setText(value.title);
                        radioButton.setTag(value.name);
                        radioButton.setTextColor(getResources().getColor(R.color.grey));
                        radioGroup.addView(radioButton);
                    }

                    break;
                case CHECKBOX:
                    // groupOther is passed only for layout params. attachToRoot is false, and the
                    // view is still placed by group below.
                    _view = inflater.inflate(R.layout.form_checkbox_item, groupOther, false);
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) _view.findViewById(R.id.form_checkbox);
                    checkBox.setTag(item.name);
                    if(Flavour.isSzczecin()){
                        checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    }
                    formItems.add(checkBox);
                    // Changes to the checkbox reach the fragment through the click listener, not a
                    // checked-change listener.
                    checkBox.setOnClickListener(this);

                    TextView textView3 = (TextView) _view.findViewById(R.id.form_checkbox_text);

                    // HTML titles are rendered with clickable links. Plain titles are set as they
                    // are.
                    if (Tools.isHtml(item.title)) {
                        textView3.setText(Html.fromHtml(item.title + required));
                        textView3.setLinksClickable(true);
                        textView3.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        textView3.setText(item.title + required);
                    }
                    break;

                case DATE:

                    _view = inflater.inflate(R.layout.form_text_item, null, false);
                    final AppCompatEditText editText5 = _view.findViewById(R.id.form_edit_text);
                    editText5.setHint(item.title + required);
                    editText5.setTag(item.name);
                    // The date box takes no focus and has no focus listener. A tap opens the
                    // picker instead, so the chosen date must be written to the form inside
                    // onDateSet.
                    editText5.setFocusable(false);
                    editText5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker opens on today's date, not on a date already in the box.
                            Calendar calendar = Calendar.getInstance();
                            new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Month is 0-based in both DatePicker and Calendar, so it
                                    // passes through unchanged.
                                    calendar.set(year, month, day);
                                    // The date is formatted with Tools.DATE_FORMAT, and the same
                                    // string is stored under the field's tag in the form chosen by
                                    // updateProfile.
                                    editText5.setText(Tools.DATE_FORMAT.format(calendar.getTime()));
                                    (updateProfile ? ((RegisterActivity) getActivity()).getEditForm() : ((RegisterActivity) getActivity()).getForm()).setValue(((String) editText5.getTag()), editText5.getText().toString());
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });

                    ((TextView) _view.findViewById(R.id.form_edit_text_hint)).setText(item.hint);

                    formItems.add(editText5);
                    break;
                case LIST:

                    _view = inflater.inflate(R.layout.form_list_item, null, false);
                    AppCompatSpinner spinner = _view.findViewById(R.id.form_spinner);
                    ((TextView) _view.findViewById(R.id.form_title)).setText(item.title + required);
                    spinner.setTag(item.name);
                    formItems.add(spinner);
                    spinner.setOnItemSelectedListener(this);

                   // The LinkedHashMap keeps the order of item.values, so the spinner lists them
                   // as given, with value names as keys and titles as display text. A repeated
                   // name overwrites the earlier title but keeps its first position.
                   LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                    for (FormField.Value value : item.values) {

                        linkedHashMap.put(value.name, value.title);
                    }
                    LinkedHashMapAdapter myAdapter = new LinkedHashMapAdapter<String, String>(getActivity(), R.layout.form_spinner_item, linkedHashMap);
                    myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(myAdapter);
            }

            // ADDRESS fills the resident container and ADDRESS2 the habitual one. Any group
            // without a case here goes to groupOther.
            if (_view != null) {

                //put items into groups
                switch (item.group) {
                    case PERSONAL:
                        groupPersonal.addView(_view);
                        break;
                    case EMAIL:
                        groupMail.addView(_view);
                        break;
                    case ADDRESS:
                        residentAddressContainer.addView(_view);
                        break;
                    case ADDRESS2:
                        habitualAddressContainer.addView(_view);
                        break;
                    case CLAUSES:
                        groupClauses.addView(_view);
                        break;
                    default:
                        groupOther.addView(_view);
                        break;
                }
            }
        }

        return view;
    }

    /**
     * Disables and greys every field whose name contains "name" or "pesel", e.g. first_name or
     * street_name. The text stays visible.
     */
    private void disableEditableFields(FormField item, AppCompatEditText editText) {
        if(item.name.contains("name")||item.name.contains("pesel")){
                editText.setEnabled(false);
                editText.setTextColor(getResources().getColor(R.color.textGray));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!updateProfile) {
            ((RegisterActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_register_form));
        } else {
            ((RegisterActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_edit_profile_form));
        }
        // Unlike onCreateView, this chooses the form by whether getForm() is non-null, not by
        // updateProfile. The checkbox shows the inverse of isAddress2Set, so an unset habitual
        // address appears checked.
        if(((RegisterActivity) getActivity()).getForm()!=null){
            habitualAddressTheSameAsResidentAddressCheckbox.setChecked(! ((RegisterActivity) getActivity()).getForm().isAddress2Set);
        } else {
            habitualAddressTheSameAsResidentAddressCheckbox.setChecked(!((RegisterActivity) getActivity()).getEditForm().isAddress2Set);
        }
        // Visibility is refreshed after the checked state is restored.
        updateHabitualAddress();

        // A new listener is set on each resume. It writes the inverse back to isAddress2Set, so
        // verify and the next resume see the user's choice.
        habitualAddressTheSameAsResidentAddressCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(((RegisterActivity) getActivity()).getForm()!=null){
                    ((RegisterActivity) getActivity()).getForm().isAddress2Set = !isChecked;
                } else {
                    ((RegisterActivity) getActivity()).getEditForm().isAddress2Set = !isChecked;
                }
                updateHabitualAddress();
            }
        });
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
     * Visibility depends only on child counts, not on whether the checkbox is checked. A container
     * is shown with 2 or more children, and the checkbox only when both containers are. E.g. 4
     * resident fields and 0 habitual fields hide both the checkbox and the habitual container.
     */
    private void updateHabitualAddress() {
        boolean isResidentAddressContainerFilled = residentAddressContainer.getChildCount() >= 2;
        boolean isHabitualAddressContainerFilled = habitualAddressContainer.getChildCount() >= 2;
        boolean areBothAddressContainersFilled = isResidentAddressContainerFilled && isHabitualAddressContainerFilled;

        habitualAddressTheSameAsResidentAddressCheckbox.setVisibility(areBothAddressContainersFilled ? View.VISIBLE : View.GONE);
        residentAddressContainer.setVisibility(isResidentAddressContainerFilled ? View.VISIBLE : View.GONE);
        habitualAddressContainer.setVisibility(isHabitualAddressContainerFilled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean verify() {
        // Text reaches the form when its field loses focus; the field still being typed in gives
        // its value up here, before the address is copied.
        view.clearFocus();
        // The mode chooses FormFragment's form or editForm for the copy, while isAddress2Set is
        // read from the activity's form for the same mode.
        if (!updateProfile) {
            // When the habitual address is marked the same (isAddress2Set false), each ADDRESS
            // field is copied into the ADDRESS2 field with the same name plus "2", e.g. "street"
            // into "street2". The copy goes both into the form and into that field's text box.
            if (!((RegisterActivity) getActivity()).getForm().isAddress2Set) {
                for (FormField field1 : form.fields) {
                    if (field1.group == FormField.Group.ADDRESS) {
                        for (FormField field2 : form.fields) {
                            if (field2.group == FormField.Group.ADDRESS2 && field2.name.equals(field1.name + "2")) {
                                field2.value = field1.value;
                                for (View _view : formItems) {
                                    // Every view in formItems is tagged in onCreateView. Only text
                                    // boxes are updated here, so a radio, checkbox or spinner in
                                    // ADDRESS2 gets the value in the form only.
                                    if (_view.getTag().equals(field2.name)) {
                                        if (_view instanceof AppCompatEditText) {
                                            // Postal codes are fed one char at a time with dashes
                                            // dropped, so the postal watcher puts the dash back:
                                            // "12-345" is appended as 1, 2, 3, 4, 5 and shows as
                                            // "12-345". The chars are appended after any text the
                                            // box already holds. Other fields have their text
                                            // replaced, and their value must be a String or null.
                                            if (field2.name.contains("postal") && field2.value != null) {
                                                for (int i = 0; i < field2.value.toString().length(); ) {
                                                    CharSequence character = field2.value.toString().subSequence(i, ++i);
                                                    if (!character.equals("-"))
                                                        ((AppCompatEditText) _view).append(character);
                                                }
                                            } else {
                                                ((AppCompatEditText) _view).setText((String) field2.value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The same copy as above, run against editForm while editing a profile.
            if (!((RegisterActivity) getActivity()).getEditForm().isAddress2Set) {
                for (FormField field1 : editForm.fields) {
                    if (field1.group == FormField.Group.ADDRESS) {
                        for (FormField field2 : editForm.fields) {
                            if (field2.group == FormField.Group.ADDRESS2 && field2.name.equals(field1.name + "2")) {
                                field2.value = field1.value;
                                for (View _view : formItems) {
                                    if (_view.getTag().equals(field2.name)) {
                                        if (_view instanceof AppCompatEditText) {
                                            if (field2.name.contains("postal") && field2.value != null) {
                                                for (int i = 0; i < field2.value.toString().length(); ) {
                                                    CharSequence character = field2.value.toString().subSequence(i, ++i);
                                                    if (!character.equals("-"))
                                                        ((AppCompatEditText) _view).append(character);
                                                }
                                            } else {
                                                ((AppCompatEditText) _view).setText((String) field2.value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs after the copy, so FormFragment's verify sees the copied habitual values.
        return super.verify();
    }
}
