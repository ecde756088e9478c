/*
 * Clears the hashtag selection and closes the filter screen. It empties the selected tag in Cache,
 * saves that empty value under HASH_TAG_SELECTED_ID, then finishes the activity with RESULT_OK.
 */
package com.ms.engage.ui.hashtag.fragment

import android.app.Activity
import android.view.View

import com.ms.engage.Cache.Cache

internal class ClearSelectionClickListener(private val listFragment: HashTagsListFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        Cache.selectedHashTag = ""

        val prefsEditor = listFragment.getFilterActivity().mPrefs
        // The `!!` throws if the activity has no preferences, before any result is set or the
        // screen closes.
        prefsEditor!!.edit().putString(
            "HASH_TAG_SELECTED_ID",
            Cache.selectedHashTag
        ).commit()

        listFragment.getFilterActivity().setResult(Activity.RESULT_OK)
        listFragment.getFilterActivity().isActivityPerformed = true
        listFragment.getFilterActivity().finish()
    }
} // End of Class
