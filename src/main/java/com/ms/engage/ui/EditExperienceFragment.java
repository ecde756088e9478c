/*
 * Lets the user edit a list of work-experience entries in the profile editor, with one card per
 * entry in a vertical container. onCreateView inflates the layout and flags that cards are
 * pending. onStart loads the entries, either from a matching section in the profile's other fields
 * when a subkey argument is given or from the profile's experience list, then sets up the header
 * buttons and privacy switch and builds the cards. The header add button appends blank cards
 * shaped after the first stored entry. getData reads every card back, validates it and returns
 * JSON object strings while refreshing updatedData and the section's sub-field lists, and
 * restoreData rolls the section back to the copy taken in onStart.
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
import com.ms.engage.Cache.Experience;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as its own click listener for the header add button; the host activity must be an
 * EditProfileScreen, because getProfileScreen casts to it.
 */
public class EditExperienceFragment extends BaseEditProfileFragment implements View.OnClickListener
{
    public static String TAG = "EditExperienceFragment";
    /**
     * Holds one CardView per entry; getData reads entries back by child position, so every child
     * must be an experience card.
     */
    LinearLayout experienceContainer;
    View rootView;
    /**
     * Entries to show, one card each; in the section path each entry wraps one of
     * sectionKeyValue's sub-field lists directly, not a copy of it.
     */
    ArrayList experienceList = new ArrayList<Experience>();
    /**
     * Card count last set by onStart or getData; getData uses a zero count to emit one all-blank
     * object.
     */
    int itemCount;
    /**
     * Rebuilt by every getData call, with one snapshot per non-blank card, or a single blank entry
     * when no card qualifies.
     */
    public ArrayList updatedData=new ArrayList<Experience>();
    private EditProfileScreen profileScreen;
    /**
     * First entry of experienceList; its keys, labels and flags are the template for every blank
     * card and for reading cards back. It stays null when the list is empty, and then new cards
     * show no fields and getData reads none.
     */
    Experience currentExperience;
    /**
     * Section entry whose key matches the subkey argument; it is null when no subkey is given or
     * none matches, and then getData leaves section data alone.
     */
    KeyValue sectionKeyValue;
    boolean isSubKeyPresent;
    boolean isPrivate;
    SwitchCompat privateSwitch;
    View infoIcon;
    View infoLayout;
    /**
     * Length limit given to the input filters; it stays -1 unless the section supplies a non-zero
     * limit.
     */
    int charLimit=-1;
    /**
     * Set when a new view is created and cleared after the cards are built, so a later onStart on
     * the same view does not add the cards a second time.
     */
    boolean pendingCardBuild=false;
    boolean isFromSection=false;

    /**
     * Tags a prebuilt card with its list index (index -1, used for added cards, leaves the tag
     * unset). It wires the card's remove control to a listener that receives this fragment, the
     * container and the card.
     */
    private void setupCard(CardView card, LinearLayout parent, int index)
    {
        if (index != -1)
        {
            card.setTag(index);
        }

        View removeAction = card.findViewById(R.id.remove);
        removeAction.setOnClickListener(new MultiActionClickListener5(this, parent, card, 0));
    }

