/*
 * Shows a single-choice dialog for a metadata field's options, with labels camel-cased and the
 * option matching the field text preselected. Picking an option writes its label to the field and
 * to the model value, and adds its key, found by index in model.options, to userSelectedOptions.
 * The positive button clears all three.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.Cache.KeyValue
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.utils.Utility

internal class SingleChoiceDialogListener(
    private val model: FileSubfieldModel,
    private val list: ArrayList<String?>,
    private val subField: View,
    private val docView: DocMetadataView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val singleAlert =
            AlertDialog.Builder(docView, R.style.AppCompatAlertDialogStyle)
        singleAlert.setTitle(Utility.toCamelCase(model.name))
        singleAlert.setIcon(0)
        singleAlert.setCancelable(true)
        val glst = list.toTypedArray() // this the array you used for creating list
        var i = 0
        var index = -1
        // Labels are compared with the field text before they are camel-cased, ignoring case; if
        // several match, the last one wins, and with no match index stays -1 so nothing is
        // preselected.
        while (i != glst.size) {
            if ((subField.findViewById<View>(R.id.value) as TextInputEditText).text.toString()
                    .equals(glst[i]!!.trim(), ignoreCase = true)
            ) {
                index = i
                model.userSelectedOptions.clear()
                model.userSelectedOptions.add((model.options[i] as KeyValue).key)
            }
            glst[i] = Utility.toCamelCase(glst[i])
            ++i
        }
        singleAlert.setPositiveButton(R.string.str_clear) { dialog, which ->
            (subField.findViewById<View>(R.id.value) as TextInputEditText).setText("")
            model.userSelectedValue = ""
            model.userSelectedOptions.clear()
        }
        singleAlert.setSingleChoiceItems(glst, index) { dialog, which ->
            val value = glst[which]
            (subField.findViewById<View>(R.id.value) as TextInputEditText).setText(value)
            // The stored value is the camel-cased label, not the raw list entry.
            model.userSelectedValue = value
            model.userSelectedOptions.clear()
            model.userSelectedOptions.add((model.options[which] as KeyValue).key)
            dialog.dismiss()
        }.create().show()
    }
}
