/*
 * On click, selects all members or opens member selection, depending on a boolean resource flag.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.R

internal class AwardMemberClickListener(val screen: AwardSelectionMemberScreen) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (screen.resources.getBoolean(R.bool.isYMCAApp)) screen.setAllMember() else screen.showMemberSelection(true)
    }
}