    @Override
    public void onClick(View view)
    {
        // Only the header add button tagged with the add drawable reacts; any other view passed
        // here is ignored.
        if (view.getId() == R.id.image_action_btn && (int) view.getTag() == R.drawable.action_add)
        {
            // Marks unsaved changes as soon as a new card exists, even before anything is typed.
            isDirty = true;
            // Fields come from a blank copy of currentExperience, so the new card makes visible
            // only the keys of the first stored entry.
            Experience emptyExperience = createEmptyExperience();
            CardView card = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
            for (int i = 0; i < emptyExperience.experience.size(); i++)
            {
                KeyValue keyValue2 = emptyExperience.experience.get(i);
                if (keyValue2.key.equalsIgnoreCase("employer"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.employer);
                    // A mandatory field gets a red asterisk appended to its HTML hint; an optional
                    // one shows its label alone.
                    textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue2.value = "";
                    Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                    textInputLayout.setVisibility(View.VISIBLE);
                }
                else if (keyValue2.key.equalsIgnoreCase("position"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.position);
                    textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue2.value = "";
                    Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                    textInputLayout.setVisibility(View.VISIBLE);
                }
                else if (keyValue2.key.equalsIgnoreCase("start_year"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.start_year);
                    textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue2.value = "";
                    textInputLayout.setEnabled(keyValue2.editable);
                    // Year fields take no typing: focus is disabled, and a tap opens a picker
                    // bound to this card's own blank KeyValue, with a calendar icon shown at the
                    // end.
                    textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    textInputLayout.getEditText().setFocusable(false);
                    textInputLayout.getEditText().setOnClickListener(new YearPickerAscClickListener(EditExperienceFragment.this, keyValue2, textInputLayout));
                    textInputLayout.setVisibility(View.VISIBLE);
                }
                else if (keyValue2.key.equalsIgnoreCase("end_year"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.end_year);
                    textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue2.value = "";
                    textInputLayout.setEnabled(keyValue2.editable);
                    textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    textInputLayout.getEditText().setFocusable(false);
                    textInputLayout.getEditText().setOnClickListener(new NewExperienceEndYearClickListener(EditExperienceFragment.this, keyValue2, textInputLayout));
                    textInputLayout.setVisibility(View.VISIBLE);
                }
                else if (keyValue2.key.equalsIgnoreCase("comp_desc"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.comp_desc);
                    textInputLayout.setVisibility(View.VISIBLE);
                    textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    keyValue2.value = "";
                    Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                    textInputLayout.setVisibility(View.VISIBLE);
                }
            }
            // Index -1 leaves the tag unset; unlike prebuilt cards, an added card gets no text
            // watcher, only the isDirty flag set above.
            setupCard(card, experienceContainer, -1);
            // Appended at the end, so getData reads it after the existing cards.
            experienceContainer.addView(card, experienceContainer.getChildCount());
        }
    }

