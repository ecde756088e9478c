/*
 * Opens a date-only picker when a document metadata field is clicked, starting from the model's
 * stored value. A chosen date is shown formatted in the field's value box, kept as a Date in that
 * box's tag, and stored on the model in epoch seconds. Clear empties all three.
 */
package com.ms.engage.ui

import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.utils.TimeUtility
import android.view.View
import java.util.Date

class DateFieldClickListener(
    private val model: FileSubfieldModel,
    private val subField: View,
    private val docView: DocMetadataView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        var initDate = Date()
        if (!model.userSelectedValue.isNullOrEmpty()) {
            // Values of up to 10 digits are treated as epoch seconds and padded to milliseconds,
            // so a 10-digit value gains three zeros and becomes 13 digits; the padded string is
            // written back to the model.
            if (model.userSelectedValue!!.length <= 10) {
                model.userSelectedValue += "000"
            }
            // A value that is not numeric leaves the picker starting at the current time.
            model.userSelectedValue!!.toLongOrNull()?.let { initDate = Date(it) }
        }
        val dateTimePicker = SlideDateTimePicker.Builder(docView.supportFragmentManager)
            .setListener(object : SlideDateTimeListener() {
                override fun onDateTimeSet(date: Date) {
                    val formattedTime = TimeUtility.formatTimeOfFeedToString(date.time, "")
                    (subField.findViewById<View>(R.id.value) as TextInputEditText).setText(
                        formattedTime
                    )
                    (subField.findViewById<View>(R.id.value) as TextInputEditText).tag = date
                    // A 13-digit millisecond time is divided by 1000 before it is stored, matching
                    // the seconds form read above; a time of any other length is stored unchanged.
                    if (date.time.toString().length == 13) {
                        model.userSelectedValue = (date.time / 1000).toString()
                    } else {
                        model.userSelectedValue = date.time.toString()
                    }
                }

                override fun onDateTimeCancel() {}
                override fun onDateTimeClear() {
                    (subField.findViewById<View>(R.id.value) as TextInputEditText).setText(
                        ""
                    )
                    (subField.findViewById<View>(R.id.value) as TextInputEditText).tag = null
                    model.userSelectedValue = ""
                }
            }).setInitialDate(initDate).setMaxDate(null)
        // Clear is offered only when the field already shows text.
        dateTimePicker
            .setShowClear((subField.findViewById<View>(R.id.value) as TextInputEditText).length() > 0)
            .setShowDateOnly(true).hideYear(false).build().show()
    }
}
