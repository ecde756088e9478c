/*
 * Passes a tapped skill chip and its skill name to the activity, then marks the activity as
 * changed.
 */
package com.ms.engage.ui.learns

import android.view.View
import com.google.android.material.chip.Chip

// ── SelectLearnSkillChipListener ────────────────────────────────────────
// OnClickListener for a skill chip in SelectLearnSkillActivity.
internal class SelectLearnSkillChipListener(
    private val activity: SelectLearnSkillActivity,
    private val skillName: String,
    private val chip: Chip
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.handleChipSelected(skillName, chip)
        // Set on every tap, whatever handleChipSelected did.
        activity.isDirty = true
    }
}
