/*
 * Shows all notes from Cache.allNotes inside the notes screen that BaseNotesFragment provides.
 * handleUI handles messages with what 1 and arg1 528 itself and passes every other message to the
 * base class. For those messages, arg2 4 shows a toast with the message text and stops the refresh
 * and progress views, while any other arg2 records whether the response was empty and rebuilds the
 * list. Paging requests pass the number of cached notes as the offset, while pull to refresh
 * starts again at offset 0.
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
import com.ms.engage.widget.MAToast

class AllNotesFragment : BaseNotesFragment() {

    companion object {

        var instanceObj: AllNotesFragment? = null

        /**
         * Each call creates a new fragment and replaces the stored instanceObj, so instanceObj
         * refers to the most recently created instance.
         */
        fun getInstance(): AllNotesFragment {
            instanceObj = AllNotesFragment()
            return instanceObj as AllNotesFragment
        }

        const val TAG: String = "AllNotesFragment"
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> when (message.arg1) {
                528 -> if (message.arg2 == 4) {
                    MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
                    isReqSend = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                } else {
                    isReqSend = false
                    if (message.obj != null) {
                        // A count of zero in obj sets isGotEmpty, which stops setListData from
                        // sending another request while the list stays empty.
                        isGotEmpty = message.obj as Int == 0
                    }
                    setListData(false)
                }
                else -> super.handleUI(message)
            }
            else -> super.handleUI(message)
        }
    }

    override fun onRefresh() {
        RequestUtility.getAllNotes(parentActivity, 0, parentActivity.selectedFilter)
    }

    override fun sendRequest() {
        // The offset is the current cache size, so with 20 cached notes the next request starts at
        // 20.
        RequestUtility.getAllNotes(parentActivity, Cache.allNotes.size, parentActivity.selectedFilter)
    }

    override fun setEmptyViewText() {
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.all_notes_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(getString(R.string.str_format_no_available), parentActivity.configNoteName)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.allNotes.size > 0) {
            notesList.addAll(Cache.allNotes as Collection<NoteModel>)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // A request is sent only when nothing is cached, showList is false and the last response
        // was not empty, which keeps empty responses from looping into new requests.
        if (notesList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // A pending force refresh runs once after the list is shown, unless the refresh came
            // from a post notification. The flag is cleared before the refresh so it does not run
            // again.
            if (Cache.allNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.allNotesForceRefresh = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
