/*
 * Stores the picked domain row index in the settings preferences and closes the gesture dialog. It
 * then clears EngageApp.mTrackers, but only when a push service instance exists.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;

class SignUpDomainItemClickListener implements AdapterView.OnItemClickListener {
    private final NewSignUpScreen screen;

    SignUpDomainItemClickListener(NewSignUpScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences settings = screen.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.DOMAIN_URL_PREF, position);
        editor.commit();
        screen.gestureDialog.dismiss();
        // Without a running push service the trackers are left as they are. The preference write
        // and the dismiss have already happened by this point either way.
        if (PushService.getPushService() != null) {
            EngageApp application = (EngageApp) PushService.getPushService().getApplication();
            EngageApp.mTrackers.clear();
        }
    }
}
