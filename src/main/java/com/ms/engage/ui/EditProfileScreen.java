/*
 * Lets the user edit one entry of the signed-in user's full profile, picked from the launch
 * extras, by showing an education, experience, address or general edit fragment in R.id.container.
 * The header's save button calls onClick. onClick reads the visible fragment's data and joins it
 * with commas. In sub-field mode it returns that text to the opener with result code 200;
 * otherwise it sends a profile update and shows a progress dialog tagged "3". cacheModified gets
 * the response, finishes on success for request type 438, toasts the error otherwise, and
 * dismisses that dialog in every case. The back key and the home button both go through
 * handleBackPress, which asks before dirty edits are discarded and returns from the skills picker
 * to the general fragment.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Hosts one profile edit fragment in R.id.container, chosen from the "key", "subkey" and
 * "isFromSection" extras. The header button sends its clicks to onClick. In sub-field mode the
 * edited text goes back to the opener with result code 200 and is not sent as an update.
 */
public class EditProfileScreen extends EngageBaseActivity {
    /**
     * Comma-joined text returned by a child editor, stored by onActivityResult in the field named
     * by that result's "whom" extra.
     */
    public String resultDataEducation, resultDataExperiance, resultDatAddress;

    /**
     * Points at the latest instance and is refreshed in onCreate and onStart. Most calls here cast
     * its referent to Activity, Context or a listener type, so it must be set before they run.
     */
    public static WeakReference _instance;
    /**
     * The full-profile entry whose key equals the "key" extra. onCreate finishes when none
     * matches, so later methods read it without a null check.
     */
    public ProfileData profileData;
    /**
     * The entry of profileData.other whose key matches "subkey", ignoring case. It stays null
     * outside sub-field mode, which is why onClick tests it for null before reading its flags.
     */
    public KeyValue subField;

    /**
     * Skills passed to each new general edit fragment under "selectedSkills". Saving from the
     * picker clears this list and refills it from the picker's adapter list.
     */
    public ArrayList selectedSkills = new ArrayList();
    AppCompatDialog discardDialog;
    /**
     * hasSubField is true when "subkey" is non-empty and "isFromSection" is absent. fromSection
     * stays true only when the entry has exactly one matching sub-entry. mandatory is forwarded to
     * the fragment only in sub-field mode.
     */
    boolean hasSubField, fromSection, mandatory;
    String subKey;
    protected MAToolBar headerBar;
    /**
     * True while SelectSkillsFragment is shown. It makes the save button restore the general
     * fragment instead of sending anything.
     */
    boolean fromSkills = false;