    // Builds one JSON object per filled card; returns null when validation fails.
    public ArrayList getData()
    {
        // Validation stops at the first failing card with a toast, and for an empty mandatory
        // field it also moves focus to that field; entries already added for earlier cards stay in
        // updatedData.
        ArrayList<String> jsonObjects = new ArrayList<>();
        // Cards are read in container order, which becomes the order of the returned JSON objects.
        itemCount = experienceContainer.getChildCount();
        updatedData.clear();
        for (int i = 0; i < itemCount; i++)
        {
            ArrayList<String> strings = new ArrayList<>();
            // Every card is read against a blank copy of the key list of currentExperience, the
            // first stored entry. A card therefore yields only the fields that entry defines,
            // whatever the card shows.
            Experience experience = createEmptyExperience();
            boolean isAlreadyAdded = false;
            String startYearStr="", endYearStr="", employerStr="",positionStr="", compDesStr="";
            String startYearJsonStr="", endYearJsonStr="";
            String startYearLabel="", endYearLabel="";
            // The card layout is walked by position: CardView child 0 is a RelativeLayout whose
            // child 1 is the field column, with employer at 0, position at 1, a row holding start
            // and end year at 2 and the company description at 3. Reordering the layout breaks
            // these casts.
            LinearLayout parent = (LinearLayout) ((RelativeLayout) ((CardView) experienceContainer.getChildAt(i)).getChildAt(0)).getChildAt(1);
            for (KeyValue keyValue2 : experience.experience)
            {
                if (keyValue2.key.equalsIgnoreCase("employer"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) parent.getChildAt(0);
                    String value = textInputLayout.getEditText().getText().toString();

                    // An empty mandatory value aborts the whole call; an empty optional value is
                    // kept and still emitted as an empty string.
                    if (TextUtils.isEmpty(value) && keyValue2.mandatory)
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue2.label),Toast.LENGTH_SHORT);
                        textInputLayout.requestFocus();
                        return null;
                    }
                    else
                    {
                        keyValue2.value = value;
                    }

                    // Whitespace-only input does not count as content, so a card of blanks is
                    // skipped, while the raw text is still stored.
                    if (!value.trim().isEmpty())
                    {
                        isAlreadyAdded = true;
                    }
                    // Key and value pass through encodeTags, and privacy comes from the current
                    // isPrivate, so every field of every card carries the same flag. For example,
                    // employer Foo with isPrivate false gives "employer":
                    // {"value":"Foo","private":false}.
                    employerStr=" \"" + Utility.encodeTags(keyValue2.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\",\"private\":" + isPrivate + "}";
                }
                if (keyValue2.key.equalsIgnoreCase("position"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) parent.getChildAt(1);
                    String value = textInputLayout.getEditText().getText().toString();

                    if (TextUtils.isEmpty(value) && keyValue2.mandatory)
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue2.label),Toast.LENGTH_SHORT);
                        textInputLayout.requestFocus();
                        return null;
                    }
                    else
                    {
                        keyValue2.value = value;
                    }

                    if (!value.trim().isEmpty())
                    {
                        isAlreadyAdded = true;
                    }
                    positionStr=" \"" + Utility.encodeTags(keyValue2.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\",\"private\":" + isPrivate + "}";
                }
                else if (keyValue2.key.equalsIgnoreCase("comp_desc"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) parent.getChildAt(3);
                    String value = textInputLayout.getEditText().getText().toString();

                    if (TextUtils.isEmpty(value) && keyValue2.mandatory)
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue2.label),Toast.LENGTH_SHORT);
                        textInputLayout.requestFocus();
                        return null;
                    }
                    else
                    {
                        keyValue2.value = value;
                    }

                    if (!value.trim().isEmpty())
                    {
                        isAlreadyAdded = true;
                    }
                    compDesStr=" \"" + Utility.encodeTags(keyValue2.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\",\"private\":" + isPrivate + "}";
                }
                else if (keyValue2.key.equalsIgnoreCase("start_year"))
                {
                    // Start and end year sit inside the nested row at column index 2, as its
                    // children 0 and 1.
                    TextInputLayout textInputLayout = (TextInputLayout) ((ViewGroup) parent.getChildAt(2)).getChildAt(0);
                    startYearStr = textInputLayout.getEditText().getText().toString();
                    if (TextUtils.isEmpty(startYearStr) && keyValue2.mandatory)
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue2.label),Toast.LENGTH_SHORT);
                        textInputLayout.requestFocus();
                        return null;
                    }
                    keyValue2.value = Utility.encodeTags(startYearStr);
                    if (!startYearStr.trim().isEmpty())
                    {
                        isAlreadyAdded = true;
                    }
                    // The label is kept for the cross-field messages after the loop.
                    startYearLabel = keyValue2.label;
                    startYearJsonStr=" \"" + Utility.encodeTags(keyValue2.key) + "\": {\"value\":\"" + Utility.encodeTags(startYearStr) + "\",\"private\":" + isPrivate + "}";
                }
                else if (keyValue2.key.equalsIgnoreCase("end_year"))
                {
                    TextInputLayout textInputLayout = (TextInputLayout) ((ViewGroup) parent.getChildAt(2)).getChildAt(1);
                    endYearStr = textInputLayout.getEditText().getText().toString();
                    if (TextUtils.isEmpty(endYearStr) && keyValue2.mandatory)
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue2.label),Toast.LENGTH_SHORT);
                        textInputLayout.requestFocus();
                        return null;
                    }
                    keyValue2.value = endYearStr;
                    if (!endYearStr.trim().isEmpty())
                    {
                        isAlreadyAdded = true;
                    }
                    endYearLabel = keyValue2.label;
                    endYearJsonStr=" \"" + Utility.encodeTags(keyValue2.key) + "\": {\"value\":\"" + Utility.encodeTags(endYearStr) + "\",\"private\":" + isPrivate + "}";
                }
            }
            // Only a card with some non-blank field is checked further and emitted; fully blank
            // cards drop out of the result.
            if (isAlreadyAdded)
            {
                // When the template has an employer key, employer is required on any non-blank
                // card even if its mandatory flag is off. For example, a card with only a position
                // filled in is rejected here.
                for (KeyValue keyValue2 : experience.experience)
                {
                    if (keyValue2.key.equals("employer") && keyValue2.value.isEmpty())
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue2.label),Toast.LENGTH_SHORT);
                        return null;
                    }
                }
                // An end year needs a start year and must sort strictly after it. compareTo below
                // 1 means equal or earlier, so start 2018 with end 2018 or 2017 is rejected, while
                // 2019 passes. The comparison is on strings, which orders equal-length digit years
                // numerically.
                if (!endYearStr.isEmpty())
                {
                    if (startYearStr.isEmpty())
                    {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, startYearLabel),Toast.LENGTH_SHORT);
                        return null;
                    }
                    else if (endYearStr.compareTo(startYearStr) < 1)
                    {
                        MAToast.makeText(getContext(), getString(R.string.str_year_validation_text, endYearLabel, startYearLabel),Toast.LENGTH_SHORT);
                        return null;
                    }
                }
                // Fragments are joined in a fixed order (employer, position, start year, end year,
                // description), whatever the order of keys in the template.
                if (!employerStr.isEmpty())
                {
                    strings.add(employerStr);
                }
                if (!positionStr.isEmpty())
                {
                    strings.add(positionStr);
                }
                if (!startYearJsonStr.isEmpty())
                {
                    strings.add(startYearJsonStr);
                }
                if (!endYearJsonStr.isEmpty())
                {
                    strings.add(endYearJsonStr);
                }
                if (!compDesStr.isEmpty())
                {
                    strings.add(compDesStr);
                }
                jsonObjects.add("{" + TextUtils.join(",", strings) + "}");

                // Each filled card is snapshotted into fresh copies here, so every entry keeps
                // its own card's values.
                Experience tempExperienceComplete = new Experience();
                for (KeyValue keyValue : experience.experience)
                {
                    KeyValue newKeyValue = new KeyValue(keyValue.key, "");
                    newKeyValue.label = keyValue.label;
                    newKeyValue.type = keyValue.type;
                    newKeyValue.value = keyValue.value;
                    newKeyValue.mandatory = keyValue.mandatory;
                    newKeyValue.editable = keyValue.editable;
                    tempExperienceComplete.experience.add(newKeyValue);
                }
                // The snapshot holds the values as read from this card, including the encoded
                // start year.
                updatedData.add(tempExperienceComplete);
            }
        }
        // With no non-blank card, updatedData still holds one blank entry, so the section keeps a
        // field list.
        if (updatedData.size()==0)
        {
            updatedData.add(createEmptyExperience());
        }
        // With no cards at all, one object is emitted with every template key given an empty
        // value. For example, keys employer and position yield two members, both with value "".
        if (itemCount == 0)
        {
            ArrayList<String> strArray = new ArrayList<>();
            for (KeyValue keyValue : createEmptyExperience().experience)
            {
                strArray.add(" \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"\",\"private\":" + isPrivate + "}");
            }
            jsonObjects.add("{" + TextUtils.join(",", strArray) + "}");
            if (sectionKeyValue != null)
            {
                sectionKeyValue.subFieldsList.clear();
                sectionKeyValue.subFieldsList.add(createEmptyExperience().experience);
            }
        }
        // The section's sub-field lists are replaced by the snapshot lists, so profile data
        // reflects the returned entries. The lists kept in backupFieldList since onStart are not
        // touched, which is what restoreData relies on.
        if (sectionKeyValue != null)
        {
            sectionKeyValue.subFieldsList.clear();
            for (Experience experience : (ArrayList<Experience>) updatedData)
            {
                sectionKeyValue.subFieldsList.add(experience.experience);
            }
        }
        // Null comes only from the validation branches. Otherwise the list holds one blank object
        // when there are no cards, and it is empty when every card is blank.
        return jsonObjects;
    }

    @NonNull
    private Experience createEmptyExperience()
    {
        // Copies key, label, type and both flags of each template field into a fresh KeyValue with
        // an empty value, so editing a blank copy never changes currentExperience. With a null
        // currentExperience, the result has no fields.
        Experience tempExperienceComplete = new Experience();
        if (currentExperience != null)
        {
            for (KeyValue keyValue : currentExperience.experience)
            {
                KeyValue newKeyValue = new KeyValue(keyValue.key, "");
                newKeyValue.label = keyValue.label;
                newKeyValue.type = keyValue.type;
                newKeyValue.value = "";
                newKeyValue.mandatory = keyValue.mandatory;
                newKeyValue.editable = keyValue.editable;
                tempExperienceComplete.experience.add(newKeyValue);
            }
        }
        return tempExperienceComplete;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // With a subkey argument the entries come from a named section of the profile's other
        // fields; otherwise they come from the profile's own experience list.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("subkey"))
        {
            String key = bundle.getString("subkey");
            // A subkey that is present but empty leaves isSubKeyPresent false, yet this branch is
            // still taken.
            isSubKeyPresent = key != null && !key.isEmpty();
            if (bundle.containsKey("isFromSection"))
            {
                isFromSection=bundle.getBoolean("isFromSection");
            }
            // The key match ignores case and stops at the first hit.
            for (KeyValue keyValue : (ArrayList<KeyValue>) getProfileScreen().profileData.other)
            {
                if (keyValue.key.equalsIgnoreCase(key))
                {
                    sectionKeyValue = keyValue;
                    for (ArrayList subFields : (ArrayList<ArrayList>) sectionKeyValue.subFieldsList)
                    {
                        Experience experience = new Experience();
                        // Each Experience shares the section's sub-field list itself, so edits to
                        // its KeyValue objects land in the section directly.
                        experience.experience = subFields;
                        experienceList.add(experience);
                    }
                    break;
                }
            }

            if (sectionKeyValue != null)
            {
                infoLayout.setVisibility(View.VISIBLE);
                // At this point the backup holds the same inner lists as subFieldsList; getData
                // later swaps in new lists, so restoreData can put these back to undo edits.
                sectionKeyValue.backupFieldList.clear();
                sectionKeyValue.backupFieldList.addAll(sectionKeyValue.subFieldsList);
                // A zero limit from the section leaves charLimit at its default of -1.
                if (sectionKeyValue.charLimit!=0)
                {
                    charLimit=sectionKeyValue.charLimit;
                }
                if (sectionKeyValue.visibilityEnabled)
                {
                    privateSwitch.setVisibility(View.VISIBLE);
                    privateSwitch.setChecked(sectionKeyValue.isPrivate);
                    privateSwitch.setOnCheckedChangeListener(new ExperienceCheckedChangeListener(this));
                }
                else
                {
                    privateSwitch.setVisibility(View.GONE);
                }
                // isPrivate starts from the section flag even when the switch is hidden.
                isPrivate = sectionKeyValue.isPrivate;
                if (sectionKeyValue.infoText != null && !sectionKeyValue.infoText.isEmpty())
                {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setOnClickListener(new SwitchClickListener(this,2));
                }
                else
                {
                    infoIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                infoLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // A new list around the profile's entries, so adding or removing entries here leaves
            // the profile list alone, while the Experience objects themselves are shared.
            experienceList = new ArrayList<>(getProfileScreen().profileData.experience);
        }

        // The first entry, when present and non-null, becomes the template for blank cards and for
        // getData.
        if (experienceList.size() > 0)
        {
            if (experienceList.get(0) != null)
            {
                currentExperience = (Experience) experienceList.get(0);
            }
        }

        if (getProfileScreen() != null)
        {
            profileScreen.headerBar.removeAllActionViews();
            profileScreen.headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);
            // A subkey opened outside a section gets an OK button; otherwise the last header
            // action is a save button. Both report clicks to the host screen.
            if (isSubKeyPresent && !isFromSection)
            {
                profileScreen.headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), profileScreen);
            }
            else
            {
                profileScreen.headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), profileScreen);
            }
        }

        // Runs once per created view; itemCount is set to the entry count before the cards exist.
        if (pendingCardBuild)
        {
            itemCount = experienceList.size();

            for (int i = 0; i < itemCount; i++)
            {
                Experience experience = (Experience) experienceList.get(i);
                // Inflated without a parent, so the layout params come from the container when the
                // card is added.
                CardView card = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
                for(int j = 0; j< experience.experience.size(); j++)
                {
                    KeyValue keyValue2 = experience.experience.get(j);
                    if (keyValue2.key.equalsIgnoreCase("employer"))
                    {
                        TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.employer);
                        textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue2.value))
                        {
                            textInputLayout.getEditText().setText(keyValue2.value);
                        }
                        // The shared textWatcher is attached after stored text is filled in, so
                        // loading the values does not trigger it.
                        textInputLayout.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);

                        textInputLayout.setVisibility(View.VISIBLE);
                    }
                    else if (keyValue2.key.equalsIgnoreCase("position"))
                    {
                        TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.position);
                        textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue2.value))
                        {
                            textInputLayout.getEditText().setText(keyValue2.value);
                        }
                        textInputLayout.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);

                        textInputLayout.setVisibility(View.VISIBLE);
                    }
                    else if (keyValue2.key.equalsIgnoreCase("start_year"))
                    {
                        TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.start_year);
                        textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (!TextUtils.isEmpty(keyValue2.value))
                        {
                            textInputLayout.getEditText().setText(keyValue2.value);
                        }
                        textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        textInputLayout.getEditText().addTextChangedListener(textWatcher);
                        // Editability comes from the field's flag; with focus off, input happens
                        // only through the picker listener.
                        textInputLayout.setEnabled(keyValue2.editable);
                        textInputLayout.getEditText().setFocusable(false);
                        textInputLayout.getEditText().setOnClickListener(new ExperienceFieldClickListener(this, keyValue2, textInputLayout));
                        textInputLayout.setVisibility(View.VISIBLE);
                    }
                    else if (keyValue2.key.equalsIgnoreCase("end_year"))
                    {
                        TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.end_year);
                        textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                        if (!TextUtils.isEmpty(keyValue2.value))
                        {
                            textInputLayout.getEditText().setText(keyValue2.value);
                        }
                        textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        textInputLayout.getEditText().addTextChangedListener(textWatcher);
                        textInputLayout.setEnabled(keyValue2.editable);
                        textInputLayout.getEditText().setFocusable(false);
                        textInputLayout.getEditText().setOnClickListener(new YearPickerDescClickListener(this, keyValue2, textInputLayout));
                        textInputLayout.setVisibility(View.VISIBLE);
                    }
                    else if (keyValue2.key.equalsIgnoreCase("comp_desc"))
                    {
                        TextInputLayout textInputLayout = (TextInputLayout) card.findViewById(R.id.comp_desc);
                        textInputLayout.setVisibility(View.VISIBLE);
                        textInputLayout.setHint(KUtility.INSTANCE.fromHtml(keyValue2.label + (keyValue2.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                        if (!TextUtils.isEmpty(keyValue2.value))
                        {
                            textInputLayout.getEditText().setText(keyValue2.value);
                        }
                        textInputLayout.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);

                        textInputLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Tagged with its list index and inserted at it, so the cards keep the order of
                // experienceList.
                setupCard(card, experienceContainer, i);
                experienceContainer.addView(card, i);
            }
            pendingCardBuild=false;
        }
    }

    private EditProfileScreen getProfileScreen()
    {
        // Caches the host activity on first use; the cast requires an EditProfileScreen host, and
        // the result is null while the fragment is detached.
        if (profileScreen == null)
            profileScreen = (EditProfileScreen) getActivity();
        return profileScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the fragment's own layout; the view returned by super is not used.
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);

        experienceContainer = (LinearLayout) rootView.findViewById(R.id.parent);
        privateSwitch=rootView.findViewById(R.id.isPrivate);
        infoIcon=rootView.findViewById(R.id.infoIcon);
        infoLayout=rootView.findViewById(R.id.info_layout);
        // Cards are built in onStart, after it has loaded the entries and chosen the template.
        pendingCardBuild=true;

        return rootView;
    }

    /**
     * Returns 100 years as strings, newest first: in year Y that is Y, Y-1 down to Y-99. With
     * showPresent, the present label is inserted before them, giving 101 entries. yearList is
     * cleared first, so each call rebuilds it, and arrays returned earlier are unaffected.
     */
    public String[] getLast100Year(boolean showPresent)
    {
        yearList.clear();

        if (yearList.size() == 0)
        {
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            yearList.add(thisYear + "");
            // Runs for count 100 down to 2, which is 99 times, each time adding the year below the
            // previous one.
            for (int count = 100; count > 1; count--)
            {
                yearList.add((thisYear - 1) + "".toLowerCase(Locale.getDefault()));
                thisYear--;
            }
        }

        if (showPresent)
            yearList.add(0,getString(R.string.str_present_text));
        String[] array = new String[yearList.size()];
        return (String[]) yearList.toArray(array);
    }

    /**
     * Backing list for getLast100Year, reused across calls.
     */
    ArrayList yearList = new ArrayList();

    @Override
    public void restoreData()
    {
        // Needs the sectionKeyValue found in onStart; with no matching section this throws a
        // NullPointerException. It puts back the lists saved in onStart and drops those that
        // getData installed.
        sectionKeyValue.subFieldsList.clear();
        sectionKeyValue.subFieldsList.addAll(sectionKeyValue.backupFieldList);
    }
}
