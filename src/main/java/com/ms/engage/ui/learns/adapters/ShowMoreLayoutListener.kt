/*
 * After each layout pass, shows the showMore view under rootView when textView wraps to more than
 * three lines, and removes it from layout otherwise.
 */
package com.ms.engage.ui.learns.adapters

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.ms.engage.R

internal class ShowMoreLayoutListener constructor(private val textView: TextView, private val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (textView.lineCount > 3) {
            rootView.findViewById<TextView>(R.id.showMore).visibility = View.VISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.showMore).visibility = View.GONE
        }
    }
}
