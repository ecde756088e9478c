package com.ms.engage.ui

import android.view.View
import android.widget.CheckBox
import com.ms.engage.R
import com.ms.engage.utils.PulsePreferencesUtility

/**
 * The close button of the About screen's domain dialog: saves the footer checkbox under
 * "show_oc_premium", synchronously, then closes the dialog.
 */
internal class AboutPulseDismissClickListener(private val about: About) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = about.optionsDialog ?: return
        val checkBox = dialog.findViewById<CheckBox>(R.id.chkbox1)
        if (checkBox != null) {
            PulsePreferencesUtility.get(about).edit().putBoolean("show_oc_premium", checkBox.isChecked).commit()
        }
        dialog.dismiss()
    }
}
