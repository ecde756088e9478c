/*
 * Shows the shared notes held in Cache.sharedNotes in a pull-to-refresh list. It requests them
 * through RequestUtility with the parent activity's selected filter and the cached count as
 * offset. handleUI handles what-1 messages for request type 531. Arg2 4 shows the error as a toast
 * and stops both spinners, while any other value records whether zero notes came back and redraws
 * through setListData(false). Other messages go to the base class.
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

class SharedNotesFragment : BaseNotesFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun handleUI(message: Message) {
        if (message.what == 1) {
            val what = message.arg1
            if (what == 531) {
                val arg2 = message.arg2
                if (arg2 == 4) {
                    val errorMessage = message.obj.toString()
                    MAToast.makeText(parentActivity, errorMessage, Toast.LENGTH_SHORT)
                    isReqSend = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // The progress bar is hidden here because setListData is not called on
                    // failure, and nothing else would hide it.
                    requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                } else {
                    isReqSend = false
                    // obj is read as the number of notes returned. A value of 0 sets isGotEmpty,
                    // so the following setListData(false) shows the empty view instead of
                    // requesting again. A null obj keeps the previous value.
                    if (message.obj != null) isGotEmpty = message.obj as Int == 0
                    setListData(false)
                }
            } else super.handleUI(message)
        } else super.handleUI(message)
    }

    override fun onRefresh() {
        // The list is emptied first and the request starts from offset 0. setListData refills it
        // from the cache later.
        notesList.clear()
        RequestUtility.getSharedNotes(parentActivity, 0, parentActivity.selectedFilter)
    }

    override fun sendRequest() {
        // Paging continues from the cached count, so with 15 notes cached the next request starts
        // at 15.
        RequestUtility.getSharedNotes(parentActivity, Cache.sharedNotes.size,
            parentActivity.selectedFilter )
    }

    override fun setEmptyViewText() {
        val showMessage: TextView = requireView().findViewById(R.id.offline_empty_text_view)
        // The shared-notes label is inserted into the general format string.
        showMessage.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.shared_notes)
        )
        val img: ImageView = requireView().findViewById(R.id.offline_empty_img_view)
        img.setImageResource(R.drawable.all_notes_empty)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.sharedNotes.size > 0) notesList.addAll(Cache.sharedNotes as Collection<NoteModel>)
        val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        val progressBar: View = requireView().findViewById(R.id.progressBar)
        // A request is sent only when nothing is cached, the caller did not ask to show the list,
        // and the server has not reported an empty result. Otherwise the list is drawn, even if it
        // is empty.
        if (notesList.isEmpty() && !showList && !isGotEmpty) {
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            progressBar.visibility = View.GONE
            buildListView()
        }
    }

    companion object {
        const val TAG: String = "SharedNotesFragment"

        var instanceObj: SharedNotesFragment? = null

        fun getInstance(): SharedNotesFragment {
            // Each call creates a new fragment and overwrites instanceObj, which therefore holds
            // only the most recent one.
            instanceObj = SharedNotesFragment()
            return instanceObj as SharedNotesFragment
        }
    }
}
