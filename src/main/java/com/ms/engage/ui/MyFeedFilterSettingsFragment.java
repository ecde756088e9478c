/*
 * Settings page with two switches for the primary and secondary My Feeds filters. The switches
 * start from ConfigurationCache. Any change marks the page dirty, and when the server lacks filter
 * support, turning one switch off forces the other on. The host NotificationSetting calls
 * sendSaveData to send the choice to the server, or to go back when nothing changed. It calls
 * saveFeedFilterSettings to copy the switches into the cache and shared preferences.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class MyFeedFilterSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public static String TAG = "MyFeedFilterSettingsFragment";

    SwitchCompat primaryFilterSwitch;
    SwitchCompat secondaryFilterSwitch;
    /**
     * Holds this fragment weakly; it is used to register the fragment as the listener for both
     * switches.
     */
    private WeakReference selfRef;
    /**
     * When false, onCheckedChanged keeps at least one switch on; when true, that rule is dropped
     * and sendSaveData checks a tab count instead.
     */
    boolean serverSupportsFilters = false;
    public boolean isDirty = false;
    /**
     * Count of feed tabs selected elsewhere, supplied through setPreviousSelectedTabCount before
     * saving.
     */
    private int previousSelectedTabCount = 0;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Tags are compared by reference, which matches here because each switch's tag is set to
        // the same constant object it is compared against.
        if (compoundButton.getTag() != null && !serverSupportsFilters) {
            if (compoundButton.getTag() == Constants.MY_FEEDS_PRIMARY_FILTER) {
                // Turning primary off forces secondary on. If secondary is already on,
                // setChecked(true) changes nothing and fires no further callback.
                if (!isChecked) secondaryFilterSwitch.setChecked(true);
            } else if (compoundButton.getTag() == Constants.MY_FEEDS_SECONDARY_FILTER) {
                if (!isChecked) primaryFilterSwitch.setChecked(true);
            }
        }
        // Set for any change, including one forced by the rule above.
        isDirty = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_feeds_filter_layout, container, false);
        selfRef = new WeakReference<>(this);

        NotificationSetting activity = (NotificationSetting) getActivity();

        if (activity != null)
            activity.headerBar.setActivityName(getString(R.string.str_my_feed_settings), activity, true);

        primaryFilterSwitch = view.findViewById(R.id.primary_feed_filter_setting_switch);
        secondaryFilterSwitch = view.findViewById(R.id.secondary_feed_filter_setting_switch);

        primaryFilterSwitch.setChecked(ConfigurationCache.myFeedsPrimaryFilterEnabled);
        secondaryFilterSwitch.setChecked(ConfigurationCache.myFeedsSecondaryFilterEnabled);

        primaryFilterSwitch.setTag(Constants.MY_FEEDS_PRIMARY_FILTER);
        secondaryFilterSwitch.setTag(Constants.MY_FEEDS_SECONDARY_FILTER);

        // Listeners are attached after the initial setChecked calls, so loading the cached state
        // does not mark the page dirty.
        primaryFilterSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) selfRef.get());
        secondaryFilterSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) selfRef.get());

        // In the team-health build the flag stays false, so the at-least-one-switch rule always
        // applies there.
        if (!getResources().getBoolean(R.bool.isTeamHealthApp))
            serverSupportsFilters = Utility.isServerVersion13_1(getContext());

        return view;
    }

    /**
     * The cache is updated even when no activity is attached; preferences are written only when
     * one is.
     */
    protected void saveFeedFilterSettings() {
        ConfigurationCache.myFeedsPrimaryFilterEnabled = primaryFilterSwitch.isChecked();
        ConfigurationCache.myFeedsSecondaryFilterEnabled = secondaryFilterSwitch.isChecked();

        NotificationSetting activity = (NotificationSetting) getActivity();
        if (activity != null) {
            SharedPreferences.Editor edit = activity.preferences.edit();
            edit.putBoolean(Constants.MY_FEEDS_PRIMARY_FILTER, ConfigurationCache.myFeedsPrimaryFilterEnabled);
            edit.putBoolean(Constants.MY_FEEDS_SECONDARY_FILTER, ConfigurationCache.myFeedsSecondaryFilterEnabled);
            edit.commit();
        }
    }

    /**
     * With changes, validates and sends the filter state to the server behind a progress dialog;
     * without changes, just goes back.
     */
    protected void sendSaveData() {
        NotificationSetting activity = (NotificationSetting) getActivity();

        if (isDirty) {
            if (serverSupportsFilters) {
                // Example: previous count 0 with both switches off gives 0, so an alert is shown
                // and nothing is sent; previous count 0 with either switch on gives 1, which
                // passes.
                int tabCount = previousSelectedTabCount;
                if (primaryFilterSwitch.isChecked() || secondaryFilterSwitch.isChecked())
                    tabCount++;
                if (tabCount < 1) {
                    UiUtility.showAlertDialog(getActivity(), getString(R.string.min_feed_count), "").show();
                    return;
                }
            }

            if (activity != null) {
                ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, "1");
                // The argument array must have at least five entries: index 4 takes the place of
                // isFeedTeamFilterEnable and indices 0 to 3 take the place of the primary-only,
                // secondary-only, mentions-only and pinned-only cache flags used in the else
                // branch.
                if (getArguments() != null && getArguments().getBooleanArray("updated_flags") != null) {
                    boolean[] flags = getArguments().getBooleanArray("updated_flags");
                    RequestUtility.setFeedFilterChange(activity, flags[4], primaryFilterSwitch.isChecked(), secondaryFilterSwitch.isChecked(), flags[0], flags[1], flags[2], flags[3]);

                } else {
                    RequestUtility.setFeedFilterChange(activity, Engage.isFeedTeamFilterEnable, primaryFilterSwitch.isChecked(), secondaryFilterSwitch.isChecked(), ConfigurationCache.primaryOnlyFilterEnabled, ConfigurationCache.secondaryOnlyFilterEnabled, ConfigurationCache.mentionsOnlyFilterEnabled, ConfigurationCache.pinnedOnlyFilterEnabled);
                }
            }
        } else {
            activity.handleBack();
        }
    }

    public void setPreviousSelectedTabCount(int previousSelectedTabCount) {
        this.previousSelectedTabCount = previousSelectedTabCount;
    }
}
