/*
 * Handles a pick in the poll type dialog. The chosen label from choices is written into the
 * fragment's poll choice item, and the custom choice and multiple vote sections are shown or
 * hidden to match. The dialog is then dismissed.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ms.engage.R

internal class PollTypeClickListener internal constructor(private val pollSettingFragment: PollSettingFragment, private val choices: Array<String>) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val item = pollSettingFragment.requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView)
        val pollTypetv = item.findViewById<TextView>(R.id.poll_choice_type)
        // i indexes choices directly, so the array must list the dialog's items in the same order.
        pollTypetv.text = choices[i]
        // Index 0 hides both sections. Any other index, such as 1, shows both and moves focus to
        // the custom choice field.
        if (i == 0) {
            pollSettingFragment.requireView().findViewById<LinearLayout>(R.id.pollCustomChoiceLayout).visibility = View.GONE
            pollSettingFragment.requireView().findViewById<LinearLayout>(R.id.pollMultipleVoteLayout).visibility = View.GONE
        } else {
            pollSettingFragment.requireView().findViewById<LinearLayout>(R.id.pollCustomChoiceLayout).visibility = View.VISIBLE
            pollSettingFragment.requireView().findViewById<EditText>(R.id.customChoiceEditText).requestFocus()
            pollSettingFragment.requireView().findViewById<LinearLayout>(R.id.pollMultipleVoteLayout).visibility = View.VISIBLE
        }
        di.dismiss()
    }
}