    /**
     * Decides what back does. A BaseEditProfileFragment with isDirty set gets a discard dialog:
     * yes finishes, no dismisses. With no unsaved edits, the skills picker is swapped back to a
     * general fragment and any other fragment just finishes.
     */
    private void handleBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof BaseEditProfileFragment
                && ((BaseEditProfileFragment) fragment).isDirty) {
            // The dialog is first built with this activity as its click listener; the yes and no
            // buttons then get their own handlers below.
            discardDialog = UiUtility.getDialogBox((Activity) _instance.get(), (View.OnClickListener) _instance.get(),
                    R.string.discard, R.string.str_cancel_edit_text);
            discardDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {
                isActivityPerformed = true;
                finish();
            });
            discardDialog.setOnDismissListener(dialog -> {
            });
            discardDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> discardDialog.dismiss());
            discardDialog.show();
        } else {
            // Here the picker's current choices are not copied into selectedSkills, unlike the
            // save path in onClick, so the restored fragment gets the selection from before the
            // picker opened.
            if (fragment instanceof SelectSkillsFragment) {
                fragment = new EditProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("selectedSkills", selectedSkills);
                fragment.setArguments(bundle);
                // commitNow applies the swap at once, so later findFragmentByTag lookups already
                // see the new fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, EditProfileFragment.TAG).commitNow();
                fromSkills = false;
                // Restores the title that showSkillsFragment replaced with the skills label.
                headerBar.setActivityName(profileData.label, (AppCompatActivity) _instance.get(), true);
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
    }

    /**
     * Handles responses to requests this screen sent with itself as listener. The base class runs
     * first. Only when it leaves the response unhandled, and only for request type 438, does this
     * code act: success finishes the screen, and an error with a non-empty message shows a short
     * toast and leaves the screen open for another try.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {

        HashMap dataMap = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);

        if (!mResponse.isHandled) {
            boolean isError = mResponse.isError;
            String errorString = mResponse.errorString;
            int transactionId = transaction.requestType;

            if (!isError) {

                if (transactionId == 438) {
                    isActivityPerformed = true;
                    finish();
                }

            } else if (transactionId == 438) {
                if (!TextUtils.isEmpty(errorString)) {
                    MAToast.makeText(this, errorString, Toast.LENGTH_SHORT);
                }
            }
        }

        // Runs after every response, handled or not, so the "3"-tagged dialog that onClick shows
        // closes even after errors or unrelated responses.
        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "3");

        return mResponse;
    }

    /**
     * Takes results from child editors that return code 200, the same code this screen sets in
     * sub-field mode. The "whom" extra, matched ignoring case, picks which field stores "data"; a
     * missing or unknown "whom" stores nothing but is still forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            Bundle extras = data.getExtras();

            if (extras != null) {
                String who = null;
                if (extras.containsKey("whom")) {
                    who = extras.getString("whom");
                }
                if (who != null && who.equalsIgnoreCase("education")) {
                    if (extras.containsKey("data"))
                        resultDataEducation = extras.getString("data");
                } else if (who != null && who.equalsIgnoreCase("experience")) {
                    if (extras.containsKey("data"))
                        resultDataExperiance = extras.getString("data");
                } else if (who != null && who.equalsIgnoreCase("addresses")) {
                    if (extras.containsKey("data"))
                        resultDatAddress = extras.getString("data");

                }
                // The general fragment, found by tag, gets the same result and is marked dirty, so
                // back will ask before discarding the returned data.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
                if (fragment != null && fragment instanceof EditProfileFragment) {
                    EditProfileFragment editProfileFragment = (EditProfileFragment) fragment;

                    editProfileFragment.onActivityResult(requestCode, resultCode, data);
                    editProfileFragment.isDirty = true;
                }

            }
        }
    }

    /**
     * Handles only action_btn and passes every other view to the base class. The keyboard is
     * hidden first, and without a network the click does nothing. Education, experience and
     * address are tested before skills and the general case, so an entry flagged for several kinds
     * uses the first match.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            Utility.hideKeyboard((Activity) _instance.get());

            if (Utility.isNetworkAvailable((Context) _instance.get())) {

                // The same three-part test picks EditEucationFragment in onCreate, so the tagged
                // fragment is expected here; if it is missing or hidden, nothing is sent.
                if (profileData.isEducation || (subField != null && subField.isEducation) || (profileData.key.equalsIgnoreCase("education") && fromSection)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditEucationFragment.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        EditEucationFragment educationFragment = (EditEucationFragment) fragment;
                        ArrayList arrayList = educationFragment.getData();
                        // A null list from getData stops the save without a request or dialog.
                        if (arrayList == null) return;
                        // For example, items a and b become the text "a,b".
                        String text = TextUtils.join(",", arrayList);
                        // Sub-field mode sends nothing to the server. It hands the text and the
                        // sub-field key back as "data" and "whom", which the opener's
                        // onActivityResult reads.
                        if (hasSubField) {
                            Intent intent = new Intent();
                            intent.putExtra("data", text);
                            intent.putExtra("whom", subField.key);
                            setResult(200, intent);
                            isActivityPerformed = true;
                            finish();
                        } else {
                            String data = "";
                            // Section mode wraps the text in one keyed array. For example, key
                            // education and text "x,y" give "education":[x,y]; otherwise the text
                            // is sent bare.
                            if (fromSection) {
                                data = "\"" + profileData.key + "\":[" + text + "]";
                            } else
                                data = text;
                            // The fourth argument is true outside section mode. Section mode
                            // passes the entry's other list in place of the fragment's
                            // updatedData. The dialog shown next closes in cacheModified.
                            RequestUtility.sendUpdateProfile((ICacheModifiedListener) _instance.get(), data, profileData.key, !fromSection, fromSection ? profileData.other : educationFragment.updatedData, profileData.key, (Context) _instance.get());
                            ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.processing_str), true, false, "3");
                        }
                    }

                } else if (profileData.isExperience || (subField != null && subField.isExperiance) || (profileData.key.equalsIgnoreCase("experience") && fromSection)) {
                    // Same flow as education, using EditExperienceFragment and the experience
                    // flags.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditExperienceFragment.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        EditExperienceFragment experienceFragment = (EditExperienceFragment) fragment;
                        ArrayList arrayList = experienceFragment.getData();
                        if (arrayList == null) return;
                        String text = TextUtils.join(",", arrayList);
                        if (hasSubField) {
                            Intent intent = new Intent();
                            intent.putExtra("data", text);
                            intent.putExtra("whom", subField.key);
                            setResult(200, intent);
                            isActivityPerformed = true;
                            finish();
                        } else {
                            String data = "";
                            if (fromSection) {
                                data = "\"" + profileData.key + "\":[" + text + "]";
                            } else
                                data = text;
                            RequestUtility.sendUpdateProfile((ICacheModifiedListener) _instance.get(), data, profileData.key, !fromSection, fromSection ? profileData.other : experienceFragment.updatedData, profileData.key, (Context) _instance.get());
                            ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.processing_str), true, false, "3");
                        }
                    }

                } else if ((profileData.key.equalsIgnoreCase("addresses") && fromSection) || profileData.isAddress || (subField != null && subField.isAddress)) {
                    // Same flow again for addresses; the order of the three tests differs but
                    // matches the one in onCreate.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditAddressFragment.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        EditAddressFragment addressFragment = (EditAddressFragment) fragment;
                        ArrayList arrayList = addressFragment.getData();
                        if (arrayList == null) return;
                        String text = TextUtils.join(",", arrayList);
                        if (hasSubField) {
                            Intent intent = new Intent();
                            intent.putExtra("data", text);
                            intent.putExtra("whom", subField.key);
                            setResult(200, intent);
                            isActivityPerformed = true;
                            finish();
                        } else {
                            String data = "";
                            if (fromSection) {
                                data = "\"" + profileData.key + "\":[" + text + "]";
                            } else
                                data = text;
                            RequestUtility.sendUpdateProfile((ICacheModifiedListener) _instance.get(), data, profileData.key, !fromSection, fromSection ? profileData.other : addressFragment.updatedData, profileData.key, (Context) _instance.get());
                            ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.processing_str), true, false, "3");
                        }
                    }

                } else if (fromSkills) {
                    // Saving while the picker is shown does not reach the server. It copies the
                    // picker's temporary list into selectedSkills and shows a new general fragment
                    // with "fromSkill" set to true.
                    SelectSkillsFragment selectSkillsFragment = (SelectSkillsFragment) getSupportFragmentManager().findFragmentByTag("SelectSkillsFragment");
                    // Clearing first means a missing picker, adapter or list leaves the selection
                    // empty rather than unchanged.
                    selectedSkills.clear();
                    if (selectSkillsFragment != null && selectSkillsFragment.skillsAdapter != null && selectSkillsFragment.skillsAdapter.tempSkillList != null)
                        selectedSkills.addAll(selectSkillsFragment.skillsAdapter.tempSkillList);
                    Fragment fragment = new EditProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectedSkills", selectedSkills);
                    bundle.putBoolean("fromSkill", true);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, EditProfileFragment.TAG).commitNow();
                    fromSkills = false;
                    headerBar.setActivityName(profileData.label, (AppCompatActivity) _instance.get(), true);
                } else { // General
                    // General entries are sent with false as the fourth argument and the
                    // fragment's mainData, with this activity as listener.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        EditProfileFragment editProfileFragment = (EditProfileFragment) fragment;
                        ArrayList arrayList = editProfileFragment.getData();
                        if (arrayList == null) return;
                        String text = TextUtils.join(",", arrayList);
                        RequestUtility.sendUpdateProfile(this, text, profileData.key, false, editProfileFragment.mainData, profileData.key, (Context) _instance.get());
                        ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.processing_str), true, false, "3");
                    }
                }

            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Resolves the entry and mode from the extras, builds the header, then places the matching
     * fragment. Missing extras, an empty key or an unknown key all end in finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        _instance = new WeakReference(this);

        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.edit_profile);
        } else {
            setContentView(R.layout.edit_profile);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String key = bundle.getString("key");
            subKey = bundle.getString("subkey");
            mandatory = bundle.getBoolean("mandatory");
            // hasSubField is true for any non-empty "subkey", e.g. "school"; null or "" makes it
            // false.
            hasSubField = (subKey != null && !subKey.isEmpty()) ? true : false;
            // The mere presence of "isFromSection", even with the value false, turns off sub-field
            // mode.
            if (bundle.containsKey("isFromSection")) {
                fromSection = bundle.getBoolean("isFromSection");
                hasSubField = false;
            }
            if (key != null && !key.isEmpty()) {
                // Searches Engage.myUser.fullProfile with an exact, case-sensitive key match; the
                // first match wins.
                for (ProfileData profileData : (java.util.List<ProfileData>) Engage.myUser.fullProfile) {
                    if (profileData.key.equals(key)) {
                        this.profileData = profileData;
                        break;
                    }
                }
            } else {
                // finish does not end this method; profileData is still null here, so the check
                // below returns.
                isActivityPerformed = true;
                finish();
            }
        }

        if (profileData == null) {
            isActivityPerformed = true;
            finish();
            return;
        }

        if (hasSubField) {
            // The first sub-entry whose key equals subKey, ignoring case, becomes subField.
            for (KeyValue keyValue : (java.util.List<KeyValue>) profileData.other) {
                if (keyValue.key.equalsIgnoreCase(subKey)) {
                    subField = keyValue;
                    break;
                }
            }
        } else if (fromSection) {
            // Section mode survives only with exactly one sub-entry whose key equals the entry key
            // ignoring case. For example, entry "education" with one sub-entry "Education" stays
            // in section mode; two sub-entries turn it off.
            if (profileData.other.size() != 1)
                fromSection = false;
            else if (!profileData.key.equalsIgnoreCase(((KeyValue) profileData.other.get(0)).key))
                fromSection = false;
            else fromSection = true;
        }
        // The title shows the sub-field's label when one was found, else the entry's label.
        String label = subField != null ? subField.label : profileData.label;

        Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        headerBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        headerBar.setActivityName(label, (AppCompatActivity) _instance.get(), true);

        if (hasSubField) {

            // Sub-field mode labels the button with the ok string; both header buttons send their
            // clicks to onClick.
            headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), (View.OnClickListener) _instance.get());
        } else {

            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), (View.OnClickListener) _instance.get());
        }

        Fragment fragment = null;

        // A fresh bundle becomes the fragment's arguments; the launch extras are not needed past
        // this point.
        bundle = new Bundle();
        if (hasSubField) {
            bundle.putString("subkey", subKey);
            bundle.putBoolean("mandatory", mandatory);
        }
        // Section mode passes the entry's own key as "subkey".
        if (fromSection) {
            bundle.putString("subkey", profileData.key);
            bundle.putBoolean("isFromSection", true);
        }
        // Same tests in the same order as onClick, so the fragment created here is the one onClick
        // looks up.
        if ((profileData.key.equalsIgnoreCase("education") && fromSection) || profileData.isEducation || (subField != null && subField.isEducation))
            fragment = new EditEucationFragment();
        else if ((profileData.key.equalsIgnoreCase("experience") && fromSection) || profileData.isExperience || (subField != null && subField.isExperiance))
            fragment = new EditExperienceFragment();
        else if ((profileData.key.equalsIgnoreCase("addresses") && fromSection) || profileData.isAddress || (subField != null && subField.isAddress))
            fragment = new EditAddressFragment();
        else {
            fragment = new EditProfileFragment();
            // Only the general fragment gets selectedSkills, which is still empty at this point.
            bundle.putParcelableArrayList("selectedSkills", selectedSkills);
        }
        fragment.setArguments(bundle);
        // The tag is chosen by fragment type so that findFragmentByTag in onClick and
        // onActivityResult finds it; the last fallback is reached only for EditAddressFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment instanceof EditProfileFragment ? EditProfileFragment.TAG : (fragment instanceof EditEucationFragment ? EditEucationFragment.TAG : (fragment instanceof EditExperienceFragment ? EditExperienceFragment.TAG : EditAddressFragment.TAG))).commitNow();
    }

    /**
     * The back key always goes to handleBackPress and is consumed; other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home button goes through handleBackPress. Returning true for every item keeps all menu
     * items away from the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Points the shared reference back at this instance when it becomes visible again, in case
        // another instance replaced it.
        _instance = new WeakReference(this);
    }

    /**
     * Shows the skills picker with the current selection and sets the title to label. It sets
     * fromSkills, so that save copies the picker's choices and both save and back restore the
     * general fragment. The "SelectSkillsFragment" tag must match the lookup in onClick.
     */
    public void showSkillsFragment(String key, String label) {
        fromSkills = true;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedSkills", selectedSkills);
        Fragment fragment = new SelectSkillsFragment();
        headerBar.setActivityName(label, (AppCompatActivity) _instance.get(), true);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "SelectSkillsFragment").commitNow();
    }


}
