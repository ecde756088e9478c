/*
 * Routes a click to member selection when the isYMCAApp boolean resource is true, and otherwise
 * makes the fragment select all members.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.R

internal class AwardSelectionClickListener(private val fragment: AwardSelectionMemberScreen) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.resources.getBoolean(R.bool.isYMCAApp)) {
            fragment.showMemberSelection(true)
        } else {
            fragment.setAllMember()
        }
    }
}
