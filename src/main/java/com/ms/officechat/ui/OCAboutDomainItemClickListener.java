/*
 * Saves the index of the tapped domain row as the domain URL preference in the app settings file.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.utils.Constants;

class OCAboutDomainItemClickListener implements AdapterView.OnItemClickListener {
    final OCAbout about;

    OCAboutDomainItemClickListener(OCAbout about) {
        this.about = about;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences settings = about.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.DOMAIN_URL_PREF, position);
        // commit writes synchronously, so the value is stored before the method returns. What gets
        // saved is the row index, for example 0 for the first row, not the row's text.
        editor.commit();
    }
}
