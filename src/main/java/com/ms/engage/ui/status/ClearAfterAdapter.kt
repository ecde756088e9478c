/*
 * Supplies the ClearAfter choices to a list view, showing each choice's name as a single text row.
 */
package com.ms.engage.ui.status

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.ms.engage.R
import com.ms.engage.model.ClearAfter

class ClearAfterAdapter(
    private val activity: Activity,
    private val clearAfters: Array<ClearAfter>
) : ArrayAdapter<ClearAfter>(activity, R.layout.single_choice_layout, clearAfters) {

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call and convertView is not reused, hence the suppressed
        // ViewHolder lint; the layout's root must be a TextView or the cast throws.
        val view = (LayoutInflater.from(activity).inflate(R.layout.clear_after_item_layout, null, true) as TextView).apply { text = clearAfters[position].name }
        return view
    }
}
