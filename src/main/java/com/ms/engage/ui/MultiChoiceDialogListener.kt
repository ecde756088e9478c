/*
 * Shows a multi-choice dialog for a metadata field's options and writes the checked labels back to
 * the field and the model. Checked states live in a BooleanArray stored as the value box's tag.
 * The array is seeded from the box's current text, updated on each toggle and read back on OK.
 * Labels in list and entries in model.options are matched by index, so both must have the same
 * order and length.
 */
package com.ms.engage.ui

import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.Cache.KeyValue
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel
import java.util.Locale

internal class MultiChoiceDialogListener(
    private val model: FileSubfieldModel,
    private val list: ArrayList<String?>,
    private val subField: View,
    private val docView: DocMetadataView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val multiAlert =
            AlertDialog.Builder(docView, R.style.AppCompatAlertDialogStyle)
        multiAlert.setTitle(model.name)
        multiAlert.setIcon(0)
        multiAlert.setCancelable(true)
        val glst =
            list.toTypedArray() // this the array you used for creating list
        val selected = BooleanArray(list.size)
        val editText = subField.findViewById<View>(R.id.value) as TextInputEditText
        val text = editText.text.toString()
        // Options are pre-checked when one comma-separated entry of the current field text equals their label, ignoring case.
        if (!TextUtils.isEmpty(text)) for (j in list.indices) {
            selected[j] = text.lowercase(Locale.getDefault()).split(",")
                .any { it.trim() == list[j]!!.lowercase(Locale.getDefault()).trim() }
        }
        (subField.findViewById<View>(R.id.value) as TextInputEditText).tag = selected
        multiAlert.setPositiveButton(
            docView.getString(R.string.ok)
        ) { dialog, which ->
            val selected =
                (subField.findViewById<View>(R.id.value) as TextInputEditText).tag as BooleanArray
            // Each checked label is appended as a space, the label, a space and a comma, and the
            // last comma is dropped, so checking A and B gives " A , B ", which the comma split
            // above parses back.
            var value = ""
            model.userSelectedOptions.clear()
            for (k in selected.indices) {
                if (selected[k]) {
                    value += " " + glst[k] + " ,"
                    // Each key is added once, in option order, and the key list is rebuilt from
                    // scratch on every OK.
                    if (!model.userSelectedOptions.contains((model.options[k] as KeyValue).key)) model.userSelectedOptions.add(
                        (model.options[k] as KeyValue).key
                    )
                }
            }
            if (value.isNotEmpty()) {
                value = value.substring(0, value.length - 1)
            } else {
                model.userSelectedOptions.clear()
            }
            (subField.findViewById<View>(R.id.value) as TextInputEditText).setText(
                value
            )
            // With nothing checked, the field text and the model value both become empty.
            model.userSelectedValue = value
            dialog.dismiss()
        }
        multiAlert.setMultiChoiceItems(glst, selected) { dialog, which, isChecked ->
            val selected =
                (subField.findViewById<View>(R.id.value) as TextInputEditText).tag as BooleanArray
            // The tag holds the same array the dialog was built with, so each toggle updates the
            // state that OK reads.
            selected[which] = isChecked
            (subField.findViewById<View>(R.id.value) as TextInputEditText).tag = selected
        }.create().show()
    }
}
