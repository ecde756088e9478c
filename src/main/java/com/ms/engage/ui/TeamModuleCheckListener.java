/*
 * Copies a checkbox state into a TeamModule's enabledAtTeamLevel flag. Every change, whether
 * checked or unchecked, also marks the adapter's fragment as dirty.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.model.TeamModule;

public final class TeamModuleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TeamModuleAdapter adapter;
    public final TeamModule module;

    public TeamModuleCheckListener(TeamModuleAdapter teamModuleAdapter, TeamModule teamModule) {
        this.adapter = teamModuleAdapter;
        this.module = teamModule;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TeamModuleAdapter teamModuleAdapter = this.adapter;
        TeamModule teamModule = this.module;
        teamModuleAdapter.getClass();
        if (isChecked) {
            teamModule.enabledAtTeamLevel = true;
        } else {
            teamModule.enabledAtTeamLevel = false;
        }
        teamModuleAdapter.fragment.isDirty = true;
    }
}
