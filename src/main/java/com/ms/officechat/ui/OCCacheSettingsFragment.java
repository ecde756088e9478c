/*
 * Shows the cache settings as a preference list with two entries. A checkbox decides whether
 * viewed files are cached and is stored as the boolean cache_viewed_files in the settings
 * SharedPreferences. A clear-cache entry opens a yes/no dialog, and confirming deletes the
 * temporary documents folder and recreates it empty. The checkbox value is written when it changes
 * and again in onPause. The fragment must be hosted by OCCacheSettingsScreen, whose
 * isActivityPerformed flag it raises on preference clicks and when a header logo closes the
 * screen.
 */
package com.ms.officechat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;

import java.io.File;
import java.lang.ref.WeakReference;

import ms.imfusion.comm.IHttpTransactionListener;

public class OCCacheSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, View.OnClickListener, Preference.OnPreferenceChangeListener {
    private Preference clearCachePreference;
    /**
     * Created anew on each clear-cache click; the yes and no branches of onClick cancel it, so
     * they need that click to have happened first.
     */
    private Dialog clearCacheDialog;
    /**
     * Mirror of the stored flag; it is true when the key has never been written.
     */
    private boolean cacheViewedFiles;
    private CheckBoxPreference viewedFilesCheckbox;
    public static String TAG = "OCCacheSettingsFragment";
    private OCCacheSettingsScreen screen;

    /**
     * Lazily casts the host activity once and caches it; a host of any other type makes the cast
     * throw ClassCastException.
     */
    private OCCacheSettingsScreen getScreen() {
        if (screen == null)
            screen = (OCCacheSettingsScreen) getActivity();

        return screen;
    }

    /**
     * Weak reference to this fragment, used when registering it as listener on the preferences and
     * the dialog buttons.
     */
    private WeakReference selfRef;

    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Either header logo closes the host screen; any other id that is neither yes nor no falls
        // through and does nothing.
        if (id != R.id.activity_title_logo && id != R.id.app_header_logo) {
            if (id == R.id.yes_btn_id) {
                clearCacheDialog.cancel();
                try
                {
                    // The folder is deleted whole, then recreated empty so the path exists again;
                    // a failure in either step is printed and ignored, and the dialog is already
                    // gone by then.
                    Utility.deleteFolder(new File(getString(R.string.sdcard_docs_temp_path)));
                    Utility.createDirectory(getString((R.string.sdcard_docs_temp_path)));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (id == R.id.no_btn_id) {
                clearCacheDialog.cancel();
            }
        } else {
            getScreen().isActivityPerformed = true;
            getActivity().finish();
            UiUtility.endActivityTransition(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selfRef = new WeakReference<>(this);
        getScreen().getResources();
        addPreferencesFromResource(R.xml.oc_other_preferences);
        // Both keys must exist in oc_other_preferences, because findPreference returns null for an
        // unknown key and the following listener call would then throw.
        clearCachePreference = getPreferenceScreen().findPreference("clear_cache_files_preference");
        clearCachePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) selfRef.get());

        SharedPreferences settingsPrefs = getActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Default true: with no stored value, the checkbox starts checked.
        cacheViewedFiles = settingsPrefs.getBoolean("cache_viewed_files", true);
        viewedFilesCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("cache_viewed_files_checkbox_preference");
        viewedFilesCheckbox.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) selfRef.get());
        viewedFilesCheckbox.setChecked(cacheViewedFiles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_with_simple_listview_only, container, false);
    }

    @Override
    public void onPause(){
        super.onPause();

        // Saves the checkbox state on every pause; apply writes asynchronously without blocking
        // the UI thread.
        cacheViewedFiles = viewedFilesCheckbox.isChecked();
		SharedPreferences settingsPrefs = getActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("cache_viewed_files", cacheViewedFiles);
        editor.apply();

    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value){
        SharedPreferences settingsPrefs = getActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsPrefs.edit();
        // Only the viewed-files checkbox is persisted, yet true is returned for any preference so
        // the new value is accepted.
        if (pref.compareTo(viewedFilesCheckbox) == 0) {
            editor.putBoolean("cache_viewed_files", (Boolean) value);
            editor.apply();
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        getScreen().isActivityPerformed = true;
        // The dialog is built only for the clear-cache entry, but the host flag above is set for
        // any clicked preference.
        if(pref.compareTo(clearCachePreference)==0)
        {
            clearCacheDialog = new AppCompatDialog(getScreen(),R.style.AppCompatAlertDialogStyle);
            clearCacheDialog.setTitle(R.string.str_clear_cached_files);
            clearCacheDialog.setContentView(R.layout.clear_cached_files_dialog);
            clearCacheDialog.findViewById(R.id.yes_btn_id).setOnClickListener((View.OnClickListener) selfRef.get());
            clearCacheDialog.findViewById(R.id.no_btn_id).setOnClickListener((View.OnClickListener) selfRef.get());
            clearCacheDialog.show();
        }
        // Returning false leaves the click unconsumed, so the framework's default handling still
        // runs.
        return false;
    }
}
