/*
 * Edits a list of education entries, each shown as a card with school, degree, start year and end
 * year fields. The entries come either from the profile's education list or from the sub-field
 * lists of a custom profile field picked by the "subkey" argument. onCreateView inflates the
 * container and flags cards as pending; onStart loads the entries, sets the header buttons and
 * builds one card per entry, and onClick appends blank cards copied from the first entry's field
 * set. getData walks the cards in view order, validates them, returns one JSON object string per
 * filled card and writes the accepted values back to the parent field; restoreData undoes that
 * write from the backup taken in onStart.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Education;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EditEucationFragment extends BaseEditProfileFragment implements View.OnClickListener {
    public static String TAG = "EditEucationFragment";
    /**
     * Template for card fields, set in onStart to the first loaded entry; it stays null when
     * nothing was loaded, and then createEmptyEducation yields no fields.
     */
    Education education = null;
    private EditProfileScreen profileScreen;
    View rootView;
    LinearLayout cardContainer;
    /**
     * Set in onStart from the number of loaded entries and reset in getData to the container's
     * current child count.
     */
    int cardCount = 0;
    /**
     * Raw list of Education entries to show: in the subkey path it wraps each sub-field list of
     * the matched field, otherwise it is a copy of the profile's education list.
     */
    ArrayList educationList = new ArrayList();
    /**
     * Cleared at the start of every getData call, then filled with a copy of each accepted card,
     * or with one blank entry when none was accepted.
     */
    public ArrayList updatedData = new ArrayList();
    /**
     * The custom profile field whose key matches the "subkey" argument; it stays null without that
     * argument or without a match, and restoreData needs it non-null.
     */
    KeyValue parentField;
    SwitchCompat privateSwitch;
    View infoIcon;
    View infoLayout;
    boolean hasSubKey;
    /**
     * Stays -1 unless the parent field gives a non-zero limit; passed as is to
     * Utility.setInputLengthFilter for the school and degree inputs.
     */
    int charLimit = -1;
    /**
     * Set by onCreateView so that the next onStart builds the cards, then cleared so that later
     * onStart calls do not add them a second time.
     */
    boolean pendingCards = false;
    boolean isFromSection = false;
    /**
     * Copied from parentField in onStart and written into the "private" flag of every JSON
     * fragment getData builds.
     */
    boolean isPrivate;

    /**
     * Cache for getLast100Year, filled on its first call.
     */
    ArrayList yearList = new ArrayList();

    /**
     * Casts the host activity on first use; it must be an EditProfileScreen, since later code
     * reads profileData and headerBar from it.
     */
    private EditProfileScreen getProfileScreen() {
        if (profileScreen == null)
            profileScreen = (EditProfileScreen) getActivity();
        return profileScreen;
    }

    /**
     * Tags the card with its index in the loaded list when i is not -1; cards added through
     * onClick pass -1 and keep no tag. The remove view gets a listener built from this fragment,
     * the container and the card.
     */
    private void bindRemoveButton(final CardView card, final LinearLayout row, int i) {
        if (i != -1) card.setTag(i);
        View childAt = card.findViewById(R.id.remove);
        childAt.setOnClickListener(new ViewActionClickListener2(this, row, card, 0));
    }

    @Override
    public void onClick(View v) {
        // Only a view whose tag equals R.drawable.action_add, the id onStart passes to the
        // header's add action, gets through; any other tag returns at once.
        if (v.getId() == R.id.image_action_btn) {
            Object tag = v.getTag();
            if ((Integer) tag != R.drawable.action_add) return;
            isDirty = true;
            // The new card's fields come from a blank copy of the first entry's field set; with no
            // loaded entry the copy is empty and no field on the card is made visible by this
            // loop.
            Education tmpEdu = createEmptyEducation();
            CardView card = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
            for (int count = 0; count < tmpEdu.education.size(); ++count) {
                KeyValue keyValue = tmpEdu.education.get(count);
                // Each known key shows its matching input and sets the hint to the field label,
                // with a red asterisk appended as HTML when the field is mandatory.
                if (keyValue.key.equalsIgnoreCase("school")) {
                    TextInputLayout inputTextView = card.findViewById(R.id.employer);
                    inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue.value = "";
                    inputTextView.getEditText().addTextChangedListener(textWatcher);
                    Utility.setInputLengthFilter(inputTextView.getEditText(), charLimit);
                    inputTextView.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("degree")) {
                    TextInputLayout inputTextView = card.findViewById(R.id.position);
                    inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue.value = "";
                    inputTextView.getEditText().addTextChangedListener(textWatcher);
                    Utility.setInputLengthFilter(inputTextView.getEditText(), charLimit);
                    inputTextView.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                    TextInputLayout inputTextView = card.findViewById(R.id.start_year);
                    inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue.value = "";
                    inputTextView.setEnabled(keyValue.editable);
                    // Year inputs are not focusable, so they take no typed text; input is left to
                    // the click listener, which is built with this card's KeyValue and layout.
                    inputTextView.getEditText().setFocusable(false);
                    inputTextView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    View.OnClickListener clickListener = new NewEducationStartYearClickListener(this, keyValue, inputTextView);
                    inputTextView.getEditText().setOnClickListener(clickListener);
                    inputTextView.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                    TextInputLayout inputTextView = card.findViewById(R.id.end_year);
                    inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue.value = "";
                    inputTextView.setEnabled(keyValue.editable);
                    inputTextView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    inputTextView.getEditText().setFocusable(false);
                    View.OnClickListener clickListener = new NewEducationEndYearClickListener(this, keyValue, inputTextView);
                    inputTextView.getEditText().setOnClickListener(clickListener);
                    inputTextView.setVisibility(View.VISIBLE);
                } else {
                    card.findViewById(R.id.comp_desc).setVisibility(View.GONE);
                }
            }

            bindRemoveButton(card, cardContainer, -1);

            // Appends after all existing cards, so getData reads the new card last.
            cardContainer.addView(card, cardContainer.getChildCount());
        }
    }

    @NonNull
    private Education createEmptyEducation() {
        Education exp = new Education();
        if (education != null) {
            for (KeyValue keyValue : education.education) {
                KeyValue fHint = new KeyValue(keyValue.key, "");
                fHint.label = keyValue.label;
                fHint.type = keyValue.type;
                fHint.mandatory = keyValue.mandatory;
                fHint.editable = keyValue.editable;
                fHint.value = "";
                exp.education.add(fHint);
            }
        }
        return exp;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);

        rootView = layoutInflater.inflate(R.layout.edit_profile_fragment, viewGroup, false);
        cardContainer = rootView.findViewById(R.id.parent);

        // The layout's own add view is hidden; adding goes through the header button handled in
        // onClick.
        rootView.findViewById(R.id.add).setVisibility(View.GONE);

        privateSwitch = rootView.findViewById(R.id.isPrivate);
        infoIcon = rootView.findViewById(R.id.infoIcon);
        infoLayout = rootView.findViewById(R.id.info_layout);

        pendingCards = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle bundle = getArguments();
        // With a "subkey" argument the entries come from the custom field with that key; without
        // it they come from the profile's education list.
        if (bundle != null && bundle.containsKey("subkey")) {

            if (bundle.containsKey("isFromSection"))
                isFromSection = bundle.getBoolean("isFromSection");

            String subKey = bundle.getString("subkey");
            bundle.getBoolean("mandatory");
            hasSubKey = subKey != null && !subKey.isEmpty();

            // The key match is case-insensitive and stops at the first hit. Each element of that
            // field's subFieldsList is one entry's field list, wrapped in a new Education that
            // shares the list rather than copying it.
            for (KeyValue subField : (java.util.List<KeyValue>) getProfileScreen().profileData.other) {
                if (subField.key.equalsIgnoreCase(subKey)) {
                    parentField = subField;
                    educationList.clear();
                    Education tmp;
                    for (Object object : subField.subFieldsList) {
                        tmp = new Education();
                        tmp.education = (ArrayList<KeyValue>) object;
                        educationList.add(tmp);
                    }
                    break;
                }
            }

            if (parentField != null) {
                infoLayout.setVisibility(View.VISIBLE);
                // Saves the current entry lists so that restoreData can put them back after
                // getData overwrites them.
                parentField.backupFieldList.clear();
                parentField.backupFieldList.addAll(parentField.subFieldsList);
                if (parentField.charLimit != 0)
                    charLimit = parentField.charLimit;
                // The privacy switch appears only when the field allows it, and it starts from the
                // field's stored private value.
                if (parentField.visibilityEnabled) {
                    privateSwitch.setVisibility(View.VISIBLE);
                    privateSwitch.setChecked(parentField.isPrivate);
                    privateSwitch.setOnCheckedChangeListener(new EducationCheckListener(this));
                } else
                    privateSwitch.setVisibility(View.GONE);

                isPrivate = parentField.isPrivate;

                String infoText = parentField.infoText;
                // The info icon is shown only for non-empty info text.
                if (infoText != null && !infoText.isEmpty()) {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setOnClickListener(new SwitchClickListener3(this, 0));
                } else
                    infoIcon.setVisibility(View.GONE);
            } else
                infoLayout.setVisibility(View.GONE);
        } else
            educationList = new ArrayList(getProfileScreen().profileData.education);

        // The first entry becomes the template for blank cards and for reading every card back in
        // getData.
        if (educationList.size() > 0 && educationList.get(0) != null) {
            this.education = ((Education) educationList.get(0));
        }

        if (getProfileScreen() != null) {
            // Replaces the header actions with an add button wired to onClick and a save action
            // handled by the screen; a subkey edit not opened from a section shows the OK text
            // instead of Save.
            profileScreen.headerBar.removeAllActionViews();
            profileScreen.headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);
            if (hasSubKey && !isFromSection)
                profileScreen.headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), profileScreen);
            else
                profileScreen.headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), profileScreen);
        }

        if (pendingCards) {
            LinearLayout cardContainer = this.cardContainer;
            cardCount = educationList.size();
            // Builds one card per entry in list order, filling each input from its stored value;
            // an empty value leaves the input untouched.
            for (int i = 0; i < cardCount; i++) {
                Education tmpEdu = (Education) educationList.get(i);
                CardView card = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
                for (int index = 0; index < tmpEdu.education.size(); ++index) {
                    KeyValue keyValue = tmpEdu.education.get(index);
                    if (keyValue.key.equalsIgnoreCase("school")) {
                        TextInputLayout inputTextView = card.findViewById(R.id.employer);
                        inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue.value))
                            inputTextView.getEditText().setText(keyValue.value);
                        inputTextView.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(inputTextView.getEditText(), charLimit);
                        inputTextView.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("degree")) {
                        TextInputLayout inputTextView = card.findViewById(R.id.position);
                        inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue.value))
                            inputTextView.getEditText().setText(keyValue.value);
                        inputTextView.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(inputTextView.getEditText(), charLimit);
                        inputTextView.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                        TextInputLayout inputTextView = card.findViewById(R.id.start_year);
                        inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue.value))
                            inputTextView.getEditText().setText(keyValue.value);
                        inputTextView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        inputTextView.getEditText().addTextChangedListener(textWatcher);
                        // Whether a year input is enabled follows the field's editable flag.
                        inputTextView.setEnabled(keyValue.editable);
                        inputTextView.getEditText().setFocusable(false);
                        View.OnClickListener clickListener = new YearPickerClickListener(this, keyValue, inputTextView);
                        inputTextView.getEditText().setOnClickListener(clickListener);
                        inputTextView.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                        TextInputLayout inputTextView = card.findViewById(R.id.end_year);
                        inputTextView.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue.value))
                            inputTextView.getEditText().setText(keyValue.value);
                        inputTextView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        inputTextView.getEditText().addTextChangedListener(textWatcher);
                        inputTextView.setEnabled(keyValue.editable);
                        inputTextView.getEditText().setFocusable(false);

                        View.OnClickListener clickListener = new YearPickerDialogListener(this, keyValue, inputTextView);
                        inputTextView.getEditText().setOnClickListener(clickListener);
                        inputTextView.setVisibility(View.VISIBLE);
                    } else {
                        card.findViewById(R.id.comp_desc).setVisibility(View.GONE);
                    }
                }
                // Each card gets its list index as tag and is inserted at that index, so view
                // order matches list order.
                bindRemoveButton(card, cardContainer, i);
                cardContainer.addView(card, i);
            }
            pendingCards = false;
        }
    }

    @Override
    public void restoreData() {
        parentField.subFieldsList.clear();
        parentField.subFieldsList.addAll(parentField.backupFieldList);
    }

    // Returns null when a card fails validation.
    public ArrayList getData() {
        // Each accepted card yields one JSON object string such as { "school": {...}, "degree":
        // {...}}, with fragments always in school, degree, start year, end year order whatever the
        // template order.
        ArrayList work = new ArrayList();
        updatedData.clear();
        // Cards are read from the views, not from educationList, so cards added or removed on
        // screen are both reflected.
        cardCount = cardContainer.getChildCount();
        for (int count = 0; count < cardCount; ++count) {
            // Every card is read through the first entry's keys, so all cards are assumed to share
            // one field set. field.value is written to a blank copy of that template for each card,
            // and each accepted card is copied below.
            Education tmpEdu = createEmptyEducation();
            // Inputs are found by position: the card's first child holds a container whose second
            // child has school at 0, degree at 1 and, at 2, a group holding start year at 0 and
            // end year at 1. Changing that layout structure breaks these casts.
            CardView card = (CardView) cardContainer.getChildAt(count);
            RelativeLayout container = (RelativeLayout) card.getChildAt(0);
            LinearLayout fieldContainer = (LinearLayout) container.getChildAt(1);

            // companyName carries the school fragment, companyDesc the degree fragment and
            // jobTitleString the start year label.
            String companyName = "";
            String startYearValue = "";
            String companyDesc = "";
            String endYearLabel = "";
            String endYearValue = "";
            String startYearString = "";
            String jobTitleString = "";
            String endYearString = "";
            boolean anyFieldFilled = false;

            for (KeyValue field : tmpEdu.education) {
                if (field.key.equalsIgnoreCase("school")) {
                    TextInputLayout fieldLayout = (TextInputLayout) fieldContainer.getChildAt(0);
                    // Only visible inputs are read; a hidden input leaves its value empty and adds
                    // no fragment.
                    if (fieldLayout.getVisibility() == View.VISIBLE) {
                        String value = fieldLayout.getEditText().getText().toString();
                        // A mandatory empty field shows a toast, focuses the input and aborts the
                        // whole call; cards accepted earlier stay in updatedData, and parentField
                        // is left as it was.
                        if (TextUtils.isEmpty(value) && field.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                            fieldLayout.requestFocus();
                            return null;
                        }
                        field.value = value;
                        // Text made only of whitespace is still stored but does not mark the card
                        // as filled.
                        if (!TextUtils.isEmpty(value.trim()))
                            anyFieldFilled = true;
                        // Example: key school with value X and isPrivate false gives  "school":
                        // {"value":"X","private":false}, with key and value passed through
                        // Utility.encodeTags.
                        companyName = " \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\"," + "\"private\":" + isPrivate + "}";
                    }
                } else if (field.key.equalsIgnoreCase("degree")) {
                    TextInputLayout fieldLayout = (TextInputLayout) fieldContainer.getChildAt(1);
                    if (fieldLayout.getVisibility() == View.VISIBLE) {
                        String value = fieldLayout.getEditText().getText().toString();
                        if (TextUtils.isEmpty(value) && field.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                            fieldLayout.requestFocus();
                            return null;
                        }
                        field.value = value;
                        if (!TextUtils.isEmpty(value.trim()))
                            anyFieldFilled = true;
                        companyDesc = " \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\"," + "\"private\":" + isPrivate + "}";
                    }
                } else if (field.key.equalsIgnoreCase("start_year")) {

                    ViewGroup container2 = (ViewGroup) fieldContainer.getChildAt(2);
                    TextInputLayout fieldLayout = (TextInputLayout) container2.getChildAt(0);
                    if (fieldLayout.getVisibility() == View.VISIBLE) {
                        String value = fieldLayout.getEditText().getText().toString();
                        startYearValue = value;
                        if (TextUtils.isEmpty(value) && field.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                            fieldLayout.requestFocus();
                            return null;
                        }
                        field.value = value;

                        // Unlike school and degree, the year text is not trimmed before this
                        // check.
                        if (!TextUtils.isEmpty(value))
                            anyFieldFilled = true;
                        jobTitleString = field.label;
                        // The year value is inserted as is, without Utility.encodeTags.
                        startYearString = " \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + value + "\"," + "\"private\":" + isPrivate + "}";
                    }
                } else if (field.key.equalsIgnoreCase("end_year")) {
                    ViewGroup container2 = (ViewGroup) fieldContainer.getChildAt(2);
                    TextInputLayout fieldLayout = (TextInputLayout) container2.getChildAt(1);
                    if (fieldLayout.getVisibility() == View.VISIBLE) {
                        String value = fieldLayout.getEditText().getText().toString();
                        endYearValue = value;
                        if (TextUtils.isEmpty(value) && field.mandatory) {
                            MAToast.makeText(getContext(), String.format(getString(R.string.is_mandetory), field.label), Toast.LENGTH_SHORT);
                            fieldLayout.requestFocus();
                            return null;
                        }
                        field.value = value;

                        if (!TextUtils.isEmpty(value))
                            anyFieldFilled = true;
                        endYearLabel = field.label;
                        endYearString = " \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + value + "\"," + "\"private\":" + isPrivate + "}";
                    }

                }
            }

            // A card whose visible fields are all empty is dropped: it adds no JSON and no entry
            // to updatedData.
            if (anyFieldFilled) {
                for (KeyValue field : tmpEdu.education) {
                    // Once anything on the card is filled, the school is required even when not
                    // flagged mandatory; this check matches the key "school" case-sensitively,
                    // unlike the loop above.
                    if (field.key.equals("school") && field.value.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                // An end year needs a start year and must compare greater as a string: equal
                // values give 0 and are rejected. For year strings of the same length this order
                // matches numeric order.
                if (!endYearValue.isEmpty()) {
                    if (startYearValue.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, jobTitleString), Toast.LENGTH_SHORT);
                        return null;
                    }
                    if (endYearValue.compareTo(startYearValue) < 1) {
                        MAToast.makeText(getContext(), getString(R.string.str_year_validation_text, endYearLabel, jobTitleString), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                ArrayList jsonEdu = new ArrayList();
                if (!companyName.isEmpty()) {
                    jsonEdu.add(companyName);
                }
                if (!companyDesc.isEmpty()) {
                    jsonEdu.add(companyDesc);
                }
                if (!startYearString.isEmpty()) {
                    jsonEdu.add(startYearString);
                }
                if (!endYearString.isEmpty()) {
                    jsonEdu.add(endYearString);
                }

                work.add("{" + TextUtils.join(",", jsonEdu) +
                        "}");

                // Snapshot of this card's values.
                Education tmpEdu1 = new Education();
                for (KeyValue keyValue : tmpEdu.education) {
                    KeyValue fHint = new KeyValue(keyValue.key, "");
                    fHint.label = keyValue.label;
                    fHint.type = keyValue.type;
                    fHint.value = keyValue.value;
                    fHint.mandatory = keyValue.mandatory;
                    fHint.editable = keyValue.editable;
                    tmpEdu1.education.add(fHint);
                }
                updatedData.add(tmpEdu1);

            }
        }
        // With no accepted card, one blank entry is kept so that parentField still receives a
        // single field list.
        if (updatedData.size() == 0) {
            updatedData.add(createEmptyEducation());
        }

        // With no cards at all, one object is still sent, with every key present and blank. This
        // object is empty when no template was loaded.
        if (cardCount == 0) {
            ArrayList jsonEdu = new ArrayList();
            for (KeyValue field : createEmptyEducation().education) {
                jsonEdu.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"\",\"private\":" + isPrivate + "}");
            }
            work.add("{" + TextUtils.join(",", jsonEdu) +
                    "}");
            if (parentField != null) {
                parentField.subFieldsList.clear();
                parentField.subFieldsList.add(createEmptyEducation().education);
            }
        }

        // Replaces the parent field's entries with the copies of the accepted cards; restoreData
        // can undo this from the backup made in onStart.
        if (parentField != null) {
            parentField.subFieldsList.clear();
            for (Object object : updatedData) {
                parentField.subFieldsList.add(((Education) object).education);
            }
        }
        return work;
    }

    /**
     * Returns the current year followed by the 99 years before it, newest first, 100 strings in
     * all: for current year Y that is Y, Y-1, ..., Y-99. The list is built once and reused on
     * later calls.
     */
    public String[] getLast100Year() {
        if (yearList.size() == 0) {
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            yearList.add("" + thisYear);
            for (int i = 100; i > 1; i--) {
                yearList.add((thisYear - 1) + "".toLowerCase(Locale.getDefault()));
                thisYear--;
            }
        }
        return (String[]) yearList.toArray(new String[yearList.size()]);
    }
}
