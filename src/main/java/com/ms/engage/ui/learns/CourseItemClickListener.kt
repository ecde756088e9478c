/*
 * Handles the course details more-options menu, keyed by the string resource id in each row's tag.
 * Watch or unwatch flips the course's pinned flag locally and sends the course to pinUnpinCourse.
 * Share copies the course link to the clipboard and shows a toast. The popup is dismissed
 * afterwards in every case.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import ms.imfusion.comm.ICacheModifiedListener

internal class CourseItemClickListener(private val activity: CourseDetailsActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        when (view.tag as Int) {
            R.string.str_watch, R.string.str_dm_unwatch_it -> {
                // The flag is flipped before the request, so pinUnpinCourse receives the new
                // state.
                activity.learnModel!!.isPinned = activity.learnModel!!.isPinned.not()
                RequestUtility.pinUnpinCourse(BaseActivity.baseIntsance.get() as ICacheModifiedListener, activity.learnModel!!)
            }
            // Share does nothing when no course model is loaded, and the toast appears only if
            // copytext reports success.
            R.string.str_share -> if (activity.learnModel != null) {
                if (Utility.copytext(activity.learnModel!!.mLink, activity.instance.get() as Context)) {
                    MAToast.makeText(activity.instance.get() as Context, activity.getString(R.string.copy_to_clipboard),  Toast.LENGTH_SHORT)
                }
            }
        }
        activity.moreOptionsPopup.dismiss()
    }

}
