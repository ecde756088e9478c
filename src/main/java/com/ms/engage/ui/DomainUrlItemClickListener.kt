package com.ms.engage.ui

import android.view.View
import android.widget.AdapterView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.SettingPreferencesUtility

/**
 * A row of the About screen's domain dialog: saves the tapped position as the domain index,
 * synchronously. The dialog stays open.
 */
internal object DomainUrlItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        SettingPreferencesUtility.get(parent.context).edit().putInt(Constants.DOMAIN_URL_PREF, position).commit()
    }
}
