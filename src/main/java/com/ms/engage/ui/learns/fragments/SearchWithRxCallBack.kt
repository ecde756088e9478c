/*
 * Runs each debounced filter query for a BaseSectionLearningFragment. It switches the list between
 * the main adapter and the search adapter, toggles the summary header, and filters the search
 * adapter by the trimmed key.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.model.LearnModel
import com.ms.engage.ui.CallBack
import com.ms.engage.utils.Constants

class SearchWithRxCallBack : CallBack {

    private val fragment: BaseSectionLearningFragment

    constructor(fragment: BaseSectionLearningFragment) {
        this.fragment = fragment
    }

    override fun search(searchKey: String) {
        try {
            // searchData is rebuilt from every section's courses only when it is empty. The
            // contains check keeps a course listed in several sections from appearing twice.
            if (fragment.searchData.isEmpty()) {
                for (lms in fragment.listData) {
                    for (lm in lms.courses as ArrayList<LearnModel>) {
                        if (!fragment.searchData.contains(lm as LearnModel)) {
                            fragment.searchData.add(lm)
                        }
                    }
                }
            }


            // An empty key restores the section list. A non-empty key creates the search adapter
            // only if none is attached yet.
            if (searchKey.isEmpty()) {
                fragment.resetMainAdapter()
            } else {
                if (fragment.courseCatalogAdapter == null) {
                    fragment.setSearchAdapter()
                }
            }
            fragment.showHeaderDetails(searchKey.isEmpty())
            if (fragment.courseCatalogAdapter != null) {
                fragment.courseCatalogAdapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })

                val bShowEndPager = if (fragment.listData.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()) {
                    true
                } else {
                    false
                }

                if (bShowEndPager) {
                    fragment.activity!!.runOnUiThread(Runnable {
                        fragment.courseCatalogAdapter!!.isFooter = bShowEndPager
                        fragment.courseCatalogAdapter!!.notifyDataSetChanged()
                    })
                } else {
                    fragment.courseCatalogAdapter!!.isFooter = bShowEndPager
                }
            }

        } catch (e: Exception) {
            // Any exception, such as a failed cast of courses, is only printed, and that query
            // leaves the list as it was.
            e.printStackTrace()
        }
    }
}
