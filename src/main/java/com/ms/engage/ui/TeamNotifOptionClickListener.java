/*
 * Click listener for one row in a team notification options list; a tap records that row's option
 * in the adapter and refreshes the list.
 */
package com.ms.engage.ui;

import android.view.View;

public final class TeamNotifOptionClickListener implements View.OnClickListener {
    public final TeamNotificationSettingsFragment.TeamNotifOptionAdapter adapter;
    public final int option;

    @Override
    public final void onClick(View view) {
        TeamNotificationSettingsFragment.TeamNotifOptionAdapter adapter = this.adapter;
        adapter.selectedPosition = this.option;
        adapter.notifyDataSetChanged();
        // Flags the fragment that its settings have changed.
        adapter.fragment.isDirty = true;
    }

    public TeamNotifOptionClickListener(TeamNotificationSettingsFragment.TeamNotifOptionAdapter teamNotifOptionAdapter, int option) {
        this.adapter = teamNotifOptionAdapter;
        this.option = option;
    }
}
