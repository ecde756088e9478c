/*
 * Toggles one hashtag in or out of the chooser's compose selection, then refreshes the count view.
 */
package com.ms.engage.ui.hashtag.fragment

import android.view.View
import android.widget.FrameLayout

import com.ms.engage.R
import com.ms.engage.model.HashtagModel

internal class HashTagSelectClickListener(private val chooserFragment: HashTagChooserFragment, private val toggleLayout: FrameLayout, private val hashTag: HashtagModel, private val tagView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // The background doubles as the selected flag, so clearing it with resource 0 and removing
        // the id keep the view and the map in step.
        if (toggleLayout.background != null) {
            toggleLayout.setBackgroundResource(0)
            chooserFragment.selectedHashTagsForCompose.remove(hashTag.id)
        } else {
            toggleLayout.setBackgroundResource(R.drawable.hashtag_selected_bg)
            // The map is keyed by id, so selecting the same tag again keeps one entry.
            chooserFragment.selectedHashTagsForCompose[hashTag.id!!] = hashTag
        }
        chooserFragment.updateHashCountView(tagView)
    }
} // End of Class
