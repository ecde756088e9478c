/*
 * On click, asks the filter activity to attach the hashtags of the FOLLOW category.
 */
package com.ms.engage.ui.hashtag.fragment

import android.view.View

internal class FollowTagClickListener(private val listFragment: HashTagsListFragment) :
    View.OnClickListener {

    override fun onClick(view: View) {
        listFragment.getFilterActivity().attacheCategoryHashTags("FOLLOW")
    }
} // End for Class
