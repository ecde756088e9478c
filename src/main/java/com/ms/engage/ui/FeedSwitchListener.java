/*
 * Switch handler that stores the switch state in the invite activity's generateFeed field, which
 * is read later when the invite request is sent.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

class FeedSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final InviteGuestUserActivity activity;

    FeedSwitchListener(InviteGuestUserActivity inviteGuestUserActivity) {
        this.activity = inviteGuestUserActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The request expects a "Y"/"N" flag for feed generation
        activity.generateFeed = b ? "Y" : "N";
    }
}
