/*
 * On click, asks the filter activity to attach the hashtags of the SUPER category.
 */
package com.ms.engage.ui.hashtag.fragment

import android.view.View

internal class SuperTagClickListener(private val listFragment: HashTagsListFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        listFragment.getFilterActivity().attacheCategoryHashTags("SUPER")
    }
} // End of Class
