/*
 * Preference fragment with one checkbox that controls whether Google events may be sent. The
 * checkbox is backed by the boolean can_send_google_event in the settings shared preferences,
 * which defaults to true when the key is absent. onCreate loads the XML preferences and seeds the
 * checkbox from the stored value, and onPause writes the checkbox state back, so the stored value
 * changes only when the fragment pauses. The host must be an OCTrackingPrefScreen, because
 * getParentActivity casts getActivity() to that type.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.utils.Constants;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.IHttpTransactionListener;

public class OCTrackingPrefFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {


    protected static final String TAG = "OCTrackingPrefFragment";
    private IconCheckBoxPreference googleEventCheckBox;
    private boolean canSendGoogleEvent;
    private OCTrackingPrefScreen parentActivity;

    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    public OCTrackingPrefScreen getParentActivity() {
        // Caches the host lazily. Before the fragment is attached, getActivity() yields null and
        // the next call tries again. A host of any other type makes the cast throw
        // ClassCastException.
        if (parentActivity == null) {
            parentActivity = (OCTrackingPrefScreen) getActivity();
        }
        return parentActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WeakReference activityReference = new WeakReference(this);
        parentActivity = getParentActivity();
        parentActivity.getResources();
        // Preferences are loaded here rather than in the empty onCreatePreferences, and the
        // checkbox lookup below depends on that.
        addPreferencesFromResource(R.xml.oc_tracking_preferences);
        SharedPreferences settings = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so sending is allowed until the user turns it off and the fragment
        // pauses.
        canSendGoogleEvent = settings.getBoolean("can_send_google_event", true);

        googleEventCheckBox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("send_google_event_checkbox_preference");
        // The weak reference holds this fragment, so the fragment itself receives the checkbox
        // change callbacks.
        googleEventCheckBox.setOnPreferenceChangeListener((OCTrackingPrefFragment)activityReference.get());
        googleEventCheckBox.setChecked(canSendGoogleEvent);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor;
        // Reads the live checkbox state so any toggle made during this visit is saved. apply()
        // writes asynchronously.
        canSendGoogleEvent = googleEventCheckBox.isChecked();
        SharedPreferences prefs = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("can_send_google_event", canSendGoogleEvent);
        editor.apply();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Nothing is put into this editor, so nothing is stored here; persistence is left to
        // onPause. Returning true lets the checkbox accept the new value.
        SharedPreferences.Editor editor = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.apply();
        return true;
    }
}
