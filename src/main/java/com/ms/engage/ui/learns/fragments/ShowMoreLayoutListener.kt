/*
 * After each layout pass, shows the fragment's showMore view when textView spans more than four
 * lines and hides it otherwise, so the view follows later text changes.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.ms.engage.R

internal class ShowMoreLayoutListener(private val fragment: CourseInfoFragment,
                                     private val textView: TextView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (textView.lineCount > 4)
            fragment.requireView().findViewById<TextView>(R.id.showMore).visibility = View.VISIBLE
        else
            fragment.requireView().findViewById<TextView>(R.id.showMore).visibility = View.GONE
    }
}
