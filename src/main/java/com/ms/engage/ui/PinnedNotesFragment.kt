/*
 * Shows the pinned notes held in Cache.pinnedNotes, and loads them through
 * RequestUtility.getPinnedNotes with the activity's selected filter. Results arrive in handleUI as
 * a what=1, arg1=530 message. When arg2 is 4, the message carries an error text that is shown as a
 * toast. Any other arg2 carries the number of notes received and leads to setListData. setListData
 * either shows the cached notes or, if nothing can be shown yet, shows the progress bar and
 * requests the next page.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class PinnedNotesFragment : BaseNotesFragment() {

    companion object {
        const val TAG = "PinnedNotesFragment"
        var instanceObj: PinnedNotesFragment? = null


        /**
         * Creates a new PinnedNotesFragment and stores it as the current instance.
         */
        fun getInstance(): PinnedNotesFragment {
            // Each call replaces instanceObj with a new fragment.
            instanceObj = PinnedNotesFragment()
            return instanceObj as PinnedNotesFragment
        }
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    530 -> {
                        if (message.arg2 == 4) {
                            MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
                            isReqSend = false
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                        } else {
                            isReqSend = false

                            if (message.obj != null) {
                                // message.obj is read as an Int count. A count of 0 sets
                                // isGotEmpty, and a null obj leaves the previous value.
                                isGotEmpty = message.obj as Int == 0
                            }
                            // Passing false means the list only builds if the cache has notes or
                            // one of the other conditions in setListData holds.
                            setListData(false)
                        }
                    }
                    else -> {
                        super.handleUI(message)
                    }
                }
            }
            else -> {
                super.handleUI(message)
            }
        }
    }

    override fun onRefresh() {
        // Refresh asks from offset 0, while sendRequest asks from the number of notes already
        // cached; for example, 20 cached notes gives offset 20.
        RequestUtility.getPinnedNotes(parentActivity, 0, parentActivity.selectedFilter)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implemented method
    ///////////////////////////////////////////////////////////////////////////

    override fun sendRequest() {
        RequestUtility.getPinnedNotes(
            parentActivity,
            Cache.pinnedNotes.size,
            parentActivity.selectedFilter
        )
    }

    override fun setEmptyViewText() {
        val pinText = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        pinText.text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.pinned_notes))
        val emptyIcon = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        emptyIcon.setImageResource(R.drawable.pinned_notes_empty)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.pinnedNotes.size > 0) {
            notesList.addAll(Cache.pinnedNotes as Collection<NoteModel>)
        }
        val swipeLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeLayout.isRefreshing = false
        // Because && binds tighter than ||, the list is shown in four cases: there are notes;
        // showList is true; the last reply was empty and no pin or unpin was performed; or the
        // network is unavailable. In the offline case users see the empty view instead of a new
        // request.
        if (notesList.isNotEmpty() || showList || isGotEmpty && !Cache.isNotePinUnpinPerformed || !Utility.isNetworkAvailable(
                parentActivity
            )
        ) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // pinnedNotesForceRefresh is cleared before refreshing, so each time the flag is set
            // gives one forced refresh. The refresh is skipped when Cache.isFromPostNotification
            // is set.
            if (Cache.pinnedNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.pinnedNotesForceRefresh = false
                val swipeRefreshLayout =
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.isRefreshing = true
                onRefresh()
            }
        } else {
            // Clearing the pin/unpin flag lets a later empty reply satisfy the isGotEmpty case of
            // the condition above.
            Cache.isNotePinUnpinPerformed = false
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
