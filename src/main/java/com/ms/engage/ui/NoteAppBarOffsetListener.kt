/*
 * Shows the bottom view only when the app bar has collapsed down to its toolbar, and hides it at
 * every other offset.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

internal class NoteAppBarOffsetListener(private val notesView: NotesDetailsViewKt) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Collapsed means the offset equals the toolbar height minus the app bar height, so a 400
        // px bar with a 100 px toolbar gives -300.
        if (verticalOffset == -notesView.findViewById<AppBarLayout>(R.id.app_bar)
                .getHeight() + notesView.findViewById<Toolbar>(R.id.toolbar).getHeight()
        ) notesView.findViewById<View>(R.id.bottomView).show()
        else notesView.findViewById<View>(R.id.bottomView).hide()
    }
}
