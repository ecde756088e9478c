/*
 * Applies a choice from a single-choice dialog. For the first two positions it shows the chosen
 * item's text in textView and stores the index in the fragment's pollNotifyPosition.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.widget.TextView

internal class PollSettingClickListener(
    private val fragment: PollSettingFragment,
    private val textView: TextView,
    private val items: Array<String>
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {

            0 -> {
                textView.setText(items[0])
                fragment.pollNotifyPosition = 0
                dialog.dismiss()
            }

            1 -> {
                textView.setText(items[1])
                fragment.pollNotifyPosition = 1
                dialog.dismiss()
            }

        }

        // Any which other than 0 or 1 leaves the text and position unchanged but still closes the
        // dialog.
        dialog.dismiss()
    }
}
