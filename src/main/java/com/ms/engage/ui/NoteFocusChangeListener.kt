/*
 * When the note's view loses focus, runs script in the web view to close the editor's context
 * menu; gaining focus does nothing.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.R
import com.ms.engage.widget.NestedWebViewForNote

internal class NoteFocusChangeListener(private val notesView: NotesDetailsViewKt) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) notesView.findViewById<NestedWebViewForNote>(R.id.webView)
            .evaluateJavascript("ckeditorNotesModule.closeContextMenu()", null)
    }
}
